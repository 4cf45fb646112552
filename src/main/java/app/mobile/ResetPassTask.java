/*
 * Runs one of two password-reset server calls off the UI thread and reports back on it. Mode 0
 * posts the username and confirmation code to check_confirm_code; any other mode posts the
 * username, region code and method code to reset_password. doInBackground turns the XML reply into
 * a string result and leaves the text to show in activity.prevAccount. On failure it publishes
 * progress, which toasts that text, and onPostExecute closes the progress dialog opened in
 * onPreExecute before acting on the result.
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

public final class ResetPassTask extends AsyncTask {
    /**
     * 0 selects the confirmation-code check and any other value selects the reset request, in each
     * of the four callbacks.
     */
    public final int mode;
    public final ResetPassActivity activity;

    public ResetPassTask(ResetPassActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Returns "0" on success, "-1" when no document comes back, "-2" for an unrecognised reply or
     * any exception, or the server's code when the reply carries a message. Activity fields are
     * written here on the worker thread and read later on the UI thread.
     */
    public final Object doInBackground(Object[] params) {
        String result;
        switch (this.mode) {
            case 0: {
                // The generic data_error text is set first, so a failure path that sets no text of
                // its own still has a message for the toast.
                this.activity.prevAccount = this.activity.getString(R.string.data_error);
                HashMap request = new HashMap();
                request.put("url", this.activity.server + "lk/api2/check_confirm_code/");
                request.put("method", "POST");
                request.put("username", this.activity.userName);
                request.put("code", this.activity.confirmCode);
                try {
                    Document document = ApiClient.requestXml(request, null);
                    if (document != null) {
                        document.getDocumentElement().normalize();
                        // A message element wins over result: the code element supplies the
                        // result. If code is absent, item(0) is null, the call throws, and the
                        // catch turns this into "-2" with data_error.
                        if (document.getElementsByTagName("message").getLength() > 0) {
                            result = document.getElementsByTagName("code").item(0).getTextContent();
                            this.activity.prevAccount = document.getElementsByTagName("message").item(0).getTextContent();
                        } else if (document.getElementsByTagName("result").getLength() > 0
                                && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            result = "0";
                        } else {
                            result = "-2";
                        }
                    } else {
                        this.activity.prevAccount = this.activity.getString(R.string.server_error);
                        result = "-1";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.activity.prevAccount = this.activity.getString(R.string.data_error);
                    result = "-2";
                }

                // Any result but "0" publishes progress, so the text in prevAccount is toasted on
                // the UI thread; the Integer passed is not read.
                if (!result.equals("0")) {
                    this.publishProgress(new Integer[]{1});
                }
                return result;
            }
            default: {
                this.activity.prevAccount = this.activity.getString(R.string.data_error);
                String url = this.activity.server + "lk/api2/reset_password/";
                // userName and the local account both take the activity's account before any saved
                // login can replace userName.
                String account = this.activity.userName = this.activity.account;
                // When fromActivity is 1, the saved settings entry keyed by that account is
                // parsed, and its login field, if present, is sent instead.
                if (this.activity.fromActivity == 1) {
                    String saved = this.activity.settings.getString(account, null);
                    HashMap savedData = DatabaseHelper.parseAccountData(saved);
                    if (savedData.get("login") != null) {
                        this.activity.userName = (String) savedData.get("login");
                    }
                }

                HashMap request = new HashMap();
                request.put("url", url);
                request.put("method", "POST");
                request.put("username", this.activity.userName);
                request.put("db", this.activity.regionCode);
                request.put("method_arr_1", this.activity.methodCode);
                try {
                    Document document = ApiClient.requestXml(request, null);
                    if (document != null) {
                        document.getDocumentElement().normalize();
                        if (document.getElementsByTagName("message").getLength() > 0) {
                            result = document.getElementsByTagName("code").item(0).getTextContent();
                            this.activity.prevAccount = document.getElementsByTagName("message").item(0).getTextContent();
                            // A message holding this fixed phrase replaces the server code with
                            // "1111". That result skips the toast below and is handled in
                            // onPostExecute.
                            if (this.activity.prevAccount.contains("Ваш логин для входа")) {
                                result = "1111";
                            }
                        } else if (document.getElementsByTagName("result").getLength() > 0
                                && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                            this.activity.prevAccount = this.activity.getString(R.string.confirm_code_sent);
                            result = "0";
                        } else {
                            result = "-2";
                        }
                    } else {
                        this.activity.prevAccount = this.activity.getString(R.string.server_error);
                        result = "-1";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.activity.prevAccount = this.activity.getString(R.string.data_error);
                    result = "-2";
                }

                if (!result.equals("0") && !result.equals("1111")) {
                    this.publishProgress(new Integer[]{1});
                }
                return result;
            }
        }
    }

    /**
     * Both modes close and cancel the progress dialog before checking the result. Results not
     * handled below get no further UI here, since their toast was already shown during progress.
     */
    public final void onPostExecute(Object value) {
        String result = (String) value;
        super.onPostExecute(result);
        switch (this.mode) {
            case 0:
                if (this.activity.resetRequest.isShowing()) {
                    this.activity.resetRequest.dismiss();
                }

                this.activity.resetRequest.cancel();
                if (result.equals("0")) {
                    // The success dialog is not cancelable, so the user must press OK, which is
                    // handled by ClickHandler with mode 16.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
                    builder.setPositiveButton(this.activity.getString(R.string.ok), new ClickHandler(16, this));
                    builder.setMessage(this.activity.getString(R.string.reset_succes));
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
                break;
            default:
                if (this.activity.resetRequest.isShowing()) {
                    this.activity.resetRequest.dismiss();
                }

                this.activity.resetRequest.cancel();
                // Appending ".\n" to a message that already ends in a period gives "..", which
                // replace collapses; for example "Code sent." becomes "Code sent.\n" followed by
                // the prompt.
                if (result.equals("0")) {
                    ((LinearLayout) this.activity.findViewById(R.id.inputLayout)).setVisibility(View.GONE);
                    ((LinearLayout) this.activity.findViewById(R.id.confirmLayout)).setVisibility(View.VISIBLE);
                    ((TextView) this.activity.findViewById(R.id.confirmTextView)).setText((this.activity.prevAccount + ".\n" + this.activity.getString(R.string.confirm_code_enter)).replace("..", "."));
                } else if (result.equals("1111")) {
                    // Keeping only digits turns a message such as "login 12 34" into "1234"; a
                    // message with no digits leaves an empty string and leads to the no_account
                    // toast.
                    String login = this.activity.prevAccount.replaceAll("\\D+", "");
                    if (!login.equals("")) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
                        // The Yes button passes the extracted digits to DialogClickListener3 with
                        // mode 4; No only closes the dialog.
                        builder.setPositiveButton(this.activity.getString(R.string.yes), new DialogClickListener3(this, login, 4));
                        builder.setNegativeButton(this.activity.getString(R.string.no), null);
                        builder.setMessage(this.activity.prevAccount + ". \n" + this.activity.getString(R.string.reset_pass_for_login));
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();
                    } else {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.no_account), Toast.LENGTH_LONG).show();
                    }
                }
        }
    }

    public final void onPreExecute() {
        switch (this.mode) {
            case 0:
                super.onPreExecute();
                // The dialog is kept in resetRequest so that onPostExecute can dismiss it.
                this.activity.resetRequest = DelayedProgressDialog.showDelayed(this.activity, this.activity.getString(R.string.loading));
                break;
            default:
                super.onPreExecute();
                this.activity.resetRequest = DelayedProgressDialog.showDelayed(this.activity, this.activity.getString(R.string.loading));
        }
    }

    public final void onProgressUpdate(Object[] values) {
        switch (this.mode) {
            case 0:
                super.onProgressUpdate((Integer[]) values);
                // Shows whatever prevAccount holds at this moment; the values passed to
                // publishProgress are not used.
                Toast.makeText(this.activity.getApplicationContext(), this.activity.prevAccount, Toast.LENGTH_LONG).show();
                break;
            default:
                super.onProgressUpdate((Integer[]) values);
                Toast.makeText(this.activity.getApplicationContext(), this.activity.prevAccount, Toast.LENGTH_LONG).show();
        }
    }
}
