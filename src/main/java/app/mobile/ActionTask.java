/*
 * Runs one of six server requests off the UI thread, chosen by kind, and drives the calling
 * screen's progress dialog, error toasts and next step. Every kind follows the AsyncTask order:
 * onPreExecute shows a delayed progress dialog, doInBackground posts form parameters through
 * ApiClient and reduces the reply to a status, publishProgress raises a toast for failures, and
 * onPostExecute closes the dialog and opens the next screen or a result dialog. Apart from kind 0,
 * which returns true, the status is "0" for success, "-1" when no reply arrived, "-2" for a reply
 * of unexpected shape, or the server's own error code. The result and message fields carry data
 * between these phases.
 */
package app.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.gson.Gson;

import convert.ValueConverter;

import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import format.FormatUtils;
import ru.tinkoff.decoro.MaskImpl;
import api.ApiClient;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The type parameters are raw, so every callback takes Object and casts to the types its kind
 * expects; the caller must execute with an array of that type, for example a String[] for kind 1.
 */
public final class ActionTask extends AsyncTask {
    /**
     * Selects the branch in every callback: 0 payment bonus info, 1 bonus account check, 2
     * statement submission, 3 account search by phone, 4 refund check, and any other value the
     * restructuring check. It also fixes the type target must have.
     */
    public final int kind;
    /**
     * Kind 0 holds the parsed BonusInfo or null, and kind 1 the account name from the reply. Kinds
     * 2 and up hold the progress dialog from onPreExecute, which doInBackground must not overwrite
     * because onPostExecute casts it back.
     */
    public Object result;
    /**
     * Text shown on failure: seeded with the generic data-error string, then replaced by exception
     * text, the server's message or the server-error string. Kind 1 instead keeps the checked
     * account number here.
     */
    public String message;
    /**
     * The screen or fragment that started the task; each kind reads and writes its fields directly
     * and updates its views from the UI-thread callbacks.
     */
    public final Object target;

    /**
     * Used for every kind but the bonus-account check; result and message start as null, so kind 0
     * passes on a null BonusInfo when parsing fails.
     */
    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for kind 1; empty strings keep message and result non-null until the reply arrives.
     */
    public ActionTask(BonusTransferActivity activity) {
        kind = 1;
        target = activity;
        message = "";
        result = "";
    }

    /**
     * Each branch builds a POST parameter map, calls ApiClient, classifies the reply and returns a
     * status string. Statuses other than "0" and "1001" are reported through publishProgress, so
     * the user gets a toast as well as whatever onPostExecute does.
     */
    @Override
    public final Object doInBackground(Object[] os) {
        switch (kind) {
            case 0: {
                Void[] voids = (Void[]) os;
                PaymentFragment task = (PaymentFragment) target;
                // The stored token is keyed by the account number; an unknown account sends an
                // empty token instead of failing here.
                String className = task.prefs.getString(task.accountNo, "");
                HashMap map = StringUtils.hashMapOf("url", StringUtils.concat(task.getString(R.string.server), "lk/api2/get_bonus_info?format=json"), "method", "POST");
                // Only kind 0 sets a timeout entry, passed to ApiClient as a string.
                map.put("timeout", "3000");
                map.put("token", className);
                // The build number goes under "version" when Play services are available and under
                // "hversion" otherwise; kinds 1 and the default branch do the same.
                if (AppUtils.isPlayServicesAvailable(task.activity)) {
                    map.put("version", String.valueOf(233));
                } else {
                    map.put("hversion", String.valueOf(233));
                }

                JSONObject object;
                // A network or parse failure leaves object null and only records the exception
                // text; this kind still goes on to the payment screen.
                try {
                    object = ApiClient.request(map, null);
                } catch (JSONException | IOException e) {
                    object = null;
                    message = e.toString();
                    e.printStackTrace();
                }

                if (object != null) {
                    Gson gson = new Gson();
                    // JSON that Gson cannot map to BonusInfo is dropped silently, leaving result
                    // null, so the payment screen opens without bonus data.
                    try {
                        BonusInfo info = gson.fromJson(object.toString(), BonusInfo.class);
                        result = info;
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // True whatever the reply; the outcome travels in result, not in the return value.
                return true;
            }
            case 1: {
                // The caller passes the account number to check as the first string; it is kept in
                // message so onPostExecute can store it on the activity.
                String[] numbers = (String[]) os;
                String account = numbers[0];
                message = account;
                BonusTransferActivity activity1 = (BonusTransferActivity) target;
                // Starts as the generic data-error text and is replaced by the exception text or
                // the server's message.
                String errorText = activity1.getString(R.string.data_error);
                LinkedHashMap params1 = FormatUtils.linkedMapOf("url", StringUtils.concat(activity1.getString(R.string.server), "lk/api2/check_bonus_account?format=json"), "method", "POST");
                // The session token comes from the activity's saved account value and is sent
                // alongside the account being checked.
                params1.put("token", activity1.savedAccountValue);
                params1.put("account_check", message);
                if (AppUtils.isPlayServicesAvailable(activity1)) {
                    params1.put("version", String.valueOf(233));
                } else {
                    params1.put("hversion", String.valueOf(233));
                }
                JSONObject root = null;
                try {
                    root = ApiClient.request(params1, null);
                } catch (JSONException | IOException e1) {
                    errorText = e1.toString();
                    e1.printStackTrace();
                }

                String errorCode;
                // An error object yields its code and message when both keys exist and -2
                // otherwise; a result key yields 0 and the account name; anything else gives -2.
                // Example: {"error":{"code":"1001","message":"X"}} gives status 1001 and errorText
                // X.
                if (root != null) {
                    if (root.has("error")) {
                        errorCode = "-2";
                        try {
                            JSONObject err1 = root.getJSONObject("error");
                            if (err1.has("message") && err1.has("code")) {
                                errorCode = err1.optString("code");
                                errorText = err1.optString("message");
                            } else {
                                errorCode = "-2";
                            }
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }
                    } else if (root.has("result")) {
                        if (root.has("result")) {
                            result = root.optString("result");
                        }
                        errorCode = "0";
                    } else {
                        errorCode = "-2";
                    }
                } else {
                    // No reply at all, whether from an exception or a null return, gives -1 with
                    // the server-error text.
                    errorText = activity1.getString(R.string.server_error);
                    errorCode = "-1";
                }

                // Both 0 and 1001 skip the toast and sync the account into the local database;
                // with 1001, onPostExecute then only closes the dialog.
                if (!errorCode.equals("0") && !errorCode.equals("1001")) {
                    publishProgress(new String[]{errorText});
                } else {
                    // This database write runs on the background thread, before onPostExecute.
                    activity1.dbHelper.syncAccount(activity1.database, activity1.savedAccountValue, activity1.account, 0);
                }
                return errorCode;
            }
            case 2: {
                Void[] voids2 = (Void[]) os;
                AddCountvalDialog dialog = (AddCountvalDialog) target;
                // Default failure text, kept when the reply cannot be read.
                message = (String) dialog.getString(R.string.data_error);

                // This endpoint has no format=json suffix and is read as XML below, unlike the
                // JSON of the other kinds.
                String url = StringUtils.concat(dialog.getString(R.string.server), "lk/api2/set_statement");
                // The token is looked up in the mysettings preferences under the dialog's account;
                // if absent, null goes into the parameters.
                String token = dialog.getActivity().getSharedPreferences("mysettings", 0).getString(dialog.account, null);
                HashMap params = StringUtils.hashMapOf("url", url, "method", "POST");
                params.put("token", token);
                params.put("cplug_id", ValueConverter.INSTANCE.toText(dialog.cplugId));
                params.put("date_add", dialog.isoDate);
                params.put("value", String.valueOf(dialog.amount));
                // Like kinds 3 and 4, this kind always sends "version", without the Play services
                // check.
                params.put("version", String.valueOf(233));
                String prodId = "-2";

                try {
                    Document doc2 = ApiClient.requestXml(params, null);
                    if (doc2 != null) {
                        doc2.getDocumentElement().normalize();
                        NodeList list = doc2.getElementsByTagName("message");
                        // A message element marks an error: the status comes from the first code
                        // element and the text from the first message element. Otherwise the
                        // result element decides.
                        if (list.getLength() > 0) {
                            // If the reply has message but no code element, item(0) is null, this
                            // call throws, and the catch below leaves prodId at -2 with message
                            // unchanged.
                            prodId = doc2.getElementsByTagName("code").item(0).getTextContent();
                            message = doc2.getElementsByTagName("message").item(0).getTextContent();
                        } else {
                            NodeList resultNodes = doc2.getElementsByTagName("result");
                            if (resultNodes.getLength() > 0) {
                                String resultVal = doc2.getElementsByTagName("result").item(0).getTextContent();
                                // Example: <result>OK</result> gives 0, while
                                // <result>FAIL</result> gives -2.
                                prodId = resultVal.equals("OK") ? "0" : "-2";
                            } else {
                                prodId = "-2";
                            }
                        }
                    } else {
                        message = (String) dialog.getString(R.string.server_error);
                        // A null document gives -1 with the server-error text.
                        prodId = "-1";
                    }
                } catch (Exception e2) {
                    // Any exception, a failed request included, keeps the status reached so far,
                    // which is -2 unless already set.
                    e2.printStackTrace();
                }

                // Unlike the JSON kinds, 1001 is toasted here too; the Integer payload is not
                // read, as the toast shows message.
                if (!prodId.equals("0")) {
                    publishProgress(new Integer[]{1});
                }
                return prodId;
            }
            case 3: {
                Void[] voids3 = (Void[]) os;
                // The entered phone is inserted into a terminated mask built from the library's
                // predefined Russian phone slots, and its unformatted text becomes the value sent.
                MaskImpl formatter = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
                FindAccountActivity act = (FindAccountActivity) target;
                formatter.insertAt(0, act.phone);
                act.unusedStringB = formatter.toUnformattedString();
                // keep only the last 11 digits of the phone number
                int start = act.unusedStringB.length() > 11 ? act.unusedStringB.length() - 11 : 0;
                // Example: a 12-character string gives start 1 and keeps characters 1 to 11; a
                // string of 11 or fewer characters is kept whole.
                act.unusedStringB = act.unusedStringB.substring(start);

                message = (String) act.getString(R.string.data_error);
                // No token is sent: the search uses only the region code and the phone.
                LinkedHashMap req = FormatUtils.linkedMapOf("url", StringUtils.concat(act.getString(R.string.server), "lk/api2/find_account?format=json"), "method", "POST");
                req.put("db", act.regionCode);
                req.put("phone", act.unusedStringB);
                req.put("version", String.valueOf(233));
                JSONObject root;
                try {
                    root = ApiClient.request(req, null);
                } catch (JSONException | IOException e3) {
                    message = e3.toString();
                    root = null;
                }

                String code;
                // Unlike kind 1, a reply without error carries its own top-level code and optional
                // message, so the server can return 1001 with a text that onPostExecute then
                // shows.
                if (root != null) {
                    if (root.has("error")) {
                        code = "-2";
                        try {
                            JSONObject jsonError = root.getJSONObject("error");
                            if (jsonError.has("message") && jsonError.has("code")) {
                                code = jsonError.optString("code");
                                message = jsonError.optString("message");
                            } else {
                                code = "-2";
                            }
                        } catch (JSONException ee) {
                            // ignore
                        }
                    } else if (root.has("code")) {
                        code = root.optString("code");
                        if (root.has("message")) {
                            message = root.optString("message");
                        }
                    } else {
                        code = "-2";
                    }
                } else {
                    // No reply gives -1 with the server-error text.
                    message = act.getString(R.string.server_error);
                    code = "-1";
                }

                // Statuses 0 and 1001 are answered by the dialog in onPostExecute instead of a
                // toast.
                if (!code.equals("0") && !code.equals("1001")) {
                    publishProgress(new String[]{message});
                }
                return code;
            }
            case 4: {
                Void[] voids4 = (Void[]) os;
                RefundActivity refAct = (RefundActivity) target;
                String sentAccount = StringUtils.concat(refAct.getString(R.string.server), "lk/api2/check_refund?format=json");
                message = (String) refAct.getString(R.string.data_error);
                SharedPreferences sp4 = refAct.getSharedPreferences("mysettings", 0);
                // The token is keyed by the selected account and is empty when none is stored.
                String tokenRef = sp4.getString(refAct.selectedAccount, "");
                HashMap mmap4 = StringUtils.hashMapOf("url", sentAccount, "method", "POST");
                mmap4.put("token", tokenRef);
                // provider_id is taken from the activity's phone field as it stands.
                mmap4.put("provider_id", refAct.phone);
                mmap4.put("version", String.valueOf(233));
                JSONObject refResp = null;
                try {
                    refResp = ApiClient.request(mmap4, null);
                } catch (JSONException | IOException e4) {
                    message = e4.toString();
                    e4.printStackTrace();
                }

                String boolFlag_ref;
                if (refResp != null) {
                    // Here result is checked before error, so a reply carrying both is treated as
                    // data.
                    if (refResp.has("result")) {
                        try {
                            JSONArray arrayData = refResp.getJSONArray("result");
                            // services is replaced on the activity from the background thread;
                            // onPostExecute later passes it on in the intent.
                            refAct.services = refAct.parseServices(arrayData);
                            ArrayList list = DatabaseHelper.jsonArrayToMaps(arrayData);
                            if (list.size() > 0) {
                                // The total comes from the first element's total_refund string. A
                                // missing value makes requireNonNull throw and a non-numeric one
                                // makes parseDouble throw, both caught below as -2. Example:
                                // "150.5" gives 150.5.
                                Object value = ((HashMap) list.get(0)).get("total_refund");
                                Objects.requireNonNull(value);
                                refAct.totalRefund = Double.parseDouble(((String) value));
                            } else {
                                // An empty result array sets the total to 0.0.
                                refAct.totalRefund = 0.0;
                            }
                            // Success also needs at least one parsed service, so an empty list
                            // gives -2 even when the reply had no error.
                            boolFlag_ref = refAct.services.size() > 0 ? "0" : "-2";
                        } catch (Exception e5) {
                            boolFlag_ref = "-2";
                            e5.printStackTrace();
                        }
                    } else if (refResp.has("error")) {
                        boolFlag_ref = "-2";
                        try {
                            // If error is not an object, the status keeps the -2 set above.
                            JSONObject err = refResp.getJSONObject("error");
                            if (err.has("message") && err.has("code")) {
                                boolFlag_ref = err.optString("code");
                                message = err.optString("message");
                            } else {
                                boolFlag_ref = "-2";
                            }
                        } catch (JSONException jsonException1) {
                            jsonException1.printStackTrace();
                        }
                    } else {
                        boolFlag_ref = "-2";
                    }
                } else {
                    message = refAct.getString(R.string.server_error);
                    boolFlag_ref = "-1";
                }

                // Failures other than 1001 are toasted; 1001 gets the rejection dialog in
                // onPostExecute instead.
                if (!boolFlag_ref.equals("0") && !boolFlag_ref.equals("1001")) {
                    publishProgress(new String[]{message});
                }
                return boolFlag_ref;
            }
            default: {
                Void[] voids5 = (Void[]) os;
                RestructuringActivity resAct = (RestructuringActivity) target;
                String firstStage = StringUtils.concat(resAct.getString(R.string.server), "lk/api2/check_restructuring?format=json");
                message = (String) resAct.getString(R.string.data_error);
                SharedPreferences sp5 = resAct.getSharedPreferences("mysettings", 0);
                // The token is keyed by the selected account and is empty when none is stored;
                // provider_id below comes from the activity's emptyText field.
                String accToken = sp5.getString(resAct.selectedAccount, "");
                HashMap m5 = StringUtils.hashMapOf("url", firstStage, "method", "POST");
                m5.put("token", accToken);
                m5.put("provider_id", resAct.emptyText);
                if (AppUtils.isPlayServicesAvailable(resAct)) {
                    m5.put("version", String.valueOf(233));
                } else {
                    m5.put("hversion", String.valueOf(233));
                }
                JSONObject resJson5 = null;
                try {
                    resJson5 = ApiClient.request(m5, null);
                } catch (JSONException | IOException e6) {
                    message = e6.toString();
                    e6.printStackTrace();
                }

                String flag5;
                if (resJson5 != null) {
                    // As in kind 4, result is checked before error.
                    if (resJson5.has("result")) {
                        try {
                            JSONArray lst5 = resJson5.getJSONArray("result");
                            // accountList is replaced from the background thread and becomes the
                            // serviceArray extra on success; an empty list gives -2.
                            resAct.accountList = resAct.buildServiceList(lst5);
                            flag5 = resAct.accountList.size() > 0 ? "0" : "-2";
                        } catch (Exception e7) {
                            e7.printStackTrace();
                            flag5 = "-2";
                        }
                    } else if (resJson5.has("error")) {
                        flag5 = "-2";
                        try {
                            JSONObject e5 = resJson5.getJSONObject("error");
                            if (e5.has("message") && e5.has("code")) {
                                flag5 = e5.optString("code");
                                message = e5.optString("message");
                            } else {
                                flag5 = "-2";
                            }
                        } catch (JSONException jl5) {
                            jl5.printStackTrace();
                        }
                    } else {
                        flag5 = "-2";
                    }
                } else {
                    // No reply gives -1 with the server-error text.
                    flag5 = "-1";
                    message = resAct.getString(R.string.server_error);
                }

                if (!flag5.equals("0") && !flag5.equals("1001")) {
                    publishProgress(new String[]{message});
                }
                return flag5;
            }
        }
    }

    /**
     * Runs on the UI thread with the status from doInBackground. Every branch but kind 0 first
     * dismisses and cancels the progress dialog, then acts on the status; failures already toasted
     * need nothing more here.
     */
    @Override
    public final void onPostExecute(Object output) {
        switch (kind) {
            case 0: {
                super.onPostExecute((Boolean) output);
                PaymentFragment task = (PaymentFragment) target;
                // onPreExecute opens no dialog for this kind, so the fragment's own loadingDialog
                // is the one closed here.
                if (task.loadingDialog.isShowing()) {
                    task.loadingDialog.dismiss();
                }
                task.loadingDialog.cancel();
                // PayActivity opens whatever the reply was, with the bonusInfo extra added only
                // when parsing succeeded.
                Intent intent = new Intent(task.activity, PayActivity.class);
                intent.putExtra("account", task.accountNo);
                BonusInfo info = (BonusInfo) result;
                if (info != null) {
                    intent.putExtra("bonusInfo", info);
                }
                intent.putExtra("payhubSettings", task.payhubSettings);
                task.startActivity(intent);
                return;
            }
            case 1: {
                String status = (String) output;
                super.onPostExecute(status);
                BonusTransferActivity activity = (BonusTransferActivity) target;
                // bonusHelper holds the dialog set in onPreExecute for this kind.
                if (activity.bonusHelper.isShowing()) {
                    activity.bonusHelper.dismiss();
                }
                activity.bonusHelper.cancel();
                // Only status 0 shows the transfer form; 1001 and failures just close the dialog.
                if (status.equals("0")) {
                    // amount receives message, which doInBackground set to the checked account
                    // number.
                    activity.amount = (String) message;
                    String provider;
                    provider = (String) result;
                    activity.accountName = provider;
                    activity.addressToView.setText(provider);
                    // The account name is shown, the check button is hidden and the transfer form
                    // appears.
                    activity.addressToView.setVisibility(View.VISIBLE);
                    activity.applyButton.setVisibility(View.GONE);
                    activity.transferLayout.setVisibility(View.VISIBLE);
                    BonusTransferActivity.updateButtons(activity);
                }
                return;
            }
            case 2: {
                String status = (String) output;
                AddCountvalDialog dialog = (AddCountvalDialog) target;
                super.onPostExecute(status);
                // result still holds the dialog from onPreExecute, since doInBackground leaves it
                // untouched for this kind.
                if (((DelayedProgressDialog) result).isShowing()) {
                    ((DelayedProgressDialog) result).dismiss();
                }
                ((DelayedProgressDialog) result).cancel();
                // Success shows a confirmation dialog that back press and outside taps cannot
                // cancel; its OK button is handled by ClickHandler with mode 5 and this task.
                if (status.equals("0")) {
                    View view = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.dialog_icon_text, null);
                    ((TextView) view.findViewById(R.id.textView1)).setText(dialog.getString(R.string.countval_accept));
                    ((TextView) view.findViewById(R.id.textView2)).setText(dialog.getString(R.string.countval_accept_more));
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialog.getActivity());
                    builder.setPositiveButton(dialog.getString(R.string.ok), new ClickHandler(5, this));
                    builder.setCancelable(false);
                    builder.setView(view);
                    builder.create();
                    builder.show();
                }
                return;
            }
            case 3: {
                String status = (String) output;
                FindAccountActivity accountActivity = (FindAccountActivity) target;
                super.onPostExecute(status);
                if (((DelayedProgressDialog) result).isShowing()) {
                    ((DelayedProgressDialog) result).dismiss();
                }
                ((DelayedProgressDialog) result).cancel();
                // Both 0 and 1001 open the same dialog: 0 keeps the processed title, 1001 switches
                // to the rejected title and exclamation icon. The body shows message either way,
                // and other statuses were already toasted.
                if (status.equals("0") || status.equals("1001")) {
                    View view = LayoutInflater.from(accountActivity).inflate(R.layout.dialog_icon_text, null);
                    TextView title = (TextView) view.findViewById(R.id.textView1);
                    title.setText(accountActivity.getString(R.string.request_processed));
                    if (!status.equals("0")) {
                        title.setText(accountActivity.getString(R.string.request_rejected));
                        ImageView img = (ImageView) view.findViewById(R.id.imageViewIcon1);
                        img.setImageResource(R.drawable.ic_exclamation);
                    }
                    TextView text = (TextView) view.findViewById(R.id.textView2);
                    text.setText((String) message);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(accountActivity);
                    builder.setPositiveButton(accountActivity.getString(R.string.ok), new ClickHandler(8, this));
                    builder.setCancelable(false);
                    builder.setView(view);
                    builder.create();
                    builder.show();
                    return;
                }
                return;
            }
            case 4: {
                String status = (String) output;
                RefundActivity refundAct = (RefundActivity) target;
                super.onPostExecute(status);
                if (((DelayedProgressDialog) result).isShowing()) {
                    ((DelayedProgressDialog) result).dismiss();
                }
                ((DelayedProgressDialog) result).cancel();
                // On success the refund form receives the account, parsed services, total and
                // several activity fields under fixed extra keys.
                if (status.equals("0")) {
                    Intent refundIntent4 = new Intent(refundAct, RefundFormActivity.class);
                    refundIntent4.putExtra("account", refundAct.selectedAccount);
                    refundIntent4.putExtra("serviceArray", refundAct.services);
                    refundIntent4.putExtra("totalRefund", refundAct.totalRefund);
                    refundIntent4.putExtra("phone", refundAct.selectedPerson);
                    refundIntent4.putExtra("email", refundAct.selectedProvider);
                    refundIntent4.putExtra("provider", refundAct.emailText);
                    refundIntent4.putExtra("person", refundAct.email);
                    refundIntent4.putExtra("theme", refundAct.title);
                    refundAct.startActivity(refundIntent4);
                } else if (status.equals("1001")) {
                    View view4 = LayoutInflater.from(refundAct).inflate(R.layout.dialog_icon_text, null);
                    TextView tRejected4 = (TextView) view4.findViewById(R.id.textView1);
                    tRejected4.setText(refundAct.getString(R.string.request_rejected));
                    ImageView icRej4 = (ImageView) view4.findViewById(R.id.imageViewIcon1);
                    icRej4.setImageResource(R.drawable.ic_exclamation);
                    TextView desc4 = (TextView) view4.findViewById(R.id.textView2);
                    desc4.setText((String) message);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(refundAct);
                    builder.setPositiveButton(refundAct.getString(R.string.ok), new DialogDismissListener(7));
                    builder.setCancelable(false);
                    builder.setView(view4);
                    builder.create();
                    builder.show();
                }
                return;
            }
            default: {
                String status = (String) output;
                RestructuringActivity resAct = (RestructuringActivity) target;
                super.onPostExecute(status);
                if (((DelayedProgressDialog) result).isShowing()) {
                    ((DelayedProgressDialog) result).dismiss();
                }
                ((DelayedProgressDialog) result).cancel();
                // On success the restructuring form receives the account, the service list and
                // several activity fields under the same extra keys the refund form uses.
                if (status.equals("0")) {
                    Intent resIntent = new Intent(resAct, RestructuringFormActivity.class);
                    resIntent.putExtra("account", resAct.selectedAccount);
                    resIntent.putExtra("serviceArray", resAct.accountList);
                    resIntent.putExtra("phone", resAct.titleText);
                    resIntent.putExtra("email", resAct.rootLayout);
                    resIntent.putExtra("provider", resAct.emptyText3);
                    resIntent.putExtra("person", resAct.emptyText2);
                    resIntent.putExtra("theme", resAct.theme);
                    resAct.startActivity(resIntent);
                } else if (status.equals("1001")) {
                    View resView = LayoutInflater.from(resAct).inflate(R.layout.dialog_icon_text, null);
                    TextView resRej = (TextView) resView.findViewById(R.id.textView1);
                    resRej.setText(resAct.getString(R.string.request_rejected));
                    ImageView resIcon = (ImageView) resView.findViewById(R.id.imageViewIcon1);
                    resIcon.setImageResource(R.drawable.ic_exclamation);
                    TextView resMsg = (TextView) resView.findViewById(R.id.textView2);
                    resMsg.setText((String) message);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(resAct);
                    builder.setPositiveButton(resAct.getString(R.string.ok), new DialogDismissListener(8));
                    builder.setCancelable(false);
                    builder.setView(resView);
                    builder.create();
                    builder.show();
                }
            }
        }
    }

    /**
     * Runs on the UI thread before the request. Kind 0 shows nothing, kind 1 keeps the delayed
     * dialog in the activity's bonusHelper, and every other kind keeps it in result for
     * onPostExecute to close.
     */
    @Override
    public final void onPreExecute() {
        switch (kind) {
            case 0: {
                super.onPreExecute();
                return;
            }
            case 1: {
                super.onPreExecute();
                BonusTransferActivity activity = (BonusTransferActivity) target;
                activity.bonusHelper = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
                return;
            }
            case 2: {
                super.onPreExecute();
                AddCountvalDialog dialog = (AddCountvalDialog) target;
                result = DelayedProgressDialog.showDelayed(dialog.getActivity(), dialog.getString(R.string.loading));
                return;
            }
            case 3: {
                super.onPreExecute();
                FindAccountActivity activity = (FindAccountActivity) target;
                result = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
                return;
            }
            case 4: {
                super.onPreExecute();
                RefundActivity activity = (RefundActivity) target;
                result = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string.loading));
                return;
            }
            default: {
                super.onPreExecute();
                RestructuringActivity restructuringActivity = (RestructuringActivity) target;
                result = DelayedProgressDialog.showDelayed(restructuringActivity, restructuringActivity.getString(R.string.loading));
                return;
            }
        }
    }

    /**
     * Shows a long toast on the UI thread for each status published by doInBackground. Kinds 1 and
     * 3 show the string passed in the array, while the rest show the message field, set before
     * publishing.
     */
    @Override
    public final void onProgressUpdate(Object[] params) {
        switch (kind) {
            case 0: {
                super.onProgressUpdate((String[]) params);
                Toast.makeText(((PaymentFragment) target).activity, (String) message, Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                String[] array = (String[]) params;
                super.onProgressUpdate(array);
                Toast.makeText(((BonusTransferActivity) target).getApplicationContext(), array[0], Toast.LENGTH_LONG).show();
                return;
            }
            case 2: {
                super.onProgressUpdate((Integer[]) params);
                Toast.makeText(((AddCountvalDialog) target).getActivity(), (String) message, Toast.LENGTH_LONG).show();
                return;
            }
            case 3: {
                String[] array = (String[]) params;
                super.onProgressUpdate(array);
                Toast.makeText(((FindAccountActivity) target).getApplicationContext(), array[0], Toast.LENGTH_LONG).show();
                return;
            }
            case 4: {
                super.onProgressUpdate((String[]) params);
                Toast.makeText(((RefundActivity) target).getApplicationContext(), (String) message, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                super.onProgressUpdate((String[]) params);
                Toast.makeText(((RestructuringActivity) target).getApplicationContext(), (String) message, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
