/*
 * Creates an SBP payment on the server and sends the payer on to a bank. onPreExecute shows a
 * delayed progress dialog in PayActivity.paymentSettings. doInBackground posts the activity's
 * payment items and bonus usage through ApiClient and turns the reply into a result code, leaving
 * a message in pendingAction and the QR link in pendingToken. Codes other than "0" and "1002" are
 * shown as a toast. onPostExecute closes the dialog and then shows the SDK bank selector or opens
 * the bank link directly on "0", or asks for contact data on "1002".
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import format.FormatUtils;
import sbp.payments.sdk.SBP;
import util.StringUtils;

public final class SbpPaymentTask extends AsyncTask<String, Integer, String> {
    public String bankPackage;
    public final PayActivity activity;
    public String scheme;

    public SbpPaymentTask(PayActivity payActivity) {
        this.activity = payActivity;
    }

    @Override
    public final String doInBackground(String[] strArr) {
        String result;
        // Callers must pass two strings: the bank app package, then the URL scheme used to rewrite
        // the link.
        this.bankPackage = strArr[0];
        this.scheme = strArr[1];
        PayActivity payActivity = this.activity;
        // Preset message and empty token, so any failure path that sets no message reports
        // data_error.
        payActivity.pendingAction = payActivity.getString(R.string.data_error);
        payActivity.pendingToken = "";
        ArrayList items = payActivity.adapter.getItems();
        if (items.size() > 0) {
            int bonusTotal;
            String buildServerUrl = payActivity.buildServerUrl(payActivity.accountType, payActivity.bankRegion, PayActivity.PaySystem.SBP);
            // The return URL carries a payment key built from activeAccount plus the agent row for
            // agents, or from account otherwise.
            String returnUrl = StringUtils.concat("cyritor://payresult?paydata=", payActivity.accountType == PayActivity.PayerType.AGENT ? PayActivity.buildPaymentKey(payActivity.activeAccount, Double.toString(payActivity.totalWithFee), payActivity.agentAccount, "light", PayActivity.PaySystem.SBP) : PayActivity.buildPaymentKey(payActivity.account, Double.toString(payActivity.totalWithFee), null, "light", PayActivity.PaySystem.SBP));
            LinkedHashMap params = FormatUtils.linkedMapOf("url", buildServerUrl, "method", "POST");
            params.put("response_format", "json");
            if (payActivity.accountType == PayActivity.PayerType.AGENT) {
                // The variable is reused for the payer account only after the server URL was
                // already put into params, so "url" keeps the URL.
                buildServerUrl = (String) payActivity.agentAccount.accountData.get(0);
            } else {
                buildServerUrl = payActivity.account;
            }
            params.put("account", buildServerUrl);
            params.put("phone", payActivity.phoneNumber);
            params.put("email", payActivity.secondaryAccount);
            params.put("return_url", returnUrl);
            params.put("place", "2");
            // Each item adds an indexed service id and amount, and a "serviceId;name;amount" row
            // to bonusLimits; service 5, name Water, amount 100 gives "5;Water;100".
            params.put("version", String.valueOf(233));
            payActivity.bonusLimits = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                params.put(StringUtils.indexed(i, "service_arr_"), String.valueOf(((AmountItem) items.get(i)).serviceId));
                params.put("amount_arr_" + i, String.valueOf(((AmountItem) items.get(i)).amount));
                payActivity.bonusLimits.add(((AmountItem) items.get(i)).serviceId + ";" + ((AmountItem) items.get(i)).name + ";" + ((AmountItem) items.get(i)).amount);
            }
            ArrayList bonusItems = payActivity.adapter.bonusUsage;
            JSONObject jSONObject = null;
            bonusTotal = 0;
            // bonusTotal sums each bonus entry's bonus field, so no bonus entries sends "0".
            for (int i = 0; i < bonusItems.size(); i++) {
                bonusTotal += ((AmountItem) bonusItems.get(i)).bonus;
                params.put(StringUtils.indexed(i, "bonus_service_arr_"), String.valueOf(((AmountItem) bonusItems.get(i)).serviceId));
                params.put("bonus_amount_arr_" + i, String.valueOf(((AmountItem) bonusItems.get(i)).amount));
            }
            params.put("bonus_total", String.valueOf(bonusTotal));
            if (payActivity.accountType == PayActivity.PayerType.AGENT) {
                params.put("provider_account", payActivity.agentAccount.providerAccount);
                params.put("provider_code", payActivity.agentAccount.providerCode);
                params.put("fee", Double.toString(payActivity.feeAmount));
            }
            try {
                jSONObject = ApiClient.request(params, null);
            } catch (JSONException | IOException e) {
                // This exception text does not last, because the null reply below replaces it with
                // server_error.
                payActivity.pendingAction = e.toString();
                e.printStackTrace();
            }
            if (jSONObject == null) {
                payActivity.pendingAction = payActivity.getString(R.string.server_error);
                // Result codes: "-1" no reply, "-2" unusable reply, the server's own error code,
                // "1001" other errorCode, "1002" missing contact, "0" QR link received.
                result = "-1";
            } else if (jSONObject.has("error")) {
                result = "-2";
                try {
                    jSONObject = jSONObject.getJSONObject("error");
                    // The server code and message are used only when both are present; otherwise
                    // the result stays "-2" with the preset message.
                    if (jSONObject.has("message") && jSONObject.has("code")) {
                        result = jSONObject.optString("code");
                        payActivity.pendingAction = jSONObject.optString("message");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } else if (jSONObject.has("errorCode")) {
                // Exact text match; any other errorCode text becomes "1001" and is shown as is.
                if (jSONObject.optString("errorCode").equals("Params must contain email or phone")) {
                    result = "1002";
                } else {
                    result = "1001";
                    payActivity.pendingAction = jSONObject.optString("errorCode");
                }
            } else if (jSONObject.has("qrUrl")) {
                String parameter = jSONObject.optString("qrUrl");
                payActivity.pendingToken = parameter;
                // An empty qrUrl counts as failure even though the key is present.
                if (!parameter.equals("")) {
                    result = "0";
                } else {
                    result = "-2";
                }
            } else {
                result = "-2";
            }
        } else {
            result = "-2";
        }
        if (!(result.equals("0") || result.equals("1002"))) {
            // publishProgress runs onProgressUpdate on the UI thread, which toasts pendingAction.
            publishProgress(new Integer[]{Integer.valueOf(1)});
        }
        return result;
    }

    @Override
    public final void onPostExecute(String str) {
        super.onPostExecute(str);
        PayActivity payActivity = this.activity;
        // The dialog is dismissed only when showing, and cancel is called in every case.
        if (payActivity.paymentSettings.isShowing()) {
            payActivity.paymentSettings.dismiss();
        }
        payActivity.paymentSettings.cancel();
        if (str.equals("0")) {
            // Outside CUSTOM mode the SDK's bank selector gets the QR link and needsRestart is
            // set; an SDK failure only shows a toast.
            if (payActivity.bankAppMode != PayActivity.PayMode.CUSTOM) {
                try {
                    SBP.INSTANCE.showBankSelectorBottomSheetDialog(payActivity.getSupportFragmentManager(), payActivity.pendingToken);
                    payActivity.needsRestart = true;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(payActivity.getApplicationContext(), payActivity.getString(R.string.sbp_widget_error), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Intent intent = new Intent(payActivity, MainActivity.class);
            intent.putExtra("account", payActivity.account);
            if (payActivity.accountType == PayActivity.PayerType.AGENT) {
                // The launching intent must carry extras, since getExtras() is dereferenced; "nav"
                // defaults to agentpay for agents and myaccount otherwise.
                intent.putExtra("nav", payActivity.getIntent().getExtras().getString("nav", "agentpay"));
            } else {
                intent.putExtra("nav", payActivity.getIntent().getExtras().getString("nav", "myaccount"));
            }
            payActivity.startActivity(intent);
            Intent bankIntent = new Intent("android.intent.action.VIEW", Uri.parse(payActivity.pendingToken.replace("https://", this.scheme + "://")));
            String packageName = this.bankPackage;
            if (packageName == null) {
                packageName = "";
            }
            // A null or empty package leaves the link for the system to resolve, and a named
            // package restricts it to that app.
            if (!packageName.isEmpty()) {
                bankIntent.setPackage(this.bankPackage);
            }
            try {
                payActivity.startActivity(bankIntent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                Toast.makeText(payActivity.getApplicationContext(), String.format(payActivity.getString(R.string.sbp_bankapp_error), this.bankPackage), Toast.LENGTH_LONG).show();
            }
        } else if (str.equals("1002")) {
            payActivity.showContactDialog();
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        PayActivity payActivity = this.activity;
        // The dialog is stored on the activity so onPostExecute can close it.
        payActivity.paymentSettings = DelayedProgressDialog.showDelayed(payActivity, payActivity.getString(R.string.loading));
    }

    @Override
    public final void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        Toast.makeText(this.activity.getApplicationContext(), this.activity.pendingAction, Toast.LENGTH_LONG).show();
    }
}
