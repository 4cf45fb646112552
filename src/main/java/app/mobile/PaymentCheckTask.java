/*
 * Asks a payment server for the outcome of a payment made from PayResultActivity and shows the
 * result there. doInBackground builds the check address from the payer type, payment system and
 * provider. It adds the account and a system-specific payment id, posts the request through
 * ApiClient and reduces the reply to a paid/not-paid Boolean. It sets status to 0 when the reply
 * carries a recognized status field. Otherwise onProgressUpdate shows the unknown-status toast.
 * onPostExecute closes the loading dialog, then either shows the status or leaves the screen.
 */
package app.mobile;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import util.StringUtils;

public final class PaymentCheckTask extends AsyncTask {

    public final PayResultActivity activity;
    /**
     * Starts each run at -2 and becomes 0 only when the reply contains orderStatus or status; it
     * is written on the background thread and read in onPostExecute.
     */
    public int status;

    public PaymentCheckTask(PayResultActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] args) {
        // The cast requires that execute receive a String array itself; its first element is sent
        // as authToken for PAYHUB checks.
        String authToken = ((String[]) args)[0];
        String statusText = activity.getString(R.string.payment_status_unknown);
        status = -2;
        PayActivity.PayerType payerType = activity.payerType;
        PayActivity.PaymentOption provider = activity.providerKind;
        PayActivity.PaySystem paymentType = activity.paySystem;
        String check_url = "";

        // Agent payers use the main server, and the path depends only on the payment system; the
        // provider is not consulted.
        if (payerType == PayActivity.PayerType.AGENT) {
            String server = activity.getString(R.string.server);
            if (paymentType == PayActivity.PaySystem.SBP) {
                check_url = StringUtils.concat(server, "agent/sbp/check");
            } else if (paymentType == PayActivity.PaySystem.SBER) {
                check_url = StringUtils.concat(server, "sber/acquire/check");
            } else if (paymentType == PayActivity.PaySystem.SBERPAY) {
                check_url = StringUtils.concat(server, "sberpay/check");
            }
        } else {
            // Other payers use server_payment, and the path is chosen by system, then provider:
            // BUR and EL have their own paths, and any other provider takes the last branch. For
            // example, SBER with EL gives sber_el/acquire/check.
            String landPaySrv = activity.getString(R.string.server_payment);
            if (paymentType == PayActivity.PaySystem.SBP) {
                if (provider == PayActivity.PaymentOption.BUR) {
                    check_url = StringUtils.concat(landPaySrv, "vseplatbur/acquire/check?sbp=1");
                } else if (provider == PayActivity.PaymentOption.EL) {
                    check_url = StringUtils.concat(landPaySrv, "vseplat_el/acquire/check?sbp=1");
                } else {
                    check_url = StringUtils.concat(landPaySrv, "psbank/sbp/check");
                }
            } else if (paymentType == PayActivity.PaySystem.SBER) {
                if (provider == PayActivity.PaymentOption.BUR) {
                    check_url = StringUtils.concat(landPaySrv, "sber/acquire/check");
                } else if (provider == PayActivity.PaymentOption.EL) {
                    check_url = StringUtils.concat(landPaySrv, "sber_el/acquire/check");
                } else {
                    check_url = StringUtils.concat(landPaySrv, "sberches/acquire/check");
                }
            } else if (paymentType == PayActivity.PaySystem.SBERPAY) {
                if (provider == PayActivity.PaymentOption.BUR) {
                    check_url = StringUtils.concat(landPaySrv, "sber/sberpay/check");
                } else if (provider == PayActivity.PaymentOption.EL) {
                    check_url = StringUtils.concat(landPaySrv, "sber_el/sberpay/check");
                } else {
                    check_url = StringUtils.concat(landPaySrv, "sberches/sberpay/check");
                }
            } else if (paymentType == PayActivity.PaySystem.PAYHUB) {
                // The PAYHUB address comes from its own resource and does not depend on the
                // provider.
                check_url = activity.getString(R.string.payhubServer) + "check/";
            }
        }
        String account = activity.account;
        AgentAccount agentAccount = activity.selectedProvider;
        // A selected agent account overrides the activity's account in the query.
        if (agentAccount != null) {
            account = agentAccount.accountNumber;
        }
        check_url = StringUtils.concat(check_url, "?account=", account);

        Log.d("payment", "check_url=" + check_url);

        boolean result = false;
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // The address and HTTP method travel in the same map as the request fields given to
        // ApiClient.request.
        headers.put("url", check_url);
        headers.put("method", "POST");

        // The payment id goes under a different key for each system: txn_id for SBER and SBERPAY,
        // orderId for SBP, and order_id plus authToken for PAYHUB.
        if (activity.paySystem == PayActivity.PaySystem.SBER
                || activity.paySystem == PayActivity.PaySystem.SBERPAY) {
            headers.put("txn_id", activity.paymentId);
        } else if (activity.paySystem == PayActivity.PaySystem.SBP) {
            headers.put("orderId", activity.paymentId);
        } else if (activity.paySystem == PayActivity.PaySystem.PAYHUB) {
            headers.put("order_id", activity.paymentId);
            headers.put("authToken", authToken);
        }

        Log.d("payment", "paymentId=" + activity.paymentId);

        JSONObject jsonObject = null;
        try {
            jsonObject = ApiClient.request(headers, null);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            Log.d("payment", "jsonObject=" + jsonObject);
            // orderStatus is checked before status. SBER and SBERPAY count 1 or 2 as paid, while
            // SBP counts only the text "0"; a reply {"orderStatus":0} gives optString "0", so it
            // counts as paid.
            if (jsonObject.has("orderStatus")) {
                status = 0;
                if (activity.paySystem == PayActivity.PaySystem.SBER
                        || activity.paySystem == PayActivity.PaySystem.SBERPAY) {
                    int orderStatus = jsonObject.optInt("orderStatus");
                    if ((orderStatus == 1) || (orderStatus == 2)) {
                        result = true;
                    }
                } else if (activity.paySystem == PayActivity.PaySystem.SBP) {
                    result = jsonObject.optString("orderStatus").equals("0");
                }
            } else if (jsonObject.has("status")) {
                status = 0;
                if (activity.paySystem == PayActivity.PaySystem.PAYHUB) {
                    int resultCode = jsonObject.optInt("status");
                    if (resultCode == 2) {
                        result = true;
                    }
                }
            }
        }
        if (status != 0) {
            // publishProgress delivers the text to onProgressUpdate on the main thread.
            publishProgress(new String[]{statusText});
        }
        return result;
    }

    @Override
    public void onPostExecute(Object args) {
        super.onPostExecute(args);
        // The dialog is dismissed only while showing, but cancel runs either way.
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        activity.loadingDialog.cancel();
        if (status == 0) {
            // args is the Boolean returned by doInBackground.
            boolean paid = (Boolean) args;
            if (paid) {
                activity.processing = true;
            }
            activity.showPaymentStatus(paid);
            activity.statusLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a recognized reply, the screen is left through onBackPressed after the
            // toast.
            activity.onBackPressed();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object[] object) {
        String[] text = (String[]) object;
        super.onProgressUpdate(text);
        Toast.makeText(activity.getApplicationContext(), text[0], Toast.LENGTH_LONG).show();
    }

}
