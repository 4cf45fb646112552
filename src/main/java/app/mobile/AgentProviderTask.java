/*
 * Runs an agent-payment job in the background, in one of two modes picked by the constructor's
 * int. Mode 0 syncs each account from getAccounts with the server through the owner's
 * DatabaseHelper and stops at the first answer other than "0". Its onPostExecute turns the
 * returned Integer into a list refresh, a restart of MainActivity or an outdated-version dialog.
 * Any other mode posts a delete request for one provider reference, removes the matching local
 * rows on success and returns the list position, so onPostExecute can drop that item. Errors reach
 * the user as toasts through publishProgress, read from owner.activeAccount in mode 0 or from the
 * passed string otherwise.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback reads owner and mode. doInBackground writes owner.selectedAccount and
 * owner.activeAccount on the worker thread; onProgressUpdate later reads activeAccount for the
 * toast.
 */
public final class AgentProviderTask extends AsyncTask {
    public final AgentPaymentFragment owner;
    public final int mode;

    public AgentProviderTask(AgentPaymentFragment o, int m) {
        super();
        this.mode = m;
        this.owner = o;
    }

    @Override
    public final Object doInBackground(Object[] aobj) {
        // The local mode shadows the field. i doubles as the return value: 0 on mode 0's failure
        // paths, and the list position or -1 in the other mode.
        int mode = this.mode;
        int i = 0;
        switch (mode) {
            case 0: {
                // A task already cancelled when work starts returns 0 without contacting the
                // server.
                if (!this.isCancelled()) {
                    ArrayList obj = new ArrayList<Object>();
                    obj = this.owner.dbHelper.getAccounts(this.owner.database, false);
                    // b is TRUE only for the first account's sync call. It turns FALSE after the
                    // first success, and any failure ends the loop, so later accounts always get
                    // FALSE.
                    Boolean b = Boolean.TRUE;
                    int j = 0;
                    while (j < obj.size()) {
                        // The first column of each row is the account number. It is kept on the
                        // owner rather than locally, so the last account processed stays there
                        // after the loop.
                        this.owner.selectedAccount = (String) ((ArrayList) obj.get(j)).get(0);
                        this.owner.activeAccount = "";
                        // The preference keyed by the account number is passed to the sync call;
                        // it is null when nothing is stored.
                        final String string = this.owner.prefs.getString(this.owner.selectedAccount, null);
                        final ArrayList<String> l0 = this.owner.dbHelper.syncAgentAccount(this.owner.database, string, this.owner.selectedAccount, b, 0);
                        // first element is the status code of the server answer
                        if (l0.get(0).equals("0")) {
                            b = Boolean.FALSE;
                            // Stamps the local sync time for this account. j advances only on this
                            // branch, so each account is visited once and the loop ends after all
                            // succeed or at the first other code.
                            this.owner.database.execSQL("update account set update_time_agent=datetime('now','localtime') where account_no=" + this.owner.selectedAccount);
                            ++j;
                        } else if (l0.get(0).equals("-1")) {
                            // Codes -1 and -2 and any unlisted code show a toast and return 0. For
                            // -1 the text is the app's server error string; otherwise it is the
                            // answer's second element.
                            this.owner.activeAccount = this.owner.getString(R.string.server_error);
                            this.publishProgress(new Integer[]{1});
                            return i;
                        } else if (l0.get(0).equals("-2")) {
                            this.owner.activeAccount = l0.get(1);
                            this.publishProgress(new Integer[]{1});
                            return i;
                        } else {
                            // Code 6 returns 0 and shows no toast.
                            if (l0.get(0).equals("6")) {
                                return i;
                            }
                            if (l0.get(0).equals("5")) {
                                // Code 5 sets flag 1 on the account and removes its stored
                                // preference synchronously with commit before returning 3, which
                                // makes onPostExecute restart MainActivity.
                                DatabaseHelper.setAccountFlag(this.owner.database, this.owner.selectedAccount, 1);
                                this.owner.prefs.edit().remove(this.owner.selectedAccount).commit();
                                final Integer n = 3;
                                return n;
                            }
                            // Code 14 returns 4, which onPostExecute turns into the
                            // outdated-version dialog.
                            if (l0.get(0).equals("14")) {
                                return 4;
                            }
                            this.owner.activeAccount = l0.get(1);
                            this.publishProgress(new Integer[]{1});
                            return i;
                        }
                    }
                    // Reached only when every account answered "0", or when getAccounts returned
                    // no rows; 1 triggers the list reload.
                    Integer n = 1;
                    return n;
                }
                Integer n = 0;
                return n;
            }
            default: {
                // Expects four strings: the provider account, the provider code, the account
                // number (used as the token's preference key and in the SQL), and the list
                // position as decimal text. parseInt throws on non-numeric text.
                final String[] array = (String[]) aobj;
                final String s = array[i];
                final String s2 = array[1];
                final String s3 = array[2];
                i = Integer.parseInt(array[3]);
                // s6 is the final status and starts at -1, so a missing response counts as
                // failure. s5 is the fallback code -2 for a body with no usable code, and s7 is
                // the fallback message.
                String s4 = "-1";
                String s5 = "-2";
                String s6 = s4;
                String s7 = this.owner.getString(R.string.data_error);
                final String string3 = util.StringUtils.concat(this.owner.getString(R.string.server), "lk/api_agent/delete_reference?format=json");
                final String string4 = this.owner.prefs.getString(s3, "");
                final LinkedHashMap m = format.FormatUtils.linkedMapOf("url", string3, "method", "POST");
                m.put("token", string4);
                m.put("provider_account", s);
                m.put("provider", s2);
                // This is the same value that mode 0 stores under outdatedVer.
                m.put("version", String.valueOf(233));
                JSONObject b2;
                try {
                    b2 = api.ApiClient.request(m, null);
                } catch (JSONException ex) {
                    // The exception text is kept in s7, but because the response is then null, the
                    // toast shows the server error string instead.
                    s7 = ex.toString();
                    ex.printStackTrace();
                    b2 = null;
                } catch (IOException ex) {
                    s7 = ex.toString();
                    ex.printStackTrace();
                    b2 = null;
                }
                String d;
                if (b2 != null) {
                    // Three response shapes are handled. An error object supplies code and message
                    // only when both exist, otherwise -2 and the data error text. A top-level code
                    // comes with an optional message. A body with neither also gives -2.
                    if (b2.has("error")) {
                        try {
                            final JSONObject jsonObject = b2.getJSONObject("error");
                            if (jsonObject.has("message") && jsonObject.has("code")) {
                                s5 = jsonObject.optString("code");
                                s7 = jsonObject.optString("message");
                            }
                        }
                        catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        s6 = s5;
                        d = s7;
                    } else if (b2.has("code")) {
                        s6 = b2.optString("code");
                        if (b2.has("message")) {
                            d = b2.optString("message");
                        }
                        else {
                            d = s7;
                        }
                    }
                    else {
                        s6 = s5;
                        d = s7;
                    }
                }
                else {
                    d = this.owner.getString(R.string.server_error);
                }
                // Any code other than "0" toasts the message and returns -1, so onPostExecute
                // removes nothing.
                if (!s6.equals("0")) {
                    this.publishProgress(new String[]{d});
                    i = -1;
                } else {
                    // Deletes the local link between this account, the agent account and the
                    // provider, matching the provider by its code through agent_provider.
                    this.owner.database.execSQL("delete from agent_accountprovider where account_no=" + s3 + " and agent_account=? and provider_id in (select id from agent_provider where code=?)", new Object[]{String.valueOf(s), String.valueOf(s2)});
                    // Sort rows are deleted only for a positive position. For example, position 3
                    // deletes both kinds of row and returns 3, while position 0 deletes only the
                    // link row.
                    if (i > 0) {
                        this.owner.database.execSQL("delete from agent_accountsort where agent_account=? and provider_id in (select id from agent_provider where code=?)", new Object[]{String.valueOf(s), String.valueOf(s2)});
                    }
                }
                return i;
            }
        }
    }

    @Override
    public void onCancelled() {
        // Both modes only run the base implementation.
        switch (this.mode) {
            case 0: {
                super.onCancelled();
                return;
            }
            default: {
                super.onCancelled();
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0: {
                // doInBackground returns an Integer in both modes, so these casts hold.
                obj = (Integer) obj;
                super.onPostExecute((Object)obj);
                if (((Integer) obj).intValue() == 1) {
                    this.owner.accounts.clear();
                    // Result 1 refills the owner's accounts list in place with the agent accounts
                    // of owner.accountNumber, so the adapter keeps the same list object.
                    final ArrayList list = this.owner.dbHelper.getAgentAccounts(this.owner.database, this.owner.accountNumber);
                    this.owner.accounts.addAll(list);
                    this.owner.adapter.notifyDataSetChanged();
                    this.owner.updateEmptyState();
                    ((MainActivity) this.owner.getActivity()).dismissOutdatedDialog();
                } else if (((Integer) obj).intValue() == 3) {
                    // Result 3 restarts MainActivity with the nav extra agentpay.
                    this.owner.startActivity(new Intent((Context) this.owner.getActivity(), (Class) MainActivity.class).putExtra("nav", "agentpay"));
                } else if (((Integer) obj).intValue() == 4) {
                    // Result 4 records the version under outdatedVer with apply, then shows the
                    // outdated dialog.
                    final SharedPreferences.Editor edit = this.owner.prefs.edit();
                    edit.putInt("outdatedVer", 233);
                    edit.apply();
                    ((MainActivity) this.owner.getActivity()).showOutdatedDialog();
                }
                // The refresh indicator is turned off for every result, including 0.
                this.owner.swipeRefresh.setRefreshing(false);
                return;
            }
            default: {
                obj = (Integer) obj;
                super.onPostExecute((Object)obj);
                if (this.owner.progressDialog.isShowing()) {
                    this.owner.progressDialog.dismiss();
                }
                this.owner.progressDialog.cancel();
                // Only a positive result, the position from a successful delete, removes an item.
                // Because intValue is an int, remove deletes by index; -1 and 0 leave the list
                // unchanged.
                if (((Integer) obj).intValue() > 0) {
                    final int intValue = (int) obj;
                    final MixedItemAdapter adapter = this.owner.adapter;
                    adapter.items.remove(intValue);
                    adapter.notifyItemRemoved(intValue);
                    this.owner.updateEmptyState();
                }
            }
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0: {
                super.onPreExecute();
                this.owner.swipeRefresh.setRefreshing(true);
                return;
            }
            default: {
                super.onPreExecute();
                // The dialog is stored on the owner so that onPostExecute can close it.
                this.owner.progressDialog = DelayedProgressDialog.showDelayed(this.owner.getContext(), this.owner.getString(R.string.loading));
            }
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] array) {
        switch (this.mode) {
            case 0: {
                final AgentPaymentFragment owner = this.owner;
                final Integer[] array2 = (Integer[])array;
                super.onProgressUpdate((Object[])array2);
                try {
                    // Toasts owner.activeAccount, which doInBackground sets just before
                    // publishProgress. Any exception is printed and ignored.
                    Toast.makeText((Context)owner.getActivity(), (CharSequence)owner.activeAccount, Toast.LENGTH_LONG).show();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            default: {
                final String[] strings = (String[]) array;
                super.onProgressUpdate(strings);
                // Toasts the message passed as the only progress value.
                Toast.makeText((Context)this.owner.getActivity(), (CharSequence)strings[0], Toast.LENGTH_LONG).show();
            }
        }
    }
}
