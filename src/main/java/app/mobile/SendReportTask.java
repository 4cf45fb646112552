/*
 * Sends one of two mail requests to the server in the background on behalf of a ReportActivity.
 * Mode 0 asks for a bill by email; any other mode asks for a payment report over a date range.
 * onPreExecute shows a delayed progress dialog and stores it in the activity's accountList field.
 * doInBackground builds a POST map, calls ApiClient.request and reduces the reply to a code
 * string, leaving a message in the activity's emailAddress field. onPostExecute closes the
 * progress dialog and may show a result dialog, while failures that need no dialog are published
 * as progress and shown as a long toast.
 */
package app.mobile;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendReportTask extends AsyncTask {
    /**
     * 0 selects the bill request; any other value selects the payment report.
     */
    public final int mode;
    public final ReportActivity activity;

    public SendReportTask(ReportActivity reportActivity, int i) {
        this.mode = i;
        this.activity = reportActivity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        JSONObject response;
        String code;
        int i = this.mode;
        ReportActivity reportActivity = this.activity;
        switch (i) {
            case 0:
                // emailAddress carries the message shown to the user. It starts as the data_error
                // text and is then replaced by an exception text, a server message or the
                // server_error text.
                reportActivity.emailAddress = reportActivity.getString(R.string.data_error);
                String billUrl = util.StringUtils.concat(reportActivity.getString(R.string.server), "lk/api2/email_bill?format=json");
                // The token is read from the "mysettings" preferences under the selected account's
                // key, and is empty when missing.
                String billToken = reportActivity.getSharedPreferences("mysettings", 0).getString(reportActivity.selectedAccount, "");
                LinkedHashMap billRequest = format.FormatUtils.linkedMapOf("url", billUrl, "method", "POST");
                billRequest.put("token", billToken);
                billRequest.put("year", reportActivity.addressText);
                billRequest.put("month", reportActivity.periodText);
                billRequest.put("email", reportActivity.providerName);
                billRequest.put("version", String.valueOf(233));
                response = null;
                try {
                    // Either caught exception leaves response null, so the null branch below
                    // replaces the exception text with server_error and sets the code to -1.
                    response = api.ApiClient.request(billRequest, null);
                } catch (JSONException e) {
                    reportActivity.emailAddress = e.toString();
                    e.printStackTrace();
                } catch (IOException e) {
                    reportActivity.emailAddress = e.toString();
                    e.printStackTrace();
                }
                // A reply without an error uses its own code, or -2 when it has none. An error
                // object supplies its code only when it has both message and code, otherwise -2.
                // For example, {"error":{"code":"7","message":"x"}} gives code 7 with message x.
                if (response != null) {
                    if (!response.has("error")) {
                        if (response.has("code")) {
                            String responseCode = response.optString("code");
                            if (response.has("message")) {
                                reportActivity.emailAddress = response.optString("message");
                            }
                            code = responseCode;
                        } else {
                            code = "-2";
                        }
                    } else {
                        try {
                            JSONObject error = response.getJSONObject("error");
                            if (error.has("message") && error.has("code")) {
                                code = error.optString("code");
                                reportActivity.emailAddress = error.optString("message");
                            } else {
                                code = "-2";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = "-2";
                        }
                    }
                } else {
                    reportActivity.emailAddress = reportActivity.getString(R.string.server_error);
                    code = "-1";
                }
                // Code 0 is left for onPostExecute; every other code first shows the message as a
                // toast.
                if (code.equals("0")) {
                    break;
                }
                publishProgress(new String[]{reportActivity.emailAddress});
                break;
            default:
                reportActivity.emailAddress = reportActivity.getString(R.string.data_error);
                String reportUrl = util.StringUtils.concat(reportActivity.getString(R.string.server), "lk/api2/payment_report?format=json");
                String reportToken = reportActivity.getSharedPreferences("mysettings", 0).getString(reportActivity.selectedAccount, "");
                LinkedHashMap reportRequest = format.FormatUtils.linkedMapOf("url", reportUrl, "method", "POST");
                reportRequest.put("token", reportToken);
                reportRequest.put("email", reportActivity.providerName);
                // Both dates are sent in yyyy-MM-dd form.
                reportRequest.put("begin_date", AppUtils.formatDate(reportActivity.startDate, "yyyy-MM-dd"));
                reportRequest.put("end_date", AppUtils.formatDate(reportActivity.endDate, "yyyy-MM-dd"));
                reportRequest.put("person_id", reportActivity.lastName);
                reportRequest.put("provider_id", reportActivity.firstName);
                reportRequest.put("version", String.valueOf(233));
                JSONObject reportResponse = null;
                try {
                    reportResponse = api.ApiClient.request(reportRequest, null);
                } catch (JSONException e) {
                    reportActivity.emailAddress = e.toString();
                    e.printStackTrace();
                } catch (IOException e) {
                    reportActivity.emailAddress = e.toString();
                    e.printStackTrace();
                }
                // Same reduction to a code as the bill branch, applied to the report reply.
                if (reportResponse != null) {
                    if (!reportResponse.has("error")) {
                        if (reportResponse.has("code")) {
                            String responseCode = reportResponse.optString("code");
                            if (reportResponse.has("message")) {
                                reportActivity.emailAddress = reportResponse.optString("message");
                            }
                            code = responseCode;
                        } else {
                            code = "-2";
                        }
                    } else {
                        try {
                            JSONObject error = reportResponse.getJSONObject("error");
                            if (error.has("message") && error.has("code")) {
                                code = error.optString("code");
                                reportActivity.emailAddress = error.optString("message");
                            } else {
                                code = "-2";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = "-2";
                        }
                    }
                } else {
                    reportActivity.emailAddress = reportActivity.getString(R.string.server_error);
                    code = "-1";
                }
                // Codes 51 and 52 are reported in a dialog instead of a toast
                if (!code.equals("0") && !code.equals("51") && !code.equals("52")) {
                    publishProgress(new String[]{reportActivity.emailAddress});
                    break;
                }
                break;
        }
        // This code string becomes the result passed to onPostExecute.
        return code;
    }

    @Override
    public final void onPostExecute(Object obj) {
        int i = this.mode;
        ReportActivity reportActivity = this.activity;
        switch (i) {
            case 0:
                String billResult = (String) obj;
                super.onPostExecute(billResult);
                // The progress dialog is dismissed if it is showing and cancelled in either case.
                if (reportActivity.accountList.isShowing()) {
                    reportActivity.accountList.dismiss();
                }
                reportActivity.accountList.cancel();
                // Only code 0 opens a dialog, whose text is the invoice_sent_to_mail string
                // formatted with providerName; other codes were already shown as a toast.
                if (billResult.equals("0")) {
                    View billView = LayoutInflater.from(reportActivity).inflate(R.layout.dialog_icon_text, null);
                    ((TextView) billView.findViewById(R.id.textView1)).setText(reportActivity.getString(R.string.request_processed));
                    ((TextView) billView.findViewById(R.id.textView2)).setText(String.format(reportActivity.getString(R.string.invoice_sent_to_mail), reportActivity.providerName));
                    androidx.appcompat.app.AlertDialog.Builder billBuilder = new androidx.appcompat.app.AlertDialog.Builder(reportActivity);
                    // The dialog cannot be cancelled, so only the OK button, handled by
                    // ClickHandler mode 14, closes it.
                    billBuilder.setPositiveButton(reportActivity.getString(R.string.ok), new ClickHandler(14, this));
                    billBuilder.setCancelable(false);
                    billBuilder.setView(billView);
                    billBuilder.create();
                    billBuilder.show();
                }
                break;
            default:
                String reportResult = (String) obj;
                super.onPostExecute(reportResult);
                if (reportActivity.accountList.isShowing()) {
                    reportActivity.accountList.dismiss();
                }
                reportActivity.accountList.cancel();
                // Codes 51 and 52 reuse the success layout but get the request_rejected title and
                // an exclamation icon. In every case the body shows the emailAddress message; for
                // example, code 51 with message m shows the rejected title above m.
                if (reportResult.equals("0") || reportResult.equals("51") || reportResult.equals("52")) {
                    View reportView = LayoutInflater.from(reportActivity).inflate(R.layout.dialog_icon_text, null);
                    TextView titleView = (TextView) reportView.findViewById(R.id.textView1);
                    titleView.setText(reportActivity.getString(R.string.request_processed));
                    if (!reportResult.equals("0")) {
                        titleView.setText(reportActivity.getString(R.string.request_rejected));
                        ((ImageView) reportView.findViewById(R.id.imageViewIcon1)).setImageResource(R.drawable.ic_exclamation);
                    }
                    ((TextView) reportView.findViewById(R.id.textView2)).setText(reportActivity.emailAddress);
                    androidx.appcompat.app.AlertDialog.Builder reportBuilder = new androidx.appcompat.app.AlertDialog.Builder(reportActivity);
                    // The button handler receives this task and the result code.
                    reportBuilder.setPositiveButton(reportActivity.getString(R.string.ok), new DialogClickListener3(this, reportResult, 2));
                    reportBuilder.setCancelable(false);
                    reportBuilder.setView(reportView);
                    reportBuilder.create();
                    reportBuilder.show();
                }
                break;
        }
    }

    @Override
    public final void onPreExecute() {
        int i = this.mode;
        ReportActivity reportActivity = this.activity;
        switch (i) {
            case 0:
                super.onPreExecute();
                // Runs on the UI thread before doInBackground. The dialog is stored in accountList
                // so that onPostExecute can close it; both branches do the same thing.
                reportActivity.accountList = DelayedProgressDialog.showDelayed(reportActivity, reportActivity.getString(R.string.loading));
                break;
            default:
                super.onPreExecute();
                reportActivity.accountList = DelayedProgressDialog.showDelayed(reportActivity, reportActivity.getString(R.string.loading));
                break;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        int i = this.mode;
        ReportActivity reportActivity = this.activity;
        switch (i) {
            case 0:
                String[] billMessages = (String[]) values;
                super.onProgressUpdate(billMessages);
                // Runs on the UI thread after publishProgress, and values[0] holds the message
                // string.
                Toast.makeText(reportActivity.getApplicationContext(), billMessages[0], Toast.LENGTH_LONG).show();
                break;
            default:
                String[] reportMessages = (String[]) values;
                super.onProgressUpdate(reportMessages);
                Toast.makeText(reportActivity.getApplicationContext(), reportMessages[0], Toast.LENGTH_LONG).show();
                break;
        }
    }
}
