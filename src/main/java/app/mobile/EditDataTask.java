/*
 * Runs one of two server calls for changing an account's phone or email, chosen by mode: mode 0
 * checks a confirmation code, and any other mode asks the server to change the data. Both paths
 * set activity.message and return a status string off the UI thread: "0" on success, "-1" when no
 * document comes back, and "-2" or the server's own code on failure. A non-zero status publishes
 * progress so the message is toasted, and onPostExecute then updates the screen. activity.mode
 * picks the field: 2 for phone, 3 for email.
 */
package app.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.w3c.dom.Document;

import api.ApiClient;
import androidx.appcompat.app.AlertDialog;
import util.StringUtils;

public final class EditDataTask extends AsyncTask {
    public final EditActivity activity;
    /**
     * Selects the branch in every callback: 0 for the code check, anything else for the change
     * request.
     */
    public final int mode;

    public EditDataTask(EditActivity editactivity, int i) {
        super();
        mode=i;
        activity = editactivity;
    }

    @Override
    public final Object doInBackground(Object[] aobj) {
        switch(mode) {
            case 0:
                Void avoid[] = (Void[])aobj;
                // This default text is kept when the reply has neither a message element nor
                // result OK, so the status stays "-2" and this text is toasted.
                activity.message = activity.getString(R.string.data_error);
                String s = activity.serverName + "lk/api2/check_confirm_code/";
                activity.username = activity.account;
                // The stored settings entry for this account is parsed for a login. When one
                // exists, it replaces the account as the username sent to the server.
                String s1 = activity.settings.getString(activity.username, null);
                
                s1=(String)activity.dbHelper.parseAccountData(s1).get("login");
                if (s1!=null) {
                    activity.username=s1;
                }                
                HashMap hashmap = StringUtils.hashMapOf("url", s, "method", "POST");
                hashmap.put("username", activity.username);
                hashmap.put("code", activity.confirmCode);
                String s2 = "-2";
                try {
                    Document document = ApiClient.requestXml(hashmap, null);
                    if (document != null) {
                        document.getDocumentElement().normalize();
                        // A message element means the server refused: its code element becomes the
                        // status. With no code element, item(0) is null and the exception ends in
                        // the catch with "-2".
                        if (document.getElementsByTagName("message").getLength() > 0) {
                            s2 = document.getElementsByTagName("code").item(0).getTextContent();
                            activity.message = document.getElementsByTagName("message").item(0).getTextContent();
                        } else
                        if (document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            s2 = "0";
                        }
                    } else {
                        s2 = "-1";
                        activity.message = activity.getString(R.string.server_error);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    activity.message = activity.getString(R.string.data_error);
                    s2 = "-2";
                }

                // publishProgress hands control to onProgressUpdate on the UI thread, which toasts
                // the message set above.
                if (!s2.equals("0"))
                    publishProgress(new Integer[]{1});

                // Only after the server accepts the code is the new value written to the local
                // account record, as phone or email by activity.mode. Other modes write nothing.
                if (s2.equals("0")) {
                    if (activity.mode.intValue() == 2){
                        activity.dbHelper.updateAccountField(activity.db, activity.account, "phone",  activity.unusedString);
                    } else 
                    if (activity.mode.intValue() == 3){
                        activity.dbHelper.updateAccountField(activity.db, activity.account, "email",  activity.unusedString);
                    }
                }

                return s2;

            default:

                Void voids[] = (Void[])aobj;
                activity.message = activity.getString(R.string.data_error);
                // The token is the preferences value stored under the account key. If none is
                // stored, null is put into the request.
                String s3 = activity.getSharedPreferences("mysettings", 0).getString(activity.account, null);
                String s4 = "";
                // type_change stays empty when activity.mode is neither 2 nor 3.
                if (activity.mode.intValue() == 2)
                    s4 = "phone";
                else
                if (activity.mode.intValue() == 3)
                    s4 = "email";
                String s5 = activity.serverName + "lk/api2/change_data/";
                HashMap hashmap1 = StringUtils.hashMapOf("url", s5, "method", "POST");
                hashmap1.put("token", s3);
                hashmap1.put("type_change", s4);
                hashmap1.put("data", activity.unusedString);
                String s6 = "-2";
                try {
                    Document document2 = ApiClient.requestXml(hashmap1, null);
                    if (document2 != null) {
                        document2.getDocumentElement().normalize();
                        if (document2.getElementsByTagName("message").getLength() > 0) {
                            s6 = document2.getElementsByTagName("code").item(0).getTextContent();
                            activity.message = document2.getElementsByTagName("message").item(0).getTextContent();
                        } else
                        if (document2.getElementsByTagName("result").getLength() > 0 && document2.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            // On success the message becomes the code-sent text, which
                            // onPostExecute places above the code entry prompt.
                            activity.message = activity.getString(R.string.confirm_code_sent);
                            s6 = "0";
                        }
                    } else {
                        s6 = "-1";
                        activity.message = activity.getString(R.string.server_error);
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                    activity.message = activity.getString(R.string.data_error);
                    s6 = "-2";
                }

                if (!s6.equals("0"))
                    publishProgress(new Integer[]{1});

                return s6;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch(mode) {
            case 0:
                String s = (String)obj;
                super.onPostExecute(s);
                // The progress dialog created in onPreExecute is dismissed if visible and then
                // cancelled either way.
                if (activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();
                activity.progressDialog.cancel();
                // Only success shows a dialog, since failures were already toasted. The dialog is
                // not cancelable, so the user must press OK, which is handled by ClickHandler(6,
                // this).
                if (s.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(activity.getString(R.string.ok), new ClickHandler(6, this));
                    String s1 = activity.getString(R.string.edit_succes);
                    builder.setMessage(s1);
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }

                return;

            default:

                String s2 = (String)obj;
                super.onPostExecute(s2);
                if (activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();
                activity.progressDialog.cancel();
                // On success the input and terms blocks are hidden and the code entry block is
                // shown. The double period is collapsed, so a server message like "Code sent."
                // reads "Code sent." rather than "Code sent..".
                if (s2.equals("0")) {
                    ((LinearLayout)activity.findViewById(R.id.inputLayout)).setVisibility(View.GONE);
                    ((LinearLayout)activity.findViewById(R.id.userTermsLayout)).setVisibility(View.GONE);
                    ((LinearLayout)activity.findViewById(R.id.confirmLayout)).setVisibility(View.VISIBLE);
                    ((TextView)activity.findViewById(R.id.confirmTextView)).setText((new StringBuilder()).append(activity.message).append(".\n").append(activity.getString(R.string.confirm_code_enter)).toString().replace("..", "."));
                }

                return;
        }
    }

    @Override
    public final void onPreExecute() {
        // Both modes show the same delayed progress dialog and keep it in activity.progressDialog.
        // onPostExecute relies on this field being set here.
        switch(mode) {
            case 0:
                super.onPreExecute();
                activity.progressDialog = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
                return;

            default:

                super.onPreExecute();
                activity.progressDialog = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object aobj[]) {
        // The progress value is not read; the toast shows whatever message doInBackground stored
        // before publishing.
        switch(mode) {
            case 0:
                super.onProgressUpdate((Integer[])aobj);
                Toast.makeText(activity.getApplicationContext(), activity.message, Toast.LENGTH_LONG).show();
                return;

            default:

                super.onProgressUpdate((Integer[])aobj);
                Toast.makeText(activity.getApplicationContext(), activity.message, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
