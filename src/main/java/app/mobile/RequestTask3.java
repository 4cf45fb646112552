/*
 * Runs one of two terms-gate jobs for a ConfirmTermsFragment off the main thread and applies the
 * result to that fragment. Kind 0 shows a delayed progress dialog in onPreExecute, posts the
 * acceptance through acceptTerms, and on code "0" runs onAccepted; otherwise it shows the returned
 * message. Kind 1 calls the helper's syncAccount and reloads the fragment's data when the first
 * element is "0".
 */
package app.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.w3c.dom.Document;

import java.util.HashMap;

import api.ApiClient;
import util.StringUtils;

/**
 * Terms gate "confirm5". Kind 0 accepts the user terms (lk/api2/set_date_agreement/, XML
 * &lt;result&gt;OK or &lt;code&gt;+&lt;message&gt;); on success the account is marked and the app moves on to
 * nav. Kind 1 refreshes the account from the server and checks the gate again.
 */
public final class RequestTask3 extends AsyncTask<Void, Void, String[]> {
    public final ConfirmTermsFragment host;
    public final int kind;

    public RequestTask3(ConfirmTermsFragment host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    /** Posts the acceptance; returns {code, message}: "0" accepted, "-1" no answer, "-2" bad answer. */
    public static String[] acceptTerms(Context context, String token, String phone) {
        HashMap<String, String> params = StringUtils.hashMapOf("url", StringUtils.concat(context.getString(R.string.server), "lk/api2/set_date_agreement/"), "method", "POST");
        // A null token is sent as "". The phone parameter is added only when one is given.
        params.put("token", token == null ? "" : token);
        if (phone != null) params.put("phone", phone);
        try {
            Document doc = ApiClient.requestXml(params, null);
            if (doc == null) return new String[]{"-1", context.getString(R.string.server_error)};
            // A reply that has a message is handled before result is checked, even if it also
            // contains result OK. Its code defaults to "-2" when no code element is present.
            if (doc.getElementsByTagName("message").getLength() > 0) {
                String code = doc.getElementsByTagName("code").getLength() > 0 ? doc.getElementsByTagName("code").item(0).getTextContent() : "-2";
                return new String[]{code, doc.getElementsByTagName("message").item(0).getTextContent()};
            }
            if (doc.getElementsByTagName("result").getLength() > 0 && doc.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                return new String[]{"0", ""};
            }
        } catch (Exception e) {
            // Exceptions are only logged and fall through to the "-2" data_error answer, as does a
            // reply with neither a message nor result OK.
            e.printStackTrace();
        }
        return new String[]{"-2", context.getString(R.string.data_error)};
    }

    /** After acceptance: mark the account, drop its terms badge and leave the gate. */
    public static void onAccepted(Context context, DatabaseHelper dbHelper, String account, String nav) {
        // The context must be a MainActivity, or the navigateTo cast below throws.
        DatabaseHelper.markTermsAccepted(dbHelper.getWritableDatabase(), account);
        context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().remove(account + "_badge_terms_settings").apply();
        ((MainActivity) context).navigateTo(nav);
    }

    @Override
    public void onPreExecute() {
        // The dialog is created only for kind 0, so onPostExecute touches fetchTask for kind 0
        // alone.
        if (kind == 0) host.fetchTask = DelayedProgressDialog.showDelayed(host.getActivity(), host.getString(R.string.loading));
    }

    @Override
    public String[] doInBackground(Void... voids) {
        // savedAccount is passed as the token argument.
        if (kind == 0) return acceptTerms(host.getActivity(), host.savedAccount, null);
        return host.dbHelper.syncAccount(host.database, host.savedAccount, host.account, 0).toArray(new String[0]);
    }

    @Override
    public void onPostExecute(String[] result) {
        if (kind == 0) {
            // The dialog is closed before the isAdded check, so it is dismissed even when the
            // fragment has been detached.
            if (host.fetchTask.isShowing()) host.fetchTask.dismiss();
            host.fetchTask.cancel();
        }
        if (!host.isAdded()) return;
        if (kind != 0) {
            // Any code other than "0" from the sync is ignored without a message.
            if (result[0].equals("0")) host.loadAccountData();
            return;
        }
        // On success, onAccepted receives host.account rather than the savedAccount used for the
        // request.
        if (result[0].equals("0")) onAccepted(host.getActivity(), host.dbHelper, host.account, host.nav);
        else Toast.makeText(host.getActivity(), result[1], Toast.LENGTH_LONG).show();
    }
}
