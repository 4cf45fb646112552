/*
 * Creates a payment order on a background thread. On success it returns the user to the main
 * screen and opens the deep link the server sent back. doInBackground builds a POST from the
 * adapter's service lines and bonus usage, then reads the JSON reply into a status string. It
 * keeps the user message in pendingAction and the link in pendingToken. Statuses other than "0"
 * and "1002" are toasted through onProgressUpdate, while "1002" opens the contact dialog.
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
import util.StringUtils;

public final class PayTask extends AsyncTask {
    public final PayActivity activity;

    public PayTask(PayActivity payactivity) {
        super();
        activity = payactivity;
    }

    @Override
    public final Object doInBackground(Object aobj[]) {
        Void avoid[] = (Void[])aobj;
        activity.pendingAction = activity.getString(R.string.data_error);
        activity.pendingToken = "";
        ArrayList arraylist = activity.adapter.getItems();
        String s = "-2";
        // With no service lines no request is made: the status stays "-2" and the default data
        // error is toasted.
        if (arraylist.size() > 0) {
            String s1 = activity.buildServerUrl(activity.accountType, activity.bankRegion, PayActivity.PaySystem.SBERPAY);
            String s2;
            // The return URL carries a payment key built from the payer's account and the
            // fee-inclusive total, plus the agent account for agents.
            if (activity.accountType == PayActivity.PayerType.AGENT)
                s2 = "cyritor://payresult?paydata=" + PayActivity.buildPaymentKey(activity.activeAccount, Double.toString(activity.totalWithFee), activity.agentAccount, "light", PayActivity.PaySystem.SBERPAY);
            else
                s2 = "cyritor://payresult?paydata=" + PayActivity.buildPaymentKey(activity.account, Double.toString(activity.totalWithFee), null, "light", PayActivity.PaySystem.SBERPAY);            
            LinkedHashMap params = FormatUtils.linkedMapOf("url", s1, "method", "POST");
            params.put("response_format", "json");
            // Agents pay into the first account listed on their agent account; other payers use
            // their own account.
            if (activity.accountType == PayActivity.PayerType.AGENT) {
                params.put("account", (String)activity.agentAccount.accounts.get(0));
            } else {
                params.put("account", activity.account);
            }
            params.put("phone", activity.phoneNumber);
            params.put("email", activity.secondaryAccount);
            params.put("return_url", s2);
            params.put("place", "2");
            params.put("version", String.valueOf(233));


            // bonusLimits is rebuilt on each run with one "code;title;amount" entry per service
            // line, in list order.
            activity.bonusLimits = new ArrayList();
            for (int i = 0; i < arraylist.size(); i++) {
                params.put(StringUtils.indexed(i, "service_arr_"), String.valueOf(((AmountItem)arraylist.get(i)).code));
                params.put((new StringBuilder()).append("amount_arr_").append(i).toString(), String.valueOf(((AmountItem)arraylist.get(i)).amount));
                activity.bonusLimits.add((new StringBuilder()).append(((AmountItem)arraylist.get(i)).code).append(";").append(((AmountItem)arraylist.get(i)).title).append(";").append(((AmountItem)arraylist.get(i)).amount).toString());
            }

            ArrayList rates = activity.adapter.bonusUsage;
            int bonusTotal = 0;

            // bonus_total sums bonusPoints over all bonus lines, while each line is also sent by
            // index.
            for (int i = 0; i < rates.size(); i++) {
                bonusTotal = bonusTotal + ((AmountItem)rates.get(i)).bonusPoints;
                params.put(StringUtils.indexed(i, "bonus_service_arr_"), String.valueOf(((AmountItem)rates.get(i)).code));
                params.put((new StringBuilder()).append("bonus_amount_arr_").append(i).toString(), String.valueOf(((AmountItem)rates.get(i)).amount));
            }

            params.put("bonus_total", String.valueOf(bonusTotal));
            if (activity.accountType == PayActivity.PayerType.AGENT) {
                params.put("provider_account", activity.agentAccount.providerAccount);
                params.put("provider_code", activity.agentAccount.providerCode);
                params.put("fee", Double.toString(activity.feeAmount));
            }
            JSONObject jsonobject = null;
            try {
                jsonobject = ApiClient.request(params, null);
            } catch (JSONException jsonexception) {
                activity.pendingAction = jsonexception.toString();
                jsonexception.printStackTrace();
            } catch (IOException ioexception) {
                activity.pendingAction = ioexception.toString();
                ioexception.printStackTrace();
            }
            // A transport or parse exception also leaves jsonobject null. Its text in
            // pendingAction is then replaced by the server error message, and the status is "-1".
            if (jsonobject == null) {
                activity.pendingAction = activity.getString(R.string.server_error);
                s = "-1";
            } else
            if (jsonobject.has("error")) {
                s = "-2";
                try {
                    JSONObject jsonobject2 = jsonobject.getJSONObject("error");
                    if (jsonobject2.has("message") && jsonobject2.has("code")) {
                        s = jsonobject2.optString("code");
                        activity.pendingAction = jsonobject2.optString("message");
                    } else {
                        s = "-2";
                    }
                } catch (JSONException jsonexception1) {
                    jsonexception1.printStackTrace();
                }
            } else
            if (jsonobject.has("errorCode")) {
                // This exact errorCode text maps to "1002", which skips the toast. Any other
                // errorCode becomes "1001" and is shown as the message.
                if (jsonobject.optString("errorCode").equals("Params must contain email or phone")) {
                    s = "1002";
                } else {
                    s = "1001";
                    activity.pendingAction = jsonobject.optString("errorCode");
                }
            } else
            if (jsonobject.has("externalParams")) {
                s = "-2";
                try {
                    JSONObject jsonobject1 = jsonobject.getJSONObject("externalParams");
                    // Success requires externalParams.sbolDeepLink; the link is kept in
                    // pendingToken for onPostExecute.
                    if (jsonobject1.has("sbolDeepLink")) {
                        s = "0";
                        activity.pendingToken = jsonobject1.optString("sbolDeepLink");
                    } else {
                        s = "-2";
                    }
                } catch (JSONException jsonexception2) {
                    jsonexception2.printStackTrace();
                    s = "-2";
                }
            } else {
                s = "-2";
            }
        }
        if (!s.equals("0") && !s.equals("1002"))
            publishProgress(new Integer[]{1});
        return s;
    }

    @Override
    public final void onPostExecute(Object obj) {
        String s = (String)obj;
        super.onPostExecute(s);
        // paymentSettings holds the progress dialog from onPreExecute, which is closed here for
        // every status.
        if (activity.paymentSettings.isShowing())
            activity.paymentSettings.dismiss();
        activity.paymentSettings.cancel();
        // On success the main screen starts first and the deep link second. The nav extra comes
        // from this screen's own intent, falling back to agentpay for agents and myaccount
        // otherwise.
        if (s.equals("0")) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("account", activity.account);
            if (activity.accountType == PayActivity.PayerType.AGENT) {
                intent.putExtra("nav", activity.getIntent().getExtras().getString("nav", "agentpay"));
            } else {
                intent.putExtra("nav", activity.getIntent().getExtras().getString("nav", "myaccount"));
            }
            activity.startActivity(intent);
            Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(activity.pendingToken));
            try {
                activity.startActivity(intent1);
            } catch (ActivityNotFoundException activitynotfoundexception) {
                activitynotfoundexception.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.sbp_bankapp_error), "C\u0431\u0435\u0440"), Toast.LENGTH_LONG).show();
            }
        } else
        if (s.equals("1002")) {
            activity.showContactDialog();
            return;
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        activity.paymentSettings = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
    }

    @Override
    public final void onProgressUpdate(Object aobj[]) {
        super.onProgressUpdate((Integer[])aobj);
        // The progress value is ignored; pendingAction carries the text.
        Toast.makeText(activity.getApplicationContext(), activity.pendingAction, Toast.LENGTH_LONG).show();
    }
}
