/*
 * Asks the server in the background for a payment form link for PayActivity and opens it.
 * onPreExecute shows a delayed progress dialog. doInBackground builds a POST parameter map from
 * the amounts, bonus use and settings, fetches XML and returns a code string, storing the message
 * or form URL in the activity's pendingAction and pendingToken. onProgressUpdate toasts
 * pendingAction. onPostExecute closes the dialog, then opens PayWebActivity with the URL and the
 * formatted sum, or shows the contact dialog for code 1002.
 */
package app.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;

import format.FormatUtils;
import api.ApiClient;
import util.StringUtils;

/**
 * Requests a payment form link from the server and opens it.
 */

@SuppressWarnings("all")
public final class PaymentTask extends AsyncTask<Void, Integer, String> {

    public final PayActivity activity;

    public PaymentTask(final PayActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public final String doInBackground(final Void... params) {
        // The code stays "-2" when there are no amount items, when parsing throws or when formUrl
        // is empty. "-1" marks a null response, "0" a non-empty form URL, and any other value is
        // copied from the server's code element.
        String code = "-2";
        final PayActivity cf = activity;
        // The defaults are set first, so an early exit leaves the generic data error to toast and
        // an empty token.
        cf.pendingAction = cf.getString(R.string.data_error);
        cf.pendingToken = "";
        final ArrayList<AmountItem> items = cf.adapter.getItems();
        if (items.size() > 0) {
            // The same theme value goes into the return URL key and into the theme parameter.
            String th = "light";
            if (DatabaseHelper.isDarkTheme(activity))
                th = "dark";
            final String url = activity.buildServerUrl(activity.accountType, activity.bankRegion, PayActivity.PaySystem.VP);
            final String ru = StringUtils.concat("https://portal.example/payresult?paydata=", PayActivity.buildPaymentKey(activity.account, Double.toString(activity.totalWithFee), null, th, PayActivity.PaySystem.VP));
            // LinkedHashMap keeps insertion order, so the parameters stay in the order they are
            // put here; url and method travel in the same map as the form fields.
            final LinkedHashMap<String, String> map = FormatUtils.linkedMapOf("url", url, "method", "POST");
            map.put("response_format", "xml");
            map.put("account", activity.account);
            map.put("phone", activity.phoneNumber);
            map.put("email", activity.secondaryAccount);
            map.put("return_url", ru);
            map.put("place", "2");
            map.put("version", String.valueOf(233));
            if (activity.recurrentSwitch.isChecked())
                map.put("recurrent", "True");
            else
                map.put("recurrent", "False");
            map.put("max_sum", String.valueOf(activity.recurrentLimit));
            map.put("theme", th);
            activity.bonusLimits = new ArrayList<>();
            // Service and amount keys share index i to pair them. Each item also adds an
            // "id;name;amount" line to bonusLimits, which later reaches PayWebActivity as payList.
            for (int i = 0; i < items.size(); ++i) {
                map.put(StringUtils.indexed(i, "service_arr_"), String.valueOf(items.get(i).serviceId));
                map.put("amount_arr_" + i, String.valueOf(items.get(i).amount));
                activity.bonusLimits.add(items.get(i).serviceId + ";" + items.get(i).serviceName + ";" + items.get(i).amount);
            }

            final ArrayList<AmountItem> toSend = activity.adapter.bonusUsage;
            // Sums the bonus of each entry in bonusUsage, so bonuses of 100 and 50 send a
            // bonus_total of 150.
            int total = 0;
            for (int i = 0; i < toSend.size(); ++i) {
                total += toSend.get(i).bonus;
                map.put(StringUtils.indexed(i, "bonus_service_arr_"), String.valueOf(toSend.get(i).serviceId));
                map.put("bonus_amount_arr_" + i, String.valueOf(toSend.get(i).amount));
            }

            map.put("bonus_total", String.valueOf(total));

            try {
                final Document document = ApiClient.requestXml(map, null);
                if (document != null) {
                    document.getDocumentElement().normalize();
                    // An error message wins: when a message element exists, its text becomes
                    // pendingAction, the code element gives the return value and formUrl is not
                    // read.
                    if (document.getElementsByTagName("message").getLength() > 0) {
                        final String ts2 = document.getElementsByTagName("message").item(0).getTextContent();
                        activity.pendingAction = ts2;
                        code = document.getElementsByTagName("code").item(0).getTextContent();
                    } else {
                        if (document.getElementsByTagName("formUrl").getLength() > 0) {
                            final String s5 = document.getElementsByTagName("formUrl").item(0).getTextContent();
                            activity.pendingToken = s5;
                            if (!s5.equals("")) {
                                code = "0";
                            }
                        }
                    }
                } else {
                    activity.pendingAction = activity.getString(R.string.server_error);
                    code = "-1";
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                activity.pendingAction = activity.getString(R.string.data_error);
            }
        }
        // Every outcome except success and 1002 toasts pendingAction through a progress update,
        // which runs on the UI thread; 1002 gets the contact dialog in onPostExecute instead.
        if (!code.equals("0") && !code.equals("1002")) {
            publishProgress(1);
        }
        return code;
    }

    @Override
    public final void onPostExecute(final String code) {
        super.onPostExecute(code);
        final PayActivity activityRef = activity;
        // The progress dialog is closed on every outcome before the result is acted on.
        if (activityRef.paymentSettings.isShowing())
            activityRef.paymentSettings.dismiss();
        activityRef.paymentSettings.cancel();
        if (code.equals("0")) {

            AppUtils.isPlayServicesAvailable(activityRef);
            Log.d("payment", "payment_url=" + activityRef.pendingToken);
            final Intent intent = new Intent(activityRef, PayWebActivity.class);
            intent.putExtra("url", activityRef.pendingToken);
            intent.putExtra("account", activityRef.account);
            double totalDisplay = activityRef.totalWithFee;
            String sign = "";
            // The sign is split off so that the amount is formatted as a positive number; -250.5
            // gives the sign "-" and formats 250.5.
            if (totalDisplay < 0) {
                totalDisplay = -1 * totalDisplay;
                sign = "-";
            }
            final NumberFormat sumFormat = FormatUtils.getNumberFormat("ru", "ru");
            final DecimalFormatSymbols symb = ((DecimalFormat) sumFormat).getDecimalFormatSymbols();
            String ds = String.valueOf(symb.getDecimalSeparator());
            final String cs = String.valueOf(symb.getCurrencySymbol());
            final String rmb = "руб.";
            String currencySymbol;
            // The app's own ruble string is used when FormatUtils.isRubleSymbol accepts the
            // format's currency symbol; otherwise that symbol is kept.
            if (FormatUtils.isRubleSymbol(symb, cs, rmb))
                currencySymbol = activityRef.getString(R.string.ruble);
            else
                currencySymbol = cs;
            final String formatted = FormatUtils.formatAmount(sumFormat, 2, 2, totalDisplay);
            // The text is split at the decimal separator into a whole part and a fraction. With
            // "," a formatted "250,50" is sent as "250," and "50" plus the currency symbol; with
            // no fraction, k stays empty.
            String n = formatted.split(ds)[0];
            String k = "";
            if (formatted.split(ds).length > 1) {
                k = formatted.split(ds)[1];
            }
            intent.putExtra("textViewSum", sign + n + ds);
            String s3 = k + " " + currencySymbol;
            intent.putExtra("textViewSumDec", s3);
            intent.putStringArrayListExtra("payList", activityRef.bonusLimits);
            activityRef.startActivity(intent);
        } else {
            if (code.equals("1002")) {
                activityRef.showContactDialog();
            }
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        final PayActivity a = activity;
        // Stored on the activity so that onPostExecute can close it.
        a.paymentSettings = DelayedProgressDialog.showDelayed(a, a.getString(R.string.loading));
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        final PayActivity a = activity;
        Toast.makeText(a.getApplicationContext(), a.pendingAction, Toast.LENGTH_LONG).show();
    }
}
