/*
 * Sends the selected payment to the server off the UI thread and opens the returned payment form
 * in a browser tab. onPreExecute shows a delayed progress dialog, and doInBackground builds POST
 * parameters from the adapter items, the bonus usage and the account fields. It calls the API and
 * reduces the reply to a code: "0" means the form is ready, "1002" means contact details are
 * needed, "-1" means no reply and "-2" covers everything else. onPostExecute closes the dialog and
 * acts on that code, with the toast text and form URL passed through the activity's pendingAction
 * and pendingToken fields.
 */
package app.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class PaymentTask2 extends AsyncTask<Void, Integer, String> {
    public final PayActivity activity;
    
    public PaymentTask2(PayActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.paymentSettings = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
    }
    
    @Override
    public String doInBackground(Void... unused) {
        
        String paymentUrl;
        String theme;
        ArrayList<AmountItem> list = activity.adapter.getItems();
        // The defaults assume failure: a data-error message, code -2 and no form URL, which only
        // the branches below replace.
        activity.pendingAction = activity.getString(R.string.data_error);
        String errorCode = "-2";
        activity.pendingToken = "";
        
        JSONObject requestOut = null;
        
        //  если список не пустой
        if (list.size() > 0) {
            
            boolean themeDark = DatabaseHelper.isDarkTheme(activity);
            theme = themeDark ? "dark" : "light";
            
            paymentUrl = activity.buildServerUrl(activity.accountType, activity.bankRegion, PayActivity.PaySystem.VP);
            String returnUrl = util.StringUtils.concat("https://lk.provider.example/payresult?paydata=",
                    PayActivity.buildPaymentKey(activity.activeAccount, Double.toString(activity.totalWithFee), activity.agentAccount, theme, PayActivity.PaySystem.VP));
            LinkedHashMap<String, String> apiUrlOut = format.FormatUtils.linkedMapOf("url",paymentUrl,"method","POST");
            apiUrlOut.put("response_format", "json");
            // Only the agent account's first entry is sent, so its accounts list must not be
            // empty.
            apiUrlOut.put("account", (String) activity.agentAccount.accounts.get(0));
            apiUrlOut.put("phone", activity.phoneNumber);
            apiUrlOut.put("email", activity.secondaryAccount);
            apiUrlOut.put("return_url", returnUrl);
            apiUrlOut.put("place", "2");
            apiUrlOut.put("version", String.valueOf(233));
            apiUrlOut.put("theme", theme);
        
            activity.bonusLimits = new ArrayList<>();
        
            // Each item adds an indexed service and amount pair plus a bonusLimits entry of the
            // form id;name;amount. For example, service 12 named Water gives "12;Water;" followed
            // by its amount.
            for (int i = 0; i < list.size(); i++) {
                apiUrlOut.put(util.StringUtils.indexed(i, "service_arr_"), String.valueOf(list.get(i).serviceId));
                apiUrlOut.put("amount_arr_" + i, String.valueOf(list.get(i).amount));
                activity.bonusLimits.add(list.get(i).serviceId + ";" + list.get(i).serviceName + ";" + list.get(i).amount);
            }
            
            ArrayList<AmountItem> listBonus = activity.adapter.bonusUsage;
        
            int bonusTotal = 0;
            // bonus_total sums the bonus field of every bonus-usage item, so bonuses of 30 and 20
            // give 50. Each indexed bonus pair, however, sends the item's amount.
            for (int i = 0; i < listBonus.size(); i++) {
                bonusTotal += listBonus.get(i).bonus;
                apiUrlOut.put(util.StringUtils.indexed(i, "bonus_service_arr_"), String.valueOf(listBonus.get(i).serviceId));
                apiUrlOut.put("bonus_amount_arr_" + i, String.valueOf(listBonus.get(i).amount));
            }
        
            apiUrlOut.put("bonus_total", String.valueOf(bonusTotal));
            apiUrlOut.put("provider_account", activity.agentAccount.providerAccount);
            apiUrlOut.put("provider_code", activity.agentAccount.providerCode);
            apiUrlOut.put("fee", Double.toString(activity.feeAmount));
            
            // POST request
            try {
                requestOut = api.ApiClient.request(apiUrlOut, null);
            } catch (Exception e) {
                activity.pendingAction = e.toString();
                e.printStackTrace();
            }
            
            // An exception leaves the reply null, so the message stored from it is overwritten by
            // the server-error text in the else branch below and the code becomes -1.
            if (requestOut != null) {
                if (requestOut.has("error")) {
                    try {
                        JSONObject error = requestOut.getJSONObject("error");
                        errorCode = "-2";
                        // The server's code and message are used only when both are present.
                        // Otherwise the code stays -2 with the data-error text.
                        if (error.has("message") && error.has("code")) {
                            errorCode = error.optString("code");
                            activity.pendingAction = error.optString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                } else if (requestOut.has("errorCode")) {
                    errorCode = "-2";
                    // Only this exact reply text maps to 1002, which leads to the contact dialog
                    // instead of a toast.
                    if (requestOut.optString("errorCode").equals("Params must contain email or phone")) {
                        errorCode = "1002";
                    }
                } else if (requestOut.has("formUrl")) {
                    activity.pendingToken = requestOut.optString("formUrl");
                    // A formUrl key with an empty value still counts as a failure.
                    errorCode = activity.pendingToken.equals("") ? "-2" : "0";
                } else {
                    errorCode = "-2";
                }
            } else {
                errorCode = "-1";
                activity.pendingAction = activity.getString(R.string.server_error);
            }
            
        } else {
            errorCode = "-2";
        }
        
        // Every code except 0 and 1002 toasts pendingAction. publishProgress hands the work to
        // onProgressUpdate on the UI thread, where showing a Toast is allowed.
        if (!(errorCode.equals("0") || errorCode.equals("1002"))) {
            publishProgress(1);
        }
        return errorCode;
    }
    
    
    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Toast.makeText(activity.getApplicationContext(), activity.pendingAction, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        
        // The dialog is dismissed if it is visible and cancelled in every case.
        if (activity.paymentSettings.isShowing()) {
            activity.paymentSettings.dismiss();
        }
        activity.paymentSettings.cancel();
        
        if (result.equals("0")) {
            
            AppUtils.isPlayServicesAvailable(activity);
            
            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            
            int colorIntTwo = androidx.core.content.ContextCompat.getColor(activity, R.color.primary);
            int colorIntOne = androidx.core.content.ContextCompat.getColor(activity, R.color.nav_bar_light);
            
            boolean dark = DatabaseHelper.isDarkTheme(activity);
            if (dark) {
                // Color scheme 2 is the dark scheme and 1 is the light scheme. The dark theme also
                // turns the navigation bar black.
                builder.setColorScheme(2);
                colorIntOne = androidx.core.content.ContextCompat.getColor(activity, R.color.black);
                
            } else {
                builder.setColorScheme(1);
            }
            // OR-ing in 0xFF000000 forces full opacity, so 0x00336699 becomes 0xFF336699. The
            // divider color is set without this step.
            int toolbarColor = 0xFF000000 | colorIntTwo;
            int navBarColor = 0xFF000000 | colorIntOne;
            builder.setToolbarColor(toolbarColor);
            builder.setNavigationBarColor(navBarColor);
            builder.setNavigationBarDividerColor(colorIntOne);
            
            builder.setShowTitle(true);
            builder.setUrlBarHidingEnabled(false);
            androidx.browser.customtabs.CustomTabsIntent extras = builder.build();
            Intent intent = extras.intent;
            String customTabPackageName = PayActivity.findCustomTabsBrowser(activity);
            // When no Custom Tabs browser is found, the package stays unset and the system picks a
            // handler.
            if (!customTabPackageName.isEmpty()) {
                intent.setPackage(customTabPackageName);
            }
            try {
                intent.setData(Uri.parse(activity.pendingToken));
                activity.startActivity(intent, extras.startAnimationBundle);
                
            } catch (Exception e) {
                Log.e("payment", "CustomTabs failed", e);
                // If the tab cannot start, the form URL is opened with a plain VIEW intent. If
                // that also fails, a generic error is toasted.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.pendingToken)));
                } catch (Exception e2) {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (result.equals("1002")) {
            activity.showContactDialog();
            return;
        }
    }
}
