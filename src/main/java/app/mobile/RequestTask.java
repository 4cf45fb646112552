/*
 * Runs one of two background jobs for a DocumentUploadFragment, chosen by mode, and reports
 * through the fragment's fields. Mode 0 normalises the phone number, posts it with the token,
 * email, a request text and the attached files, and reduces the XML reply to a string code. Every
 * other mode syncs the account through dbHelper and reduces the reply to an int outcome. Both show
 * a loader before the job and close it afterwards. Whenever the job publishes progress, they show
 * the fragment's title as a toast, so title carries error text from the worker thread to the UI
 * thread.
 */
package app.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

import api.ApiClient;
import lookup.AddressLookup;
import util.StringUtils;

public final class RequestTask extends AsyncTask
{
    public final int mode;
    public final DocumentUploadFragment owner;

    public RequestTask(final DocumentUploadFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final int mode = this.mode;
        int n = 0;
        final int n2 = 1;
        final DocumentUploadFragment owner = this.owner;
        switch (mode) {
            case 0: {
                // Preset error text; it survives only when the reply has neither a message element
                // nor result OK, which leaves code -2 and triggers a toast.
                owner.title = owner.getString(R.string.data_error);
                // keep only the last 10 digits and prefix them with 8
                if (owner.phone.length() > 10) {
                    // For "+71234567890" (12 characters) the first 2 are dropped and the phone
                    // becomes "81234567890"; a number of 10 or fewer characters is kept whole
                    // behind the 8.
                    n = owner.phone.length() - 10;
                }
                else {
                    n = 0;
                }
                final String phone = owner.phone;
                final StringBuilder sb = new StringBuilder();
                sb.append("8");
                sb.append(phone.substring(n));
                owner.phone = sb.toString();
                // savedEmail is sent as the token; the map and the files list go to
                // ApiClient.requestXml, and a null reply is treated as a server error.
                final HashMap advStarRequest = StringUtils.hashMapOf("url", owner.serverName + "lk/api2/blocked/", "method", "POST");
                advStarRequest.put("token", owner.savedEmail);
                advStarRequest.put("phone", owner.phone);
                advStarRequest.put("email", owner.email);
                advStarRequest.put("text", AddressLookup.INSTANCE.getPpeRequest(owner.getString(R.string.check_docs)));
                // Starts as -1 so that an exception thrown before the assignment below still
                // reports failure.
                String result = "-1";
                try {
                    String string = "-2";
                    final Document document = ApiClient.requestXml(advStarRequest, owner.files);
                    if (document != null) {
                        document.getDocumentElement().normalize();
                        // A message element takes precedence: its text becomes the title and the
                        // code element's text becomes the result; otherwise only a result element
                        // reading OK gives 0.
                        if (document.getElementsByTagName("message").getLength() > 0) {
                            string = document.getElementsByTagName("code").item(0).getTextContent();
                            owner.title = document.getElementsByTagName("message").item(0).getTextContent();
                        }
                        else if (document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            string = "0";
                        }
                    }
                    else {
                        owner.title = owner.getString(R.string.server_error);
                        string = "-1";
                    }
                    result = string;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    owner.title = owner.getString(R.string.server_error);
                }
                // Any result other than 0 publishes progress, so onProgressUpdate shows the title
                // as a toast on the UI thread.
                if (!result.equals("0")) {
                    this.publishProgress(new Integer[] { n2 });
                }
                return result;
            }
            default: {
                // A cancelled task returns 0 without syncing.
                if (this.isCancelled()) {
                    n = 0;
                    return n;
                }
                owner.title = "";
                // The first element of the reply is a status code; for -2 and unknown codes the
                // second element is the message to show.
                final ArrayList response = owner.dbHelper.syncAccount(owner.database, owner.savedEmail, owner.account, 0);
                // -1 and -2 return 0 after a toast, while -3 returns 0 with no message.
                if (response.get(0).equals("-1")) {
                    owner.title = owner.getString(R.string.server_error);
                    this.publishProgress(new Integer[] { n2 });
                    return n;
                }
                else if (response.get(0).equals("-2")) {
                    owner.title = (String)response.get(1);
                    this.publishProgress(new Integer[] { n2 });
                    return n;
                }
                else if (response.get(0).equals("-3")) {
                    n = 0;
                    return n;
                }
                // Return values read by onPostExecute are 1 synced, 2 token refreshed, 3 account
                // flagged, 4 app outdated, 0 failure.
                if (response.get(0).equals("0")) {
                    return n2;
                }
                if (response.get(0).equals("6")) {
                    final String savedEmail = owner.savedEmail;
                    // Code 6 replaces the token through DatabaseHelper.refreshToken and saves it
                    // under the account key before returning 2.
                    owner.savedEmail = DatabaseHelper.refreshToken(savedEmail);
                    final SharedPreferences.Editor edit = owner.prefs.edit();
                    edit.putString(owner.account, owner.savedEmail);
                    edit.apply();
                    return n = 2;
                }
                if (response.get(0).equals("5")) {
                    final SQLiteDatabase database = owner.database;
                    final String account = owner.account;
                    DatabaseHelper.setAccountFlag(database, account, 1);
                    // commit writes the removal synchronously, so it is stored before 3 is
                    // returned.
                    owner.prefs.edit().remove(owner.account).commit();
                    return 3;
                }
                if (response.get(0).equals("14")) {
                    return 4;
                }
                // Any other code is treated as an error whose text is the second element.
                owner.title = (String)response.get(1);
                this.publishProgress(new Integer[] { 1 });
                return n;
            }
        }
    }

    @Override
    public void onCancelled() {
        // Both branches only defer to AsyncTask's default handling.
        switch (this.mode) {
            case 1: {
                super.onCancelled();
                return;
            }
            default: {
                super.onCancelled();
                return;
            }
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        int mode = this.mode;
        final DocumentUploadFragment documentUploadFragment = this.owner;
        switch (mode) {
            default: {
                // The result is unboxed as an int; 0 does nothing beyond closing the loader.
                mode = (int)o;
                super.onPostExecute(mode);
                // profileLoader was set in onPreExecute; it is closed before any result is acted
                // on.
                if (documentUploadFragment.profileLoader.isShowing()) {
                    documentUploadFragment.profileLoader.dismiss();
                }
                documentUploadFragment.profileLoader.cancel();
                if (mode == 1) {
                    documentUploadFragment.loadProfile();
                    ((MainActivity)documentUploadFragment.getActivity()).dismissOutdatedDialog();
                }
                else if (mode == 2) {
                    ((MainActivity)documentUploadFragment.getActivity()).navigateTo("myaccount");
                }
                else if (mode == 3) {
                    // Code 3 restarts MainActivity on the myaccount screen instead of navigating
                    // inside the current one, and returns early.
                    final Intent intent = new Intent(documentUploadFragment.getActivity(), MainActivity.class);
                    intent.putExtra("nav", "myaccount");
                    documentUploadFragment.startActivity(intent);
                    return;
                }
                if (mode == 4) {
                    final SharedPreferences.Editor edit = documentUploadFragment.prefs.edit();
                    // Code 4 stores 233 under outdatedVer before the outdated dialog is shown.
                    edit.putInt("outdatedVer", 233);
                    edit.apply();
                    ((MainActivity)documentUploadFragment.getActivity()).showOutdatedDialog();
                }
                return;
            }
            case 0: {
                final String s = (String)o;
                super.onPostExecute(s);
                if (documentUploadFragment.profileLoader.isShowing()) {
                    documentUploadFragment.profileLoader.dismiss();
                }
                documentUploadFragment.profileLoader.cancel();
                // Only code 0 shows the acceptance dialog; error codes already produced a toast
                // from the background step.
                if (s.equals("0")) {
                    final View view = LayoutInflater.from(documentUploadFragment.getActivity()).inflate(R.layout.dialog_icon_text, null);
                    ((TextView)view.findViewById(R.id.textView1)).setText(documentUploadFragment.getString(R.string.doc_accept));
                    ((TextView)view.findViewById(R.id.textView2)).setText(documentUploadFragment.getString(R.string.doc_accept_more));
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(documentUploadFragment.getActivity());
                    // The dialog cannot be closed with back or an outside tap; OK is handled by
                    // ClickHandler kind 2, which gets this task.
                    builder.setPositiveButton(documentUploadFragment.getString(R.string.ok), new ClickHandler(2, this));
                    builder.setCancelable(false);
                    builder.setView(view);
                    builder.create();
                    builder.show();
                }
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Both modes show the same loader and store it in profileLoader, which onPostExecute
        // closes.
        switch (this.mode) {
            case 0: {
                super.onPreExecute();
                final DocumentUploadFragment owner = this.owner;
                owner.profileLoader = DelayedProgressDialog.showDelayed(owner.getActivity(), owner.getString(R.string.loading));
                return;
            }
            default: {
                super.onPreExecute();
                final DocumentUploadFragment owner2 = this.owner;
                owner2.profileLoader = DelayedProgressDialog.showDelayed(owner2.getActivity(), owner2.getString(R.string.loading));
                return;
            }
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] array) {
        final int mode = this.mode;
        final DocumentUploadFragment owner = this.owner;
        switch (mode) {
            // The default mode catches and prints any exception from building or showing the
            // toast, while mode 0 lets it propagate.
            default: {
                super.onProgressUpdate(array);
                try {
                    Toast.makeText(owner.getActivity(), owner.title, Toast.LENGTH_LONG).show();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 0: {
                super.onProgressUpdate(array);
                Toast.makeText(owner.getActivity(), owner.title, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
