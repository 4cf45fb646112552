/*
 * Asks the payment server for a payment link for the amounts in the activity's adapter, then opens
 * that link as a web page, through a bank selector, or in a chosen bank app. onPreExecute shows a
 * loading dialog that onPostExecute closes. doInBackground reads the activity's payer, amount and
 * bonus data, posts it, and maps the reply to a string code that onPostExecute switches on. Codes
 * other than "0" and "1002" also make onProgressUpdate toast the activity's pendingAction message,
 * which doInBackground sets as it goes.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabsIntent;

import sbp.payments.sdk.SBP;

// Task for creating a payment and opening its payment page or bank app
public final class PaymentTask3 extends AsyncTask<String, Integer, String> {
    public final PayActivity activity;
    public String authToken;
    public String paymentMethod;
    public String returnScheme;
    public String paymentUrl;
    public String bankPackage;

    // Constructor
    public PaymentTask3(PayActivity activity) {
        this.activity = activity;
    }

    // Requests a payment link from the server
    @Override
    public final String doInBackground(String... params) {
        String result = "-1";
        // Callers must pass at least four strings in this order: auth token, payment method, bank
        // app package, return URL scheme.
        authToken = params[0];
        paymentMethod = params[1];
        bankPackage = params[2];
        returnScheme = params[3];
        JSONObject jsonReceived = null;
        // This is the message toasted unless a later step sets a more specific one; for example, a
        // BadRequest reply leaves it in place.
        activity.pendingAction = activity.getString(R.string.data_error);
        ArrayList<AmountItem> rateArray = activity.adapter.getItems();
        // With no amount items nothing is sent and the result is "-2".
        if (!rateArray.isEmpty()) {
            String theme = (activity.dbHelper.isDarkTheme(activity)) ? "dark" : "light";
            String url = activity.getString(R.string.payhubServer) + "payment/";
            // The return URL carries a payment key built from the total including fee and the
            // theme. For agents it also uses the active account and the agent account; for other
            // payers it uses the plain account.
            String returnUrl = "cyritor://payresult?paydata=" + ((activity.accountType == PayActivity.PayerType.AGENT) ? PayActivity.buildPaymentKey(activity.activeAccount, Double.toString(activity.totalWithFee), activity.agentAccount, theme, PayActivity.PaySystem.PAYHUB) : PayActivity.buildPaymentKey(activity.account, Double.toString(activity.totalWithFee), null, theme, PayActivity.PaySystem.PAYHUB));
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("url", url);
            paramsMap.put("method", "POST");
            paramsMap.put("authToken", this.authToken);
            if (activity.accountType == PayActivity.PayerType.AGENT) {
                // An agent pays for the first account of the agent account; other payers use their
                // own account.
                paramsMap.put("account", (String) activity.agentAccount.accounts.get(0));
            } else {
                paramsMap.put("account", activity.account);
            }
            paramsMap.put("phone", activity.phoneNumber);
            paramsMap.put("email", activity.secondaryAccount);
            paramsMap.put("place", "2");
            paramsMap.put("payment_method", this.paymentMethod);
            paramsMap.put("db", activity.bankCode);
            paramsMap.put("mro_code", activity.accountOwner);
            paramsMap.put("contract_type", "FL");
            paramsMap.put("version", String.valueOf(233));
            paramsMap.put("theme", theme);
            paramsMap.put("return_url", returnUrl);

            activity.bonusLimits = new ArrayList<>();
            // Each amount item becomes an indexed pair of keys; for example, two items give
            // service_arr_0, amount_arr_0, service_arr_1 and amount_arr_1. bonusLimits is rebuilt
            // with one "serviceId;serviceName;amount" entry per item.
            for (int i = 0; i < rateArray.size(); i++) {
                paramsMap.put("service_arr_" + i, String.valueOf(rateArray.get(i).serviceId));
                paramsMap.put("amount_arr_" + i, String.valueOf(rateArray.get(i).amount));
                activity.bonusLimits.add(rateArray.get(i).serviceId + ";" + rateArray.get(i).serviceName + ";" + rateArray.get(i).amount);
            }
            int totalBonus = 0;
            ArrayList<AmountItem> rateBonusArray = activity.adapter.bonusUsage;
            // Bonus usage is sent the same way while its points are summed; bonus_total is added
            // only when at least one bonus entry exists.
            for (int i = 0; i < rateBonusArray.size(); i++) {
                totalBonus += rateBonusArray.get(i).bonusPoints;
                paramsMap.put("bonus_service_arr_" + i, String.valueOf(rateBonusArray.get(i).serviceId));
                paramsMap.put("bonus_amount_arr_" + i, String.valueOf(rateBonusArray.get(i).amount));
            }
            if (!rateBonusArray.isEmpty()) {
                paramsMap.put("bonus_total", String.valueOf(totalBonus));
            }
            // Agents send their provider data and fee. Other payers may instead ask for a
            // recurrent payment capped at recurrentLimit, but only when the switch is on.
            if (activity.accountType == PayActivity.PayerType.AGENT) {
                paramsMap.put("provider_account", activity.agentAccount.account);
                paramsMap.put("provider_code", activity.agentAccount.providerCode);
                paramsMap.put("fee", Double.toString(activity.feeAmount));
            } else if (activity.recurrentSwitch.isChecked()) {
                paramsMap.put("recurrent", "True");
                paramsMap.put("max_sum", String.valueOf(activity.recurrentLimit));
            }
            try {
                jsonReceived = ApiClient.request(paramsMap, null);
            } catch (JSONException | IOException e) {
                activity.pendingAction = e.toString();
                e.printStackTrace();
            }
            if (jsonReceived == null) {
                activity.pendingAction = activity.getString(R.string.server_error);
                result = "-1";
            } else {
                // The reply is classed in order. A non-empty payment_url gives "0" and an empty
                // one "-2". Otherwise a type of NoPersonalData gives "1002", and BadRequest or
                // ValidationError gives "1001". Any other type gives "1001" with details as the
                // message when details exist, else "-2". A reply with neither key gives "-2".
                if (jsonReceived.has("payment_url")) {
                    paymentUrl = jsonReceived.optString("payment_url");
                    if (!paymentUrl.isEmpty()) {
                        result = "0";
                    } else {
                        result = "-2";
                    }
                } else if (jsonReceived.has("type")) {
                    if (jsonReceived.optString("type").equals("NoPersonalData")) {
                        result = "1002";
                    } else if (jsonReceived.optString("type").equals("BadRequest") || jsonReceived.optString("type").equals("ValidationError")) {
                        result = "1001";
                    } else {
                        if (jsonReceived.has("details")) {
                            activity.pendingAction = jsonReceived.optString("details");
                            result = "1001";
                        } else {
                            result = "-2";
                        }
                    }
                } else {
                    result = "-2";
                }
            }
        } else {
            result = "-2";
        }
        // "0" and "1002" are handled in onPostExecute without a toast; every other code publishes
        // progress so its message is shown on the UI thread.
        if (!result.equals("0") && !result.equals("1002")) {
            this.publishProgress(1);
        }
        return result;
    }

    // Opens the payment page or the bank app
    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
        PayActivity activity2 = activity;
        // The loading dialog is closed whatever the result.
        if (activity2.paymentSettings.isShowing()) {
            activity2.paymentSettings.dismiss();
        }
        activity2.paymentSettings.cancel();
        if (result.equals("0")) {
            // The "acq" method opens the link in a Custom Tab; any other method goes through a
            // bank app.
            if (this.paymentMethod.equals("acq")) {
                Log.d("payment", "payment_url=" + this.paymentUrl);
                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                int color1 = ContextCompat.getColor(activity2, R.color.primary);
                int color2 = ContextCompat.getColor(activity2, R.color.nav_bar_light);
                // Color schemes 2 and 1 are the Custom Tabs dark and light schemes; in the dark
                // theme the navigation bar also turns black.
                if (activity2.dbHelper.isDarkTheme(activity2)) {
                    intentBuilder.setColorScheme(2);
                    color2 = ContextCompat.getColor(activity2, R.color.black);
                } else {
                    intentBuilder.setColorScheme(1);
                }
                // OR-ing in 0xff000000 sets the alpha byte to full, so the toolbar and navigation
                // bar colors are opaque, while the divider keeps the color as fetched.
                color1 = color1 | 0xff000000;
                int navBarColor = color2 | 0xff000000;
                intentBuilder.setToolbarColor(color1);
                intentBuilder.setNavigationBarColor(navBarColor);
                intentBuilder.setNavigationBarDividerColor(color2);
                intentBuilder.setShowTitle(true);
                intentBuilder.setUrlBarHidingEnabled(false);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                Intent intent = customTabsIntent.intent;
                // When a browser that supports Custom Tabs is found, the intent is pinned to it;
                // an empty name leaves the choice to the system.
                String packageName = PayActivity.findCustomTabsBrowser(activity2);
                if (!packageName.isEmpty()) {
                    intent.setPackage(packageName);
                }
                try {
                    intent.setData(Uri.parse(paymentUrl));
                    activity2.startActivity(intent, customTabsIntent.startAnimationBundle);
                } catch (Exception e) {
                    Log.e("payment", "CustomTabs failed", e);
                    try {
                        Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                        activity2.startActivity(fallback);
                    } catch (Exception e2) {
                        Toast.makeText(activity2, R.string.error, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Outside CUSTOM mode the SDK's bank selector sheet is shown for the link, and
                // needsRestart is set on the activity.
                if (activity2.bankAppMode != PayActivity.PayMode.CUSTOM) {
                    try {
                        SBP.INSTANCE.showBankSelectorBottomSheetDialog(activity2.getSupportFragmentManager(), paymentUrl);
                        activity2.needsRestart = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity2.getApplicationContext(), activity2.getString(R.string.sbp_widget_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // In CUSTOM mode MainActivity is started first with the account and the nav
                    // extra from the launching intent. The nav extra defaults to agentpay for
                    // agents and myaccount otherwise. The bank app is then opened on top.
                    Intent intent = new Intent(activity2, MainActivity.class);
                    intent.putExtra("account", activity2.account);
                    if (activity2.accountType == PayActivity.PayerType.AGENT) {
                        intent.putExtra("nav", activity2.getIntent().getExtras().getString("nav", "agentpay"));
                    } else {
                        intent.putExtra("nav", activity2.getIntent().getExtras().getString("nav", "myaccount"));
                    }
                    activity2.startActivity(intent);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl.replace("https://", returnScheme + "://")));
                    String bankApp = bankPackage == null ? "" : bankPackage;
                    if (!bankApp.isEmpty()) {
                        intent2.setPackage(bankPackage);
                    }
                    try {
                        activity2.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(activity2.getApplicationContext(), String.format(activity2.getString(R.string.sbp_bankapp_error), bankPackage), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (result.equals("1002")) {
            // "1002" opens the contact dialog instead of showing a toast.
            activity2.showContactDialog();
        }
    }

    // Shows the error message
    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        PayActivity activity2 = activity;
        Toast.makeText(activity2.getApplicationContext(), activity2.pendingAction, Toast.LENGTH_LONG).show();
    }

    // Shows the loading dialog
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        PayActivity activity2 = activity;
        // The dialog is stored on the activity so that onPostExecute can close it.
        activity2.paymentSettings = DelayedProgressDialog.showDelayed(activity2, activity2.getString(R.string.loading));
    }

}
