/*
 * Runs one of eight server or database operations off the main thread for a screen object passed
 * as target. kind chooses both the operation and the class that target is cast to in every
 * callback, so a mismatched pair fails with ClassCastException. The callbacks run in AsyncTask
 * order: onPreExecute shows a progress dialog or refresh spinner; doInBackground calls the API
 * through ApiClient and syncs the local database through the target's dbHelper; onProgressUpdate
 * toasts an error; onPostExecute closes the progress UI and then navigates or shows a result
 * dialog. Error text reaches the toast either as the published String or through a field on the
 * target written just before publishProgress.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import androidx.appcompat.app.AlertDialog;
import util.StringUtils;
import format.FormatUtils;
import androidx.core.content.ContextCompat;
import api.ApiClient;

/**
 * Runs one of several background requests; {@code kind} selects the request and the type of {@code target}.
 */
public final class AccountTask extends AsyncTask<Void, Object, Object> {
    /**
     * Selects the branch in every callback: 0 checks the payment token, 1 adds an agent account, 2
     * and 3 log in, 4 and 5 act on the bonus program, 6 refreshes the account, and any other value
     * looks up a login.
     */
    public final int kind;
    /**
     * The screen the task reads its inputs from and writes its results into. Its runtime class
     * must be the one the current kind casts to.
     */
    public final Object target;

    public AccountTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Void[] voidArray) {
        final int kind = this.kind;
        // resultCode starts at "-1" and is read only by the default branch. message starts at
        // "-2", which survives when a JSON reply has neither a usable error object nor a code, so
        // callers then see a non-zero result.
        String resultCode = "-1", message = "-2", lastPhone;
        PaymentFragment paymentFragment;
        AgentAddAccountActivity agentAddAccountActivity;
        AuthActivity authActivity;
        AuthFragment authFragment;
        String lastPhone1;
        BonusAboutActivity bonusAboutActivity;
        String message1;
        String message2;
        BonusFinesActivity bonusFinesActivity;
        MyAccountFragment myAccountFragment;
        ProblemActivity problemActivity;
        final Object target = this.target;

        switch (kind) {
            case 0:
                voidArray = (Void[]) voidArray;
                paymentFragment = (PaymentFragment) target;
                // Blocking call made on this worker thread. The returned settings stay on the
                // fragment, and the enabled flag becomes the task result.
                SettingsHolder modelToken = PaymentFragment.fetchPaymentToken(paymentFragment.activity, paymentFragment.accountNo);
                paymentFragment.payhubSettings = modelToken.settings;
                Boolean enabled = modelToken.enabled;
                // When the check fails, its label is toasted through onProgressUpdate case 0.
                // onPostExecute then closes the loading dialog instead of starting ActionTask.
                if (!enabled) {
                    String label = modelToken.label;
                    publishProgress(new String[]{label});
                }
                return enabled;

            case 1:
                voidArray = (Void[]) voidArray;

                agentAddAccountActivity = (AgentAddAccountActivity) target;
                // Default toast text for a reply that carries no message. It is replaced by the
                // exception text, the server message or the server-error text below.
                lastPhone = agentAddAccountActivity.getString(R.string.data_error);

                JSONObject JObject = null;

                // Parameters are the endpoint URL built from the server string resource, the POST
                // method, the token stored in mysettings under selectedProvider (empty if none),
                // the agent name and code, and a version number.
                LinkedHashMap<String, String> mapParams = FormatUtils.linkedMapOf("url", StringUtils.concat(agentAddAccountActivity.getString(R.string.server),"lk/api_agent/add_reference?format=json"), "method", "POST");
                String token = agentAddAccountActivity.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(agentAddAccountActivity.selectedProvider, "");
                mapParams.put("token", token);
                mapParams.put("provider_account", agentAddAccountActivity.agentName);
                mapParams.put("provider", agentAddAccountActivity.agentCode);

                int version = 233;

                mapParams.put("version", String.valueOf(version));
                try {
                    // A bad reply or a network failure throws here and leaves JObject null. The
                    // null branch below then overwrites the stored exception text with the
                    // server-error string and sets code "-1".
                    JObject = ApiClient.request(mapParams, null);
                } catch (JSONException e) {
                    lastPhone = e.toString();
                    e.printStackTrace();
                } catch (IOException e2) {
                    lastPhone = e2.toString();
                    e2.printStackTrace();
                }
                if (JObject != null) {
                    // An error object counts only when it has both code and message; otherwise
                    // message keeps "-2" and the data-error text is toasted. A reply without an
                    // error takes its top-level code, so {"code":"0"} yields "0" and keeps the
                    // default text.
                    if (JObject.has("error")) {
                        try {
                            JSONObject JError = JObject.getJSONObject("error");
                            if (JError.has("message") && JError.has("code")) {
                                message = JError.optString("code");
                                lastPhone = JError.optString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (JObject.has("code")) {
                        message = JObject.optString("code");
                        if (JObject.has("message")) {
                            lastPhone = JObject.optString("message");
                        }
                    }
                } else {
                    lastPhone = agentAddAccountActivity.getString(R.string.server_error);
                    message = "-1";
                }
                // Any code other than "0" is toasted. On "0" the agent accounts are re-synced
                // before onPostExecute opens MainActivity.
                if (!message.equals("0")) {
                    publishProgress(new String[]{lastPhone});
                } else {
                    // Element 0 of the sync result is its status code. The agent update time is
                    // stamped only when it is "0", but the task result stays "0" even if this sync
                    // reports a failure.
                    String code = agentAddAccountActivity.dbHelper.syncAgentAccount(agentAddAccountActivity.database, token, agentAddAccountActivity.selectedProvider, Boolean.FALSE, 0).get(0);
                    if (code.equals("0")) {
                        agentAddAccountActivity.database.execSQL("update account set update_time_agent=datetime('now','localtime') where account_no=?", new Object[]{agentAddAccountActivity.selectedProvider});
                    }
                }
                return message;

            case 2:
                voidArray = (Void[]) voidArray;

                // If hashing throws, the empty string is sent as the hash, and the server reply
                // decides the outcome.
                String passMD5 = "";
                authActivity = (AuthActivity) target;

                try {
                    // The value held in lastLogin is hashed and sent as hash, alongside
                    // savedAccount as account.
                    passMD5 = DatabaseHelper.md5(authActivity.lastLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // lastPhone is the text onProgressUpdate case 2 toasts. It is cleared before the
                // request and filled before each publishProgress, because the toast reads it later
                // on the main thread.
                authActivity.lastPhone = "";

                Document doc = null;
                HashMap<String, String> mapParamsC = StringUtils.hashMapOf("url", StringUtils.concat(authActivity.getString(R.string.server), "lk/api2/token?format=xml"), "method", "POST");
                mapParamsC.put("account", authActivity.savedAccount);
                mapParamsC.put("hash", passMD5);

                String fullToken = null;
                // In the XML reply, a token element means success. Without one, a message element
                // supplies the error text. A null document or any exception gives the VPN error
                // text when ApiClient reports an active VPN, and the server-error text otherwise.
                try {doc = ApiClient.requestXml(mapParamsC, null);
                        if (doc != null) {
                            doc.getDocumentElement().normalize();
                            if (doc.getElementsByTagName("token").getLength() > 0) {
                                Element element = (Element) doc.getElementsByTagName("token").item(0);
                                fullToken = element.getTextContent();
                            }
                            if (fullToken == null && doc.getElementsByTagName("message").getLength() > 0) {
                                Element element = (Element) doc.getElementsByTagName("message").item(0);
                                authActivity.lastPhone = element.getTextContent();
                            }
                        } else {
                            if (ApiClient.isVpnActive()) {
                                authActivity.lastPhone = authActivity.getString(R.string.vpnerror);
                            } else {
                                authActivity.lastPhone = authActivity.getString(R.string.server_error);
                            }
                        }
                    } catch (Exception e) {
                    if (ApiClient.isVpnActive()) {
                        authActivity.lastPhone = authActivity.getString(R.string.vpnerror);
                    } else {
                        authActivity.lastPhone = authActivity.getString(R.string.server_error);
                    }
                }
                // The published Integer carries no data; it only triggers the toast of lastPhone.
                if (fullToken == null) {
                    publishProgress(new Integer[]{1});
                } else {
                    int flagRegisterToken = 0;
                    // syncAccount returns a list read by position: 0 is the status code, 1 a
                    // message, 2 the account number the token belongs to.
                    ArrayList<String> tokenResult = authActivity.dbHelper.syncAccount(authActivity.database, fullToken, authActivity.savedAccount, flagRegisterToken);
                    lastPhone1 = tokenResult.get(0);
                    // Both "0" and "-3" count as success. The account number from the sync
                    // replaces the typed one before the token is saved under it in settings.
                    if (lastPhone1.equals("0") || lastPhone1.equals("-3")) {
                        authActivity.savedAccount = tokenResult.get(2);

                        SharedPreferences.Editor editor = authActivity.settings.edit();
                        editor.putString(authActivity.savedAccount, fullToken);
                        editor.apply();

                        Intent intent = null;

                        // Mode 1 continues to PinActivity and passes the mode on; mode 2 opens
                        // MainActivity for the account.
                        if (authActivity.mode == 1) {
                            intent = new Intent(authActivity, PinActivity.class);
                            intent.putExtra("mode", authActivity.mode);
                        } else if (authActivity.mode == 2) {
                            intent = new Intent(authActivity, MainActivity.class);
                            intent.putExtra("account", authActivity.savedAccount);
                        }
                        authActivity.startActivity(intent);

                    } else if (lastPhone1.equals("-1")) {
                        authActivity.lastPhone = authActivity.getString(R.string.server_error);
                        publishProgress(new Integer[]{1});
                    } else if (lastPhone1.equals("-2")) {
                        authActivity.lastPhone = authActivity.getString(R.string.data_error);
                        publishProgress(new Integer[]{1});
                    } else {
                        String msgToastM = tokenResult.get(1);
                        authActivity.lastPhone = msgToastM;
                        publishProgress(new Integer[]{1});
                    }
                }
                // Navigation has already happened above, so onPostExecute for this kind only
                // finishes the login and closes the dialog.
                return null;

            case 3:
                voidArray = (Void[]) voidArray;

                String passMD5f = "";
                authFragment = (AuthFragment) target;
                try {
                    // Same token request as kind 2, but it hashes enteredPassword for login,
                    // writes errors to pendingValue, and returns a Boolean for onPostExecute.
                    passMD5f = DatabaseHelper.md5(authFragment.enteredPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authFragment.pendingValue = "";

                HashMap<String, String> mapParams1 = StringUtils.hashMapOf("url", StringUtils.concat(authFragment.getString(R.string.server), "lk/api2/token?format=xml"), "method", "POST");
                mapParams1.put("account", authFragment.login);
                mapParams1.put("hash", passMD5f);
                Document doc1 = null;
                // fullToken was declared in case 2 and must be assigned here, because a variable
                // declared in one switch case is in scope but not initialised in the others.
                fullToken = null;
                try {
                    doc1 = ApiClient.requestXml(mapParams1, null);
                    if (doc1 != null) {
                        doc1.getDocumentElement().normalize();
                        if (doc1.getElementsByTagName("token").getLength()>0) {
                            Element element = (Element) doc1.getElementsByTagName("token").item(0);
                            fullToken = element.getTextContent();
                        }
                        if (fullToken == null && doc1.getElementsByTagName("message").getLength()>0) {
                            Element element = (Element) doc1.getElementsByTagName("message").item(0);
                            authFragment.pendingValue = element.getTextContent();
                        }
                    } else {
                        // Unlike kind 2, a null reply or an exception gives the server-error text
                        // without a VPN check.
                        authFragment.pendingValue = authFragment.getString(R.string.server_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    authFragment.pendingValue = authFragment.getString(R.string.server_error);
                }
                if (fullToken == null) {
                    publishProgress(new Integer[]{1});
                    // false makes onPostExecute only close the dialog, because the toast of
                    // pendingValue has already been queued.
                    return false;
                } else {
                    int flagRegisterToken = 0;
                    // The sync is passed authFragment.account, not the login sent to the server.
                    // On success, the account is overwritten with the number at position 2 of the
                    // result.
                    ArrayList<String> tokenResult = authFragment.dbHelper.syncAccount(authFragment.database, fullToken, authFragment.account, flagRegisterToken);
                    lastPhone1 = tokenResult.get(0);
                    if (lastPhone1.equals("0") || lastPhone1.equals("-3")) {
                        authFragment.account = tokenResult.get(2);

                        SharedPreferences.Editor editor = authFragment.prefs.edit();
                        editor.putString(authFragment.account, fullToken);
                        editor.apply();
                        // true lets onPostExecute finish the login and navigate to nav. Each false
                        // path below has already toasted pendingValue.
                        return true;
                    } else if (lastPhone1.equals("-1")) {
                        authFragment.pendingValue = authFragment.getString(R.string.server_error);
                        publishProgress(new Integer[]{1});
                        return false;
                    } else if (lastPhone1.equals("-2")) {
                        authFragment.pendingValue = authFragment.getString(R.string.data_error);
                        publishProgress(new Integer[]{1});
                        return false;
                    } else {
                        String msgToastM = tokenResult.get(1);
                        authFragment.pendingValue = msgToastM;
                        publishProgress(new Integer[]{1});
                        return false;
                    }
                }

            case 4:
                voidArray = (Void[]) voidArray;
                bonusAboutActivity = (BonusAboutActivity) target;
                // cachedText starts as the data-error text. It is overwritten by the exception
                // text, the server message or the server-error text, and it is toasted when the
                // code is not "0".
                bonusAboutActivity.cachedText = bonusAboutActivity.getString(R.string.data_error);

                JSONObject JObject1 = null;

                LinkedHashMap<String, String> mapTokenParams = FormatUtils.linkedMapOf("url", StringUtils.concat(bonusAboutActivity.getString(R.string.server), "lk/api2/join_bonus_program?format=json"), "method", "POST");
                // accountSetting is sent as the token here and is passed to syncAccount as the
                // token after success.
                mapTokenParams.put("token", bonusAboutActivity.accountSetting);
                int version1 = 233;

                mapTokenParams.put("version", String.valueOf(version1));
                try {
                    JObject1 = ApiClient.request(mapTokenParams, null);
                } catch (JSONException e) {
                    bonusAboutActivity.cachedText = e.toString();
                    e.printStackTrace();
                } catch (IOException e2) {
                    bonusAboutActivity.cachedText = e2.toString();
                    e2.printStackTrace();
                }
                // Same reply parsing as kind 1: an error object needs both code and message,
                // otherwise the top-level code is used, and a null reply forces "-1".
                if (JObject1 != null) {
                    if (JObject1.has("error")) {
                        try {
                            JSONObject JError1 = JObject1.getJSONObject("error");
                            if (JError1.has("message") && JError1.has("code")) {
                                message = JError1.optString("code");
                                message1 = JError1.optString("message");
                                bonusAboutActivity.cachedText = message1;
                            }
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                    } else if (JObject1.has("code")) {
                        message = JObject1.optString("code");
                        if (JObject1.has("message")) {
                            message2 = JObject1.optString("message");
                            bonusAboutActivity.cachedText = message2;
                        }
                    }
                } else {
                    bonusAboutActivity.cachedText = bonusAboutActivity.getString(R.string.server_error);
                    message = "-1";
                }
                // On "0" the account is re-synced and the sync's own result is ignored;
                // onPostExecute then shows the congratulations dialog. Other codes are toasted.
                if (message.equals("0")) {
                    bonusAboutActivity.dbHelper.syncAccount(bonusAboutActivity.database, bonusAboutActivity.accountSetting, bonusAboutActivity.account, 0);
                } else {
                    publishProgress(new String[]{bonusAboutActivity.cachedText});
                }
                return message;

            case 5:
                voidArray = (Void[]) voidArray;
                bonusFinesActivity = (BonusFinesActivity) target;
                // unusedLabel holds the message toasted on failure, and it is also shown in the
                // rejection dialog for code "1001".
                bonusFinesActivity.unusedLabel = bonusFinesActivity.getString(R.string.data_error);

                JSONObject JObject2 = null;

                LinkedHashMap<String, String> mapAccountParams = FormatUtils.linkedMapOf("url", StringUtils.concat(bonusFinesActivity.getString(R.string.server), "lk/api2/spend_bonus?format=json"), "method", "POST");
                mapAccountParams.put("token", bonusFinesActivity.sharedSetting);
                // amount is unusedLimit multiplied by exchangeRate, and summ is unusedLimit
                // itself. With unusedLimit 100 and exchangeRate 2, amount carries 200 and summ
                // carries 100.
                mapAccountParams.put("amount", String.valueOf(bonusFinesActivity.unusedLimit * bonusFinesActivity.exchangeRate));
                mapAccountParams.put("summ", String.valueOf(bonusFinesActivity.unusedLimit));
                int version2 = 233;

                mapAccountParams.put("version", String.valueOf(version2));
                try {
                    JObject2 = ApiClient.request(mapAccountParams, null);
                } catch (JSONException e) {
                    bonusFinesActivity.unusedLabel = e.toString();
                    e.printStackTrace();
                } catch (IOException e2) {
                    bonusFinesActivity.unusedLabel = e2.toString();
                    e2.printStackTrace();
                }
                // Same parsing as kinds 1 and 4: a null reply sets "-1" with the server-error
                // text, and an error object lacking code or message leaves "-2".
                if (JObject2 != null) {
                    if (JObject2.has("error")) {
                        try {
                            JSONObject JError2 = JObject2.getJSONObject("error");
                            if (JError2.has("message") && JError2.has("code")) {
                                message = JError2.optString("code");
                                lastPhone = JError2.optString("message");
                                bonusFinesActivity.unusedLabel = lastPhone;
                            }
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                    } else if (JObject2.has("code")) {
                        message = JObject2.optString("code");
                        if (JObject2.has("message")) {
                            bonusFinesActivity.unusedLabel = JObject2.optString("message");
                        }
                    }
                } else {
                    bonusFinesActivity.unusedLabel = bonusFinesActivity.getString(R.string.server_error);
                    message = "-1";
                }
                // Both "0" and "1001" re-sync the account and skip the toast, because
                // onPostExecute shows a dialog for each: a receipt for "0" and a rejection
                // carrying unusedLabel for "1001".
                if (message.equals("0") || message.equals("1001")) {
                    bonusFinesActivity.dbHelper.syncAccount(bonusFinesActivity.database, bonusFinesActivity.sharedSetting, bonusFinesActivity.account, 0);
                } else {
                    publishProgress(new String[]{bonusFinesActivity.unusedLabel});
                }
                return message;

            case 6:
                voidArray = (Void[]) voidArray;

                myAccountFragment = (MyAccountFragment) target;
                // A task cancelled before this point skips the sync. After cancel, AsyncTask hands
                // the result to onCancelled rather than onPostExecute.
                if (isCancelled())
                    return 0;
                // accountLabel is the toast text read by onProgressUpdate case 6, so it is set
                // before each publishProgress below.
                myAccountFragment.accountLabel = "";
                // flagRegisterToken is 0, so it is both the flag passed to syncAccount and the
                // index of the status code read from the result.
                int flagRegisterToken = 0;
                ArrayList<String> resultCodeMsg = myAccountFragment.dbHelper.syncAccount(myAccountFragment.db, myAccountFragment.accountToken, myAccountFragment.accountNo, flagRegisterToken);

                // Result codes for onPostExecute: 1 refreshes the data, 2 reopens the myaccount
                // screen, 3 restarts MainActivity, 4 shows the outdated-version dialog, and 0 runs
                // only the common steps after a toast.
                if (resultCodeMsg.get(flagRegisterToken).equals("0")) {
                    return 1;
                }

                // Maps the sync status onto those codes. For example, "6" refreshes the token and
                // returns 2, while "-2" toasts the message at position 1 and returns 0.
                switch (resultCodeMsg.get(flagRegisterToken)) {
                    case "-1":
                        myAccountFragment.accountLabel = myAccountFragment.getString(R.string.server_error);
                        publishProgress(new Integer[]{1});
                        break;

                    case "-2":
                        myAccountFragment.accountLabel = resultCodeMsg.get(1);
                        publishProgress(new Integer[]{1});
                        break;

                    case "14":
                        return 4;

                    // "18", "7", "16" and, below, "-3" all lead to the myaccount screen with no
                    // toast.
                    case "18":
                    case "7":
                    case "16":
                        return 2;

                    case "6":
                        // The refreshed token is written back to prefs under accountNo, so the
                        // next request for this account uses it.
                        myAccountFragment.accountToken = myAccountFragment.dbHelper.refreshToken(myAccountFragment.accountToken);
                        SharedPreferences.Editor editor = myAccountFragment.prefs.edit();
                        editor.putString(myAccountFragment.accountNo, myAccountFragment.accountToken);
                        editor.apply();
                        return 2;

                    case "5":
                        // Flags the account with 1 in the database and removes its stored token.
                        // commit writes synchronously, so the removal is on disk before this
                        // method returns.
                        myAccountFragment.dbHelper.setAccountFlag(myAccountFragment.db, myAccountFragment.accountNo, 1);

                        myAccountFragment.prefs.edit().remove(myAccountFragment.accountNo).commit();
                        return 3;

                    case "-3":
                        return 2;

                    // Any unlisted code shows the sync's message from position 1 and returns 0.
                    default:
                        myAccountFragment.accountLabel = resultCodeMsg.get(1);
                        publishProgress(new Integer[]{1});
                        break;
                }
                return 0;

            default:
                voidArray = (Void[]) voidArray;
                // Any kind outside 0 to 6 looks up the login for problemActivity.title. It reports
                // status through resultCode and the message through problemText.
                problemActivity = (ProblemActivity) target;
                problemActivity.problemText = problemActivity.getString(R.string.data_error);

                HashMap<String, String> mapParamsA = StringUtils.hashMapOf("url", StringUtils.concat(problemActivity.getString(R.string.server), "lk/api2/get_login"), "method", "POST");
                mapParamsA.put("account", problemActivity.title);
                Document doc2 = null;
                // login is cleared before the request; only a username element fills it again.
                problemActivity.login = "";

                try {
                    doc2 = ApiClient.requestXml(mapParamsA, null);
                    if (doc2 != null) {
                        doc2.getDocumentElement().normalize();
                        // A message element takes priority, and the code and message elements
                        // become the result and toast text. Otherwise a username element gives the
                        // login and code "0". A document with neither gives "-2" while problemText
                        // keeps the data-error text.
                        if (doc2.getElementsByTagName("message").getLength()>0) {
                            Element element = (Element) doc2.getElementsByTagName("code").item(0);
                            resultCode = element.getTextContent();
                            element = (Element) doc2.getElementsByTagName("message").item(0);
                            problemActivity.problemText = element.getTextContent();
                        } else if (doc2.getElementsByTagName("username").getLength()>0) {
                            Element element = (Element) doc2.getElementsByTagName("username").item(0);
                            problemActivity.login = element.getTextContent();
                            resultCode = "0";
                        } else {
                            resultCode = "-2";
                        }
                    } else {
                        // A null reply or an exception keeps resultCode at its "-1" default and
                        // sets the server-error text.
                        problemActivity.problemText = problemActivity.getString(R.string.server_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    problemActivity.problemText = problemActivity.getString(R.string.server_error);
                }
                // Every non-zero code toasts problemText. A "0" leaves onPostExecute to display
                // the login.
                if (!resultCode.equals("0")) {
                    publishProgress(new Integer[]{1});
                }
                return resultCode;
        }
    }

    @Override
    public void onCancelled() {
        int kind = this.kind;
        switch (kind) {
            case 6:
                super.onCancelled();
                return;

            default:
                super.onCancelled();
                return;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        final int kind = this.kind;
        AgentAddAccountActivity agentAddAccountActivity;
        BonusFinesActivity bonusFinesActivity;
        BonusAboutActivity bonusAboutActivity;
        AuthFragment authFragment;
        MyAccountFragment myAccountFragment;
        PaymentFragment paymentFragment;
        Boolean successToken;
        ProblemActivity problemActivity;
        AuthActivity authActivity;
        String resultCode;
        Integer aidlService;
        final Object target = this.target;
        switch (kind) {
            case 0:
                successToken = (Boolean) obj;
                paymentFragment = (PaymentFragment) target;

                super.onPostExecute(successToken);
                // A successful check starts ActionTask kind 0 with the same fragment and leaves
                // the loading dialog open; only a failed check closes it here.
                if(successToken) {
                    ActionTask requestTask = new ActionTask(0, paymentFragment);
                    requestTask.execute(new Void[0]);
                }
                else {
                    // dismiss runs only if the dialog is showing, then cancel runs regardless;
                    // each dialog below is closed the same way.
                    if(paymentFragment.loadingDialog.isShowing())
                        paymentFragment.loadingDialog.dismiss();
                    paymentFragment.loadingDialog.cancel();
                }
                return;

            case 1:
                resultCode = (String) obj;
                super.onPostExecute(resultCode);
                agentAddAccountActivity = (AgentAddAccountActivity) this.target;

                if (agentAddAccountActivity.providerAdapter.isShowing())
                    agentAddAccountActivity.providerAdapter.dismiss();
                agentAddAccountActivity.providerAdapter.cancel();

                // On "0" MainActivity opens for accountName, passing the launching intent's nav
                // extra, or agentpay when that extra is absent.
                if(resultCode.equals("0")) {
                    Intent mainActivity = new Intent(agentAddAccountActivity, MainActivity.class);
                    mainActivity.putExtra("account", agentAddAccountActivity.accountName);
                    mainActivity.putExtra("nav", agentAddAccountActivity.getIntent().getExtras().getString("nav", "agentpay"));
                    agentAddAccountActivity.startActivity(mainActivity);
                }
                return;
            case 2:
                // Kind 2 returned null, and its navigation already ran in doInBackground.
                super.onPostExecute((Void) obj);
                authActivity = (AuthActivity) this.target;
                // LoginHelper.onLoginFinished runs whether or not the login succeeded, and before
                // the dialog closes.
                LoginHelper.onLoginFinished(authActivity);
                if(authActivity.service.isShowing())
                    authActivity.service.dismiss();
                authActivity.service.cancel();
                return;

            case 3:
                successToken = (Boolean) obj;
                super.onPostExecute(successToken);
                authFragment = (AuthFragment) this.target;
                if(authFragment.sessionHelper.isShowing())
                    authFragment.sessionHelper.dismiss();
                authFragment.sessionHelper.cancel();

                // Only a successful login reports completion, toggles the soft keyboard and
                // switches MainActivity to the fragment's nav target. A failure has already been
                // toasted.
                if (successToken) {
                    LoginHelper.onLoginFinished(authFragment.getActivity());
                    InputMethodManager imm = (InputMethodManager) authFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    ((MainActivity) authFragment.getActivity()).navigateTo(authFragment.nav);
                }
                return;

            case 4:
                resultCode = (String) obj;
                super.onPostExecute(resultCode);
                bonusAboutActivity = (BonusAboutActivity) this.target;
                if (bonusAboutActivity.repository.isShowing())
                    bonusAboutActivity.repository.dismiss();
                bonusAboutActivity.repository.cancel();
                // Only "0" shows the dialog. Other codes were toasted in onProgressUpdate.
                if (resultCode.equals("0")) {
                    String btnText = bonusAboutActivity.getString(R.string.ok);
                    LayoutInflater inflater = LayoutInflater.from(bonusAboutActivity);
                    final View descriptionView = inflater.inflate(R.layout.dialog_icon_text, null);
                    ((TextView) descriptionView.findViewById(R.id.textView1)).setText(bonusAboutActivity.getString(R.string.congratulations));
                    ImageView imageViewIcon = descriptionView.findViewById(R.id.imageViewIcon1);
                    imageViewIcon.setImageResource(R.drawable.ic_wallet_giftcard);
                    int iconColor = ContextCompat.getColor(bonusAboutActivity, R.color.icon3);
                    // On API levels above 21 the icon background is tinted through a tint list; on
                    // 21 and below a SRC color filter is set on the current background drawable.
                    if (Build.VERSION.SDK_INT > 21) {
                        imageViewIcon.setBackgroundTintList(ColorStateList.valueOf(iconColor));
                    } else
                        imageViewIcon.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC));
                    ((TextView) descriptionView.findViewById(R.id.textView2)).setText(R.string.joined_program);
                    AlertDialog.Builder builder = new AlertDialog.Builder(bonusAboutActivity);

                    // setCancelable(false) blocks back and outside touches, so the positive button
                    // is the only way to close this dialog.
                    builder.setPositiveButton(btnText, new BannerApplication(1, this));
                    builder.setCancelable(false);
                    builder.setView(descriptionView);
                    builder.create();
                    builder.show();
                }
                return;

            case 5:
                resultCode = (String) obj;
                super.onPostExecute(resultCode);
                bonusFinesActivity = (BonusFinesActivity) this.target;
                if (bonusFinesActivity.repository.isShowing())
                    bonusFinesActivity.repository.dismiss();
                bonusFinesActivity.repository.cancel();

                if (resultCode.equals("0")) {
                    // Builds today's date without the time: the GregorianCalendar takes year,
                    // month and day only, which gives local midnight. It is then formatted as d
                    // MMM yyyy.
                    Calendar calendar = java.util.Calendar.getInstance();
                    calendar.setTime(new Date());
                    java.util.GregorianCalendar GC = new java.util.GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    Date date = GC.getTime();
                    String formatDate = AppUtils.formatDate(date, "d MMM yyyy");
                    int iconColor = ContextCompat.getColor(bonusFinesActivity, R.color.icon3);
                    String sumPay = StringUtils.appendWith(new StringBuilder(), bonusFinesActivity.unusedLimit, ",");
                    ArrayList<String> payDetails = new ArrayList<>();
                    // One detail line in semicolon-separated form: -1, the fines label, then
                    // unusedLimit, for example -1;<fines text>;100.
                    payDetails.add("-1;" + bonusFinesActivity.getString(R.string.fines) + ";" + bonusFinesActivity.unusedLimit);
                    String payTitle = bonusFinesActivity.getString(R.string.payment_accept);
                    final View nnkView = LayoutInflater.from(bonusFinesActivity).inflate(R.layout.dialog_payment, null);
                    // Fills the inflated payment layout with the date, the payment_accept title,
                    // the amount text and the detail line before it becomes the dialog view.
                    AppUtils.fillPaymentView(bonusFinesActivity, nnkView, formatDate, payTitle, "", null, sumPay, "00", payDetails, R.drawable.ic_wallet_giftcard, iconColor, "", "");
                    String btnText = bonusFinesActivity.getString(R.string.ok);
                    AlertDialog.Builder builder = new AlertDialog.Builder(bonusFinesActivity);
                    builder.setPositiveButton(btnText, new BonusFinesClickListener(this, 0));
                    builder.setView(nnkView);
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } else if (resultCode.equals("1001")) {
                    String btnText = bonusFinesActivity.getString(R.string.ok);
                    LayoutInflater inflater = LayoutInflater.from(bonusFinesActivity);
                    final View descriptionView = inflater.inflate(R.layout.dialog_icon_text, null);
                    ((TextView) descriptionView.findViewById(R.id.textView1)).setText(bonusFinesActivity.getString(R.string.request_rejected));
                    ((ImageView) descriptionView.findViewById(R.id.imageViewIcon1)).setImageResource(R.drawable.ic_exclamation);
                    ((TextView) descriptionView.findViewById(R.id.textView2)).setText(bonusFinesActivity.unusedLabel);
                    AlertDialog.Builder builder = new AlertDialog.Builder(bonusFinesActivity);
                    builder.setPositiveButton(btnText, new BonusFinesClickListener(this, 1));

                    builder.setCancelable(false);
                    builder.setView(descriptionView);
                    builder.create();
                    builder.show();
                }
                return;

            case 6:
                aidlService = (Integer) obj;
                myAccountFragment = (MyAccountFragment) this.target;

                super.onPostExecute(aidlService);
                // 1 refreshes the fragment and reloads MainActivity's accounts; 2 navigates to
                // myaccount; 3 starts a new MainActivity on myaccount; 4 records outdatedVer and
                // shows the outdated dialog.
                if (aidlService == 1) {
                    myAccountFragment.updateAccountData();
                    ((MainActivity) myAccountFragment.getActivity()).loadAccounts();
                } else if (aidlService == 2) {
                    ((MainActivity) myAccountFragment.getActivity()).navigateTo("myaccount");
                } else if (aidlService == 3) {
                    Intent mainActivity = new Intent(myAccountFragment.getActivity(), MainActivity.class);
                    mainActivity.putExtra("nav", "myaccount");
                    myAccountFragment.startActivity(mainActivity);
                } else if (aidlService == 4) {
                    SharedPreferences.Editor editor = myAccountFragment.prefs.edit();
                    editor.putInt("outdatedVer", 233);
                    editor.apply();
                    ((MainActivity) myAccountFragment.getActivity()).showOutdatedDialog();
                }
                // Whatever the code, the swipe spinner from onPreExecute stops and the chat tab's
                // visibility is recomputed from the database.
                myAccountFragment.swipeContainer.setRefreshing(false);
                MainActivity mainActivity = (MainActivity) myAccountFragment.getActivity();
                SQLiteDatabase sQLiteDatabase = myAccountFragment.db;
                // The chat tab is hidden unless some account belongs to an organisation with a chat account
                Cursor chatCursor = sQLiteDatabase.rawQuery("Select o.chat_account from account a inner join org o on a.org_id = o.org_id and o.chat_account!=''", null);
                // moveToNext is true when the query returns at least one row, so a single matching
                // account is enough to show the tab.
                mainActivity.chatVisibility = !chatCursor.moveToNext() ? View.GONE : View.VISIBLE;
                chatCursor.close();
                mainActivity = (MainActivity) myAccountFragment.getActivity();
                // The visibility is stored on MainActivity before being applied to the bottom
                // navigation's chat item.
                mainActivity.bottomNavigation.findViewById(R.id.nav_chat).setVisibility(mainActivity.chatVisibility);
                return;

            default:
                resultCode = (String) obj;
                super.onPostExecute(resultCode);
                problemActivity = (ProblemActivity) this.target;
                if (problemActivity.sender.isShowing())
                    problemActivity.sender.dismiss();
                problemActivity.sender.cancel();
                // Only a found login makes loginView visible, showing the your_login label
                // followed by the login.
                if (resultCode.equals("0")) {
                    problemActivity.loginView.setVisibility(View.VISIBLE);
                    problemActivity.loginView.setText(problemActivity.getString(R.string.your_login) + ": " + problemActivity.login);
                }
        }
    }

    @Override
    public final void onPreExecute() {
        final int kind = this.kind;
        AgentAddAccountActivity agentAddAccountActivity;
        BonusFinesActivity bonusFinesActivity;
        BonusAboutActivity bonusAboutActivity;
        AuthFragment authFragment;
        ProblemActivity problemActivity;
        final Object target = this.target;
        switch (kind) {
            case 0:
                super.onPreExecute();
                return;

            case 1:
                super.onPreExecute();
                agentAddAccountActivity = (AgentAddAccountActivity) target;
                // The dialog returned by showDelayed goes into providerAdapter, the field case 1
                // of onPostExecute closes.
                agentAddAccountActivity.providerAdapter = DelayedProgressDialog.showDelayed(agentAddAccountActivity, agentAddAccountActivity.getString(R.string.loading));
                return;

            case 2:
                super.onPreExecute();
                ((AuthActivity) target).service = DelayedProgressDialog.showDelayed((AuthActivity) target, ((AuthActivity) target).getString(R.string.loading));
                return;

            case 3:
                super.onPreExecute();
                authFragment=(AuthFragment) target;
                // The fragment's activity supplies the dialog context, and the dialog is stored in
                // sessionHelper.
                authFragment.sessionHelper = DelayedProgressDialog.showDelayed(authFragment.getActivity(), authFragment.getString(R.string.loading));
                return;

            case 4:
                super.onPreExecute();
                bonusAboutActivity = (BonusAboutActivity) target;
                bonusAboutActivity.repository = DelayedProgressDialog.showDelayed(bonusAboutActivity, bonusAboutActivity.getString(R.string.loading));
                return;

            case 5:
                super.onPreExecute();
                bonusFinesActivity = (BonusFinesActivity) target;
                bonusFinesActivity.repository = DelayedProgressDialog.showDelayed(bonusFinesActivity, bonusFinesActivity.getString(R.string.loading));
                return;

            // Kind 6 uses the swipe spinner instead of a dialog; onPostExecute stops it.
            case 6:
                super.onPreExecute();
                ((MyAccountFragment) target).swipeContainer.setRefreshing(true);
                return;

            default:
                super.onPreExecute();
                problemActivity = (ProblemActivity) target;
                problemActivity.sender = DelayedProgressDialog.showDelayed(problemActivity, problemActivity.getString(R.string.loading));
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objs) {
        final int kind = this.kind;
        AgentAddAccountActivity agentAddAccountActivity;
        BonusAboutActivity bonusAboutActivity;
        AuthFragment authFragment;
        final Object target = this.target;

        switch (kind) {

            case 0:
                objs = (String[]) objs;
                super.onProgressUpdate(objs);
                // Uses the fragment's activity field as the Toast context.
                Toast.makeText(((PaymentFragment) target).activity, ((String[]) objs)[0], Toast.LENGTH_LONG).show();
                return;

            case 1:
                objs = (String[]) objs;
                super.onProgressUpdate(objs);
                agentAddAccountActivity = (AgentAddAccountActivity) target;
                Toast.makeText(agentAddAccountActivity.getApplicationContext(), ((String[]) objs)[0], Toast.LENGTH_LONG).show();
                return;

            case 2:
                // The Integer carries nothing; lastPhone was set in doInBackground before
                // publishing.
                super.onProgressUpdate((Integer[]) objs);
                AuthActivity authActivity = (AuthActivity) target;
                Toast.makeText(authActivity.getApplicationContext(), authActivity.lastPhone, Toast.LENGTH_LONG).show();
                return;

            case 3:
                super.onProgressUpdate((Integer[]) objs);
                authFragment = (AuthFragment) target;
                Toast.makeText(authFragment.getActivity(), authFragment.pendingValue, Toast.LENGTH_LONG).show();
                return;

            case 4:
                objs = (String[]) objs;
                super.onProgressUpdate(objs);
                bonusAboutActivity = (BonusAboutActivity) target;
                Toast.makeText(bonusAboutActivity.getApplicationContext(), ((String[]) objs)[0], Toast.LENGTH_LONG).show();
                return;

            case 5:
                objs = (String[]) objs;
                super.onProgressUpdate(objs);
                BonusFinesActivity bonusFinesActivity = (BonusFinesActivity) target;
                Toast.makeText(bonusFinesActivity.getApplicationContext(), ((String[]) objs)[0], Toast.LENGTH_LONG).show();
                return;

            case 6:
                objs = (Integer[]) objs;
                MyAccountFragment myAccountFragment = (MyAccountFragment) (target);

                super.onProgressUpdate(objs);
                // Any exception from building or showing the toast is printed instead of being
                // thrown out of the update.
                try {
                    Toast.makeText(myAccountFragment.getActivity(), myAccountFragment.accountLabel, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            default:
                // problemText was set in the default branch of doInBackground before each publish.
                super.onProgressUpdate((Integer[]) objs);
                ProblemActivity problemActivity = (ProblemActivity) target;
                Toast.makeText(problemActivity.getApplicationContext(), problemActivity.problemText, Toast.LENGTH_LONG).show();
        }
    }
}
