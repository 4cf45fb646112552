/*
 * Runs one of two account-removal server calls off the main thread for an EditAccountActivity,
 * picking the branch by the kind value given at construction. onPreExecute shows a delayed
 * progress dialog, and doInBackground posts the request and records any error text in the
 * activity's errorMessage. On success doInBackground also flags the account in the local database
 * and drops a settings entry, then returns a status string in which "0" means success.
 * onProgressUpdate toasts failures, and onPostExecute closes the dialog and navigates away only on
 * "0". The task reads and writes the activity's errorMessage, progressDialog, db, settings and
 * account fields, so these must be set up before execute.
 */
package app.mobile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import api.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import util.StringUtils;

public final class AccountLoadTask extends AsyncTask {
    /**
     * Selects the branch in every callback. 0 sends the XML delete_notification call for the
     * account string in args[0]; any other value sends the JSON unregistration call for the token
     * in args[0].
     */
    public final int kind;
    public final EditAccountActivity activity;

    public AccountLoadTask(EditAccountActivity editAccountActivity, int i) {
        super();
        this.kind = i;
        this.activity = editAccountActivity;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        // response is only assigned in the non-zero branch. status starts at "-2", which is
        // returned as is when neither a success nor a recognized server error is found.
        JSONObject response = null;
        Object result = null;
        String status = "-2";
        switch (this.kind) {
            case 0:
                String[] accounts = (String[]) args;
                String notificationToken = "";
                // Cleared at the start of the run. Every failure path below sets it again before
                // publishProgress, because onProgressUpdate for kind 0 toasts this field and not
                // the published value.
                this.activity.errorMessage = "";
                String account = accounts[0];
                // A null AppState.token leaves notificationToken empty, and the ntoken parameter
                // is then left out of the request.
                String savedToken = AppState.token;
                if (savedToken != null) {
                    notificationToken = savedToken;
                }
                // Builds the request map with url set to the server string resource plus the
                // endpoint path, and method set to POST.
                HashMap params = StringUtils.hashMapOf("url", StringUtils.concat(this.activity.getString(R.string.server), "lk/api2/delete_notification"), "method", "POST");
                params.put("account", account);
                if (!notificationToken.isEmpty()) {
                    params.put("ntoken", notificationToken);
                }
                try {
                    Document document = ApiClient.requestXml(params, null);
                    if (document != null) {
                        document.getDocumentElement().normalize();
                        // Success needs at least one result element whose first occurrence has the
                        // exact text "OK". result then holds that string; any other text leaves
                        // result null.
                        if (document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            result = document.getElementsByTagName("result").item(0).getTextContent();
                        }
                        // On failure, the server's first message element is preferred; query_error
                        // is used only when the reply has no message element.
                        if (result == null) {
                            if (document.getElementsByTagName("message").getLength() > 0) {
                                this.activity.errorMessage = document.getElementsByTagName("message").item(0).getTextContent();
                            } else {
                                this.activity.errorMessage = this.activity.getString(R.string.query_error);
                            }
                        }
                    } else {
                        this.activity.errorMessage = this.activity.getString(R.string.server_error);
                    }
                } catch (Exception e) {
                    // Any exception from the request or the parsing is reported as server_error,
                    // the same text as a null document.
                    e.printStackTrace();
                    this.activity.errorMessage = this.activity.getString(R.string.server_error);
                }
                // On success the flag is set for the account from args[0], while the settings key
                // removed is the activity's own account field. status becomes "0"; otherwise it
                // stays "-2".
                if (result != null) {
                    SQLiteDatabase database = this.activity.db;
                    DatabaseHelper.setAccountFlag(database, account, 1);
                    this.activity.settings.edit().remove(this.activity.account).commit();
                    status = "0";
                } else {
                    // The Integer value is only a trigger; the toast text comes from
                    // activity.errorMessage.
                    publishProgress(new Integer[]{Integer.valueOf(1)});
                }
                return status;
            default:
                String[] tokens = (String[]) args;
                // data_error is preset and stays the message when the reply parses but has neither
                // a complete error object nor result "OK".
                this.activity.errorMessage = this.activity.getString(R.string.data_error);
                String token = tokens[0];
                HashMap params2 = StringUtils.hashMapOf("url", StringUtils.concat(this.activity.getString(R.string.server), "lk/api2/unregistration?format=json"), "method", "POST");
                params2.put("token", token);
                try {
                    // result mirrors response, so it stays null when the request throws or yields
                    // nothing.
                    response = ApiClient.request(params2, null);
                    result = response;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // An error object counts only when it has both message and code. Example:
                    // {"error":{"code":"12","message":"Not found"}} gives status "12" and toasts
                    // "Not found". If either key is missing, status stays "-2" with the data_error
                    // text.
                    if (response.has("error")) {
                        try {
                            JSONObject error = response.getJSONObject("error");
                            if (error.has("message") && error.has("code")) {
                                status = error.optString("code");
                                this.activity.errorMessage = error.optString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response.has("result") && response.optString("result").equals("OK")) {
                        status = "0";
                    }
                } else {
                    this.activity.errorMessage = this.activity.getString(R.string.server_error);
                    // "-1" separates "no response at all" from the "-2" case of an unrecognized
                    // reply.
                    status = "-1";
                }
                // Every non-"0" status is toasted with the current errorMessage, passed as a
                // String. On "0" the same local cleanup as kind 0 runs, but the flag is set for
                // activity.account rather than the token argument.
                if (!status.equals("0")) {
                    publishProgress(new String[]{this.activity.errorMessage});
                } else {
                    SQLiteDatabase database2 = this.activity.db;
                    String currentAccount = this.activity.account;
                    DatabaseHelper.setAccountFlag(database2, currentAccount, 1);
                    this.activity.settings.edit().remove(this.activity.account).commit();
                }
                return status;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        Intent next;
        switch (this.kind) {
            case 0:
                String result = (String) obj;
                super.onPostExecute(result);
                if (this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
                this.activity.progressDialog.cancel();
                if (result.equals("0")) {
                    // When this was the only account, all local data is cleared and AuthActivity
                    // opens with mode 1. Otherwise MainActivity opens on the myaccount section.
                    if (this.activity.accountCount == 1) {
                        this.activity.dbHelper.clearData(this.activity.db);
                        Intent intent = new Intent(this.activity, AuthActivity.class);
                        intent.putExtra("mode", 1);
                        next = intent;
                    } else {
                        Intent intent2 = new Intent(this.activity, MainActivity.class);
                        // The account extra is added only when prevAccount differs from the
                        // removed account. Example: removing "A" with prevAccount "B" sends
                        // account "B"; removing "A" with prevAccount "A" sends none.
                        if (!this.activity.account.equals(this.activity.prevAccount)) {
                            intent2.putExtra("account", this.activity.prevAccount);
                        }
                        intent2.putExtra("nav", "myaccount");
                        next = intent2;
                    }
                    this.activity.startActivity(next);
                    return;
                }
                return;
            default:
                String result2 = (String) obj;
                super.onPostExecute(result2);
                if (this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
                this.activity.progressDialog.cancel();
                if (result2.equals("0")) {
                    if (this.activity.accountCount == 1) {
                        this.activity.dbHelper.clearData(this.activity.db);
                        Intent intent3 = new Intent(this.activity, AuthActivity.class);
                        intent3.putExtra("mode", 1);
                        next = intent3;
                    } else {
                        Intent intent4 = new Intent(this.activity, MainActivity.class);
                        if (!this.activity.account.equals(this.activity.prevAccount)) {
                            intent4.putExtra("account", this.activity.prevAccount);
                        }
                        intent4.putExtra("nav", "myaccount");
                        next = intent4;
                    }
                    this.activity.startActivity(next);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.kind) {
            case 0:
                super.onPreExecute();
                // The dialog is stored on the activity so that onPostExecute can dismiss and
                // cancel it later; both kinds use the same loading text.
                this.activity.progressDialog = DelayedProgressDialog.showDelayed(this.activity, this.activity.getString(R.string.loading));
                return;
            default:
                super.onPreExecute();
                this.activity.progressDialog = DelayedProgressDialog.showDelayed(this.activity, this.activity.getString(R.string.loading));
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (this.kind) {
            case 0:
                // values is cast to Integer[] because kind 0 publishes an Integer[]; the value
                // itself is not used.
                super.onProgressUpdate((Integer[]) values);
                Toast.makeText(this.activity.getApplicationContext(), this.activity.errorMessage, Toast.LENGTH_LONG).show();
                return;
            default:
                String[] messages = (String[]) values;
                super.onProgressUpdate(messages);
                // The non-zero branch publishes a one-element String[], and its first entry is the
                // text shown.
                Toast.makeText(this.activity.getApplicationContext(), messages[0], Toast.LENGTH_LONG).show();
                return;
        }
    }
}
