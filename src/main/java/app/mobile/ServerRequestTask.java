/*
 * Runs one of the app's server calls off the main thread and drives the progress dialog, error
 * toasts and follow-up screens around it; the call is chosen by the integer taskType fixed at
 * construction. onPreExecute shows a delayed progress dialog. doInBackground then dispatches to a
 * do_ method, which reads the account's token from the "mysettings" preferences, posts a form map
 * through ApiClient.request (the chat branch fetches a chat key instead) and reduces the reply to
 * a status code. On failure a do_ method calls publishProgress and onProgressUpdate shows a toast,
 * while onPostExecute closes the dialog and reacts to the code. The fields result and extra carry
 * different things per taskType, so every switch branch must agree with its do_ method on what
 * they hold.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import androidx.core.content.ContextCompat;
import encoding.Encoders;
import format.FormatUtils;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import util.StringUtils;

/**
 * Raw AsyncTask, so params, progress values and the result are all Object. Each branch casts them
 * to the array or boxed type it expects, so the caller must pass arrays that match taskType, for
 * example Integer[] for type 0 and String[] for types 1, 2, 5 and 10; a mismatch throws
 * ClassCastException.
 */
public final class ServerRequestTask extends AsyncTask {

   /**
    * Assigned in every onPreExecute branch and closed in every onPostExecute branch; it stays null
    * until execute runs onPreExecute.
    */
   public DelayedProgressDialog progressDialog;
   /**
    * The screen that started the task, cast in each branch to the class its taskType expects. Type
    * 10 is built without one and overwrites it with params[0] in the background.
    */
   public Object owner;
   /**
    * Payload or message depending on taskType: BonusInfo (0), the parsed counter list (1), the
    * chat account (2), the receipt link (5), the error message (4, 10), or the request number
    * returned by the server (3, 6 to 9, 11, 12 and default).
    */
   public Object result;
   /**
    * Also varies by taskType: the requested action number (0), the account (2), the draft list
    * (4), the Context (10), and otherwise the error message that onProgressUpdate shows as a
    * toast.
    */
   public Object extra;

   /**
    * Read by doInBackground, onPreExecute, onPostExecute and onProgressUpdate alike. Any value
    * outside 0 to 12 falls to the default branches, which treat owner as a VerifyActivity.
    */
   public final int taskType;

   // CONSTRUCTOR /////////////////////////////////////////////////////////////////////////////////////////////////////

   public ServerRequestTask(int taskType, Object owner) {
      super();
      // owner must be the class that every branch for this taskType casts it to, or the first
      // callback throws ClassCastException.
      this.taskType = taskType;
      this.owner = owner;
   }

   /**
    * Used for the type 10 report request, which needs only a Context. It is stored in extra and
    * read back by onPreExecute, do_odn_detail, onProgressUpdate and onPostExecute. If type 10 were
    * built with the other constructor instead, extra would be null and those casts would fail.
    */
   public ServerRequestTask(Context context) {
      super();
      this.taskType = 10;
      this.extra = context;
   }

   // PREVIEW COUNTVALS  //////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_preview_countvals(@NonNull String[] vals) {

      // Must be a BalanceFragment; its account, string resources and parseCounters are all used
      // below.
      BalanceFragment parent = (BalanceFragment) owner;

      // Preset so that any failure which does not supply its own text toasts the generic data
      // error. onProgressUpdate case 1 reads extra, not the published value.
      extra = parent.getString(R.string.data_error);
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/api_countval_for_period?format=json");
      SharedPreferences preferences = parent.getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      // The token is stored under the account key; an account with no stored token sends an empty
      // string rather than aborting.
      String token = preferences.getString(parent.account, "");
      // vals[0] is the period; it goes to the server and is also handed to parseCounters with the
      // returned entries.
      String period = vals[0];

      // The endpoint and HTTP method travel in the same map as the form fields and are handed to
      // ApiClient.request together.
      HashMap<String, String> params = StringUtils.hashMapOf("url", url, "method",  "POST");
      params.put("token", token);
      params.put("period", period);
      params.put("version", String.valueOf(233));

      JSONObject json = null;
      // Codes used across this class: "0" success, "-1" no parsed response, "-2" bad or unusable
      // data, and anything else is a code copied from the server's error object.
      String code = "-2";
      try {
         // The second argument is null here; the form-submitting branches pass a list taken from
         // their screen instead.
         json = ApiClient.request(params, null);
      } catch (JSONException | IOException e) {
         e.printStackTrace();
      }

      if (json != null) {

         // A "result" key wins over "error"; the error object is only read when "result" is
         // absent.
         if (json.has("result")) {
            try {
               JSONArray entries = json.getJSONArray("result");
               ArrayList records = parent.parseCounters(entries, period);
               result = records;
               // An empty list counts as failure. If the server returns "result": [],
               // parseCounters gives size 0, the code stays "-2", no preview dialog opens and the
               // data error is toasted.
               code = records.size() > 0 ? "0" : "-2";
            } catch (Exception je) {
               je.printStackTrace();
            }
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               // The server's code and message replace the defaults only when both keys exist;
               // otherwise the generic "-2" data error stands.
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         // The Integer marker carries no meaning of its own; the toast text comes from extra.
         publishProgress(new Integer[]{1});
      }

      return code;
   }

   // LOAD BONUSES //////////////////////////////////////////////////////////////////////////////////////////////////

   public @NonNull Boolean do_bonus_info(Integer... param) {

      // param[0] is the action to take after loading. onPostExecute opens BonusFinesActivity for 1
      // and BonusTransferActivity for 2; any other value loads the data and opens nothing.
      extra = param[0];

      BonusFragment parent = (BonusFragment) owner;

      // This branch reaches preferences through the fragment's activity field rather than
      // getActivity().
      SharedPreferences preferences = parent.activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);

      String token = preferences.getString(parent.account, "");

      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/get_bonus_info?format=json");

      HashMap<String, String> params = StringUtils.hashMapOf("url", url, "method",  "POST");
      // Only this branch sets a "timeout" entry; how ApiClient uses it is not visible here.
      params.put("timeout", "3000");
      params.put("token", token);
      // The same number goes under "version" or "hversion", depending on whether Play Services is
      // available on the device.
      if (AppUtils.isPlayServicesAvailable(parent.activity)) {
         params.put("version", String.valueOf(233));
      } else {
         params.put("hversion", String.valueOf(233));
      }

      JSONObject json = null;
      // Kept in a local because extra already holds the requested action.
      String error = parent.getString(R.string.data_error);
      String code = "-2";
      try {
         json = ApiClient.request(params, null);
      } catch (JSONException | IOException e) {
         e.printStackTrace();
      }

      if (json != null) {

         Gson gson = new Gson();
         try {
            // Gson maps the whole response onto BonusInfo. Any non-null object counts as success,
            // even when the expected fields are missing.
            BonusInfo info = gson.fromJson(json.toString(), BonusInfo.class);
            result = info;
            if (info != null) {
               code = "0";
            }
         } catch (Exception e) {
            // Data that can't be parsed leaves the code unchanged
         }

         // Checked even after a successful parse. A reply that parses into BonusInfo and also
         // carries an error object with code and message ends with the server's code, so it fails.
         if (json.has("error")) {
            try {
               JSONObject jsonErr = json.getJSONObject("error");
               if (jsonErr.has("message") && jsonErr.has("code")) {
                  code = jsonErr.optString("code");
                  error = jsonErr.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         error = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         // Unlike most branches, the message itself is the progress value; onProgressUpdate case 0
         // toasts progress[0].
         publishProgress(new String[]{error});
         // false makes onPostExecute skip both follow-up screens.
         return false;
      }

      return true;
   }

   // LOAD CHAT ////////////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull Boolean do_open_support_chat(String... params) {

      // params[0] goes to extra and params[1] to result; onPostExecute puts them into the
      // ChatActivity intent as "account" and "chatAccount".
      extra = params[0];
      result = params[1];

      ChatListFragment parentFragment = (ChatListFragment) owner;

      String error = parentFragment.getString(R.string.data_error);

      SharedPreferences preferences = parentFragment.getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parentFragment.account, "");

      // No ApiClient call here. The chat counts as ready only when fetchChatKey returns a
      // non-empty key for this token.
      Boolean chat_ready = true;
      if (WebimSessionHelper.fetchChatKey(parentFragment.getActivity(), token).isEmpty()) {
         chat_ready = false;
         // The data error is toasted, and the false result keeps the chat screen closed.
         publishProgress(new String[]{error});
      }

      return chat_ready;
   }

   // TERMINATE CONTRACT ///////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_terminate_contract(@NonNull Void... params) {

      // Must be a ContractTerminationActivity; its form fields, attached files and local database
      // are used below.
      ContractTerminationActivity parent = (ContractTerminationActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      // The phone text is run through a terminated mask built for Russian phone numbers, and the
      // mask's unformatted text is then cut down.
      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.phoneText);
      String phone_filtered = phone.toUnformattedString();
      // Keeps at most the last 10 characters and prefixes "8". For example, "79161234567" (11
      // characters) keeps "9161234567" and becomes "89161234567"; a value of 10 characters or
      // fewer is kept whole.
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      // Built from the activity and account, then sent encoded as "serv_inf"; the same helper is
      // used by every form-submitting branch.
      String serv_inf = AppUtils.buildServiceInfo(parent, parent.selectedAccount);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.selectedAccount, "");

      // The lower-cased emailText becomes the cause line of the message, and the lower-cased
      // themeText becomes the second line after the disconnecting label.
      String spinner_param = parent.emailText.toLowerCase();
      // Description
      String text = parent.getString(R.string.termination_cause) + ": " + spinner_param
              + "\n" + parent.getString(R.string.disconnecting) + ": " + parent.themeText.toLowerCase();

      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/terminate_contract?format=json");

      HashMap<String, String> formBody = StringUtils.hashMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.accountText);
      // Free-text fields go through Encoders.DEFAULT; the filtered phone, the email and the token
      // are sent as they are.
      formBody.put("text", Encoders.DEFAULT.encode(text));
      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's files list is passed with the form.
         json = ApiClient.request(formBody, parent.files);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         // json stays null after an exception, so the branch below still sets code "-1" and extra
         // to the server error text.
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            // The string value of "result" is treated as the request number: it is shown in the
            // accept dialog and saved locally.
            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.dbHelper;
            // The request is recorded in the local database only on success, under the selected
            // account and the screen's title.
            databaseHelper.saveRequest(parent.database, parent.selectedAccount, reqNum, parent.title);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         // The message is published, but onProgressUpdate case 3 reads extra directly.
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // SEND COUNTVALS //////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull Integer do_send_photocountval(@NonNull Void... params) {

      // Must be a CountvalAddActivity. This branch keeps its message in result and its draft list
      // in extra, the reverse of most branches.
      CountvalAddActivity parent = (CountvalAddActivity) owner;

      result = parent.getString(R.string.data_error);
      // An int code rather than a String, because doInBackground returns it boxed and
      // onPostExecute case 4 casts it to Integer.
      int code = -2;

      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/cert_set_statement?format=json");
      // The default here is null rather than the empty string used elsewhere.
      String token = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(parent.account, null);

      HashMap<String, String> formBody = StringUtils.hashMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      // Each draft adds one id, one date and one value field with its index in the key; with two
      // drafts the value keys are "value_arr_0" and "value_arr_1".
      extra = parent.countvalAdapter.items;
      for (int i = 0; i < ((ArrayList) extra).size(); i++) {
         formBody.put(StringUtils.indexed(i, "cplug_id_arr_"), Encoders.DEFAULT.encode(((CountvalDraft) ((ArrayList) extra).get(i)).counter.id));
         // The draft's endDate is sent as yyyy-MM-dd.
         formBody.put("date_add_arr_" + i, AppUtils.formatDate(((CountvalDraft) ((ArrayList) extra).get(i)).endDate, "yyyy-MM-dd"));
         formBody.put("value_arr_" + i, String.valueOf(((CountvalDraft) ((ArrayList) extra).get(i)).amount));
      }

      JSONObject json = null;
      try {
         json = ApiClient.request(formBody, null);
      } catch (JSONException | IOException e) {
         result = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String status = json.optString("result");

            // Only the exact string "OK" counts as success; any other "result" value is a data
            // error.
            if (status.equals("OK")) {
               code = 0;
            } else {
               code = -2;
            }
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  // Read as an int because this branch compares codes numerically; code 22 gets
                  // its own handling below.
                  code = error.optInt("code");
                  result = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         // A missing response reports the data error here, not the server error text used by the
         // other branches.
         result = parent.getString(R.string.data_error);
         code = -1;
      }

      // Code 22 is not toasted: onPostExecute case 4 shows it in a rejection dialog that carries
      // the server's message.
      if (code != 0 && code != 22) {
         publishProgress(new Integer[]{1});
      }

      return code;
   }

   // PAYMENT RECEIPT //////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_payment_detail(String... params) {

      // params[0] is the receipt uuid and params[1] the account whose token signs the request.
      String uuid = params[0] ;
      String account = params[1];

      // Must be a PaymentSheetDialog; it supplies the strings and the context for preferences.
      PaymentSheetDialog sheet = (PaymentSheetDialog) owner;

      String code = "-2";
      extra = sheet.getString(R.string.data_error);

      // Preset empty so that onPostExecute opens a link only when the server returned a non-empty
      // "result".
      result = "";

      String url = StringUtils.concat(sheet.getString(R.string.server), "lk/api2/get_receipt_ofd?format=json");

      SharedPreferences preferences = sheet.getContext().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(account, "");

      LinkedHashMap<String, String> formBody = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("uuid", uuid);
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         json = ApiClient.request(formBody, null);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {
         // Unlike most branches, "error" is checked before "result", so a reply carrying both is
         // treated as a failure.
         if (json.has("error")) {
            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         } else if (json.has("result")) {
            // The returned string is later parsed as a URI and opened with ACTION_VIEW.
            result = json.optString("result");
            code = "0";
         }
      } else {
         extra = sheet.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new Integer[]{1});
      }

      return code;
   }

   // PAYMENT SEARCH ///////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_payment_search(@NonNull Void... params) {

      // Must be a PaymentSearchActivity; it supplies the phone, email, entity fields, selected
      // payments and attachments.
      PaymentSearchActivity parent = (PaymentSearchActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.phone);
      String phone_filtered = phone.toUnformattedString();
      // Same normalisation as the other forms: the last 10 characters with "8" in front, for
      // example "79161234567" becomes "89161234567".
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.entityAccount);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.entityAccount, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/search_pay?format=json");

      // A LinkedHashMap keeps the fields in the order they are put here.
      LinkedHashMap<String, String> formBody = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.email);
      formBody.put("person", Encoders.DEFAULT.encode(parent.entityName));

      // One date and one amount per selected payment; dates use dd.MM.yyyy here, and amounts go
      // through formatMoney.
      for (int i = 0; i < parent.selectedItems.size(); i++) {
         formBody.put(StringUtils.indexed(i, "date_pay_arr_"), AppUtils.formatDate(((FormState) parent.selectedItems.get(i)).date, "dd.MM.yyyy"));
         formBody.put("amount_arr_" + i, AppUtils.formatMoney(parent, ((FormState) parent.selectedItems.get(i)).amount));
      }
      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's documents list goes with the form.
         json = ApiClient.request(formBody, parent.documents);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.dbHelper;
            // Saved under entityAccount, which is also the key the token was read from.
            databaseHelper.saveRequest(parent.database, parent.entityAccount, reqNum, parent.title);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // PAYMENT TRANSFER ///////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_payment_transfer(@NonNull Void... params) {

      // Must be a PaymentTransferFormActivity; it supplies the transfer mode, both providers and
      // both service lists.
      PaymentTransferFormActivity parent = (PaymentTransferFormActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.phone);
      String phone_filtered = phone.toUnformattedString();
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.account);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.account, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/transfer_pay?format=json");

      // Type of payment
      String type_transfer = "";
      // transferMode 0, 1 and 2 map to "one", "other" and "entity". Any other value sends an empty
      // type_transfer and neither of the mode-specific blocks below.
      switch (parent.transferMode) {
         case 0:
            type_transfer = "one";
            break;
         case 1:
            type_transfer = "other";
            break;
         case 2:
            type_transfer = "entity";
      }

      LinkedHashMap<String, String> formBody = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.email);
      formBody.put("type_transfer", type_transfer);
      formBody.put("person", Encoders.DEFAULT.encode(parent.person));

      // Mode 1 sends accountTo unencoded and addressTo encoded.
      if (parent.transferMode == 1) {
         formBody.put("account_to", parent.accountTo);
         formBody.put("address_to", Encoders.DEFAULT.encode(parent.addressTo));
      }

      // Mode 2 sends the same two screen fields under entity keys, both encoded.
      if (parent.transferMode == 2) {
         formBody.put("ndog_entity", Encoders.DEFAULT.encode(parent.accountTo));
         formBody.put("name_entity", Encoders.DEFAULT.encode(parent.addressTo));
      }

      formBody.put("provider_from", Encoders.DEFAULT.encode(parent.providerName));
      // Each source service contributes its name (encoded) and its formatted total with a shared
      // index.
      ArrayList<ServiceItem2> itemsFrom = parent.rvServicesAdapter.getItems();
      for (int i = 0; i < itemsFrom.size(); i++) {
         formBody.put(StringUtils.indexed(i, "service_from_arr_"), Encoders.DEFAULT.encode(itemsFrom.get(i).name));
         formBody.put("amount_from_arr_" + i, AppUtils.formatMoney(parent, itemsFrom.get(i).total));
      }

      formBody.put("provider_to", Encoders.DEFAULT.encode(parent.parentProviderName));
      // The target services follow the same pattern under "_to_" keys; the two lists are numbered
      // independently, each from 0.
      ArrayList<ServiceItem2> itemsTo = parent.rvServicesToAdapter.getItems();
      for (int i = 0; i < itemsTo.size(); i++) {
         formBody.put(StringUtils.indexed(i, "service_to_arr_"), Encoders.DEFAULT.encode(itemsTo.get(i).name));
         formBody.put("amount_to_arr_" + i, AppUtils.formatMoney(parent, itemsTo.get(i).total));
      }

      formBody.put("reason", Encoders.DEFAULT.encode(parent.reason));

      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's selectedServices list is passed as the second argument.
         json = ApiClient.request(formBody, parent.selectedServices);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.dbh;
            // Saved through the screen's dbh and db fields, with theme as the label.
            databaseHelper.saveRequest(parent.db, parent.account, reqNum, parent.theme);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // POWER QUALITY ///////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_power_quality(@NonNull Void... params) {

      // Must be a PowerQualityActivity; its numbered input fields map to the form fields below.
      PowerQualityActivity parent = (PowerQualityActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      // The phone comes from thirdInputText and is normalised like the other forms: the last 10
      // characters with "8" in front.
      phone.insertAt(0, parent.thirdInputText);
      String phone_filtered = phone.toUnformattedString();
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.selectedAccount);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.selectedAccount, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/quality_power?format=json");

      HashMap<String, String> formBody = StringUtils.hashMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.fourthInputText);
      formBody.put("person", Encoders.DEFAULT.encode(parent.fifthInputText));
      formBody.put("place_residence", Encoders.DEFAULT.encode(parent.sixthInputText));

      // The birth date is sent as yyyy-MM-dd.
      String birthDate = AppUtils.formatDate(parent.date, "yyyy-MM-dd");

      formBody.put("date_birth", birthDate);
      formBody.put("place_birth", Encoders.DEFAULT.encode(parent.eighthInputText));
      // The spaces are stripped and the value is sent unencoded, unlike the neighbouring text
      // fields.
      formBody.put("ser_number_tm", parent.ninthInputText.replaceAll(" ", ""));
      formBody.put("address_device", Encoders.DEFAULT.encode(parent.tenthInputText));
      formBody.put("time_violation", Encoders.DEFAULT.encode(parent.eleventhInputText));
      formBody.put("text", Encoders.DEFAULT.encode(parent.firstInputText));
      formBody.put("preferred_response", Encoders.DEFAULT.encode(parent.secondInputText));

      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's files list is passed with the form.
         json = ApiClient.request(formBody, parent.files);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.dbHelper;
            // Recorded under the selected account with the screen's title.
            databaseHelper.saveRequest(parent.database, parent.selectedAccount, reqNum, parent.title);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // REQUEST /////////////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_send_request(@NonNull Void... params) {

      // Must be a RequestAddActivity: extraText holds the phone, extraNote is sent as email, and
      // theme and message are sent as the request's theme and text.
      RequestAddActivity parent = (RequestAddActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.extraText);
      String phone_filtered = phone.toUnformattedString();
      // Same phone normalisation: at most the last 10 characters with "8" in front.
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.account);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.account, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/request?format=json");

      HashMap<String, String> formBody = StringUtils.hashMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.extraNote);
      formBody.put("theme", Encoders.DEFAULT.encode(parent.theme));
      formBody.put("text", Encoders.DEFAULT.encode(parent.message));

      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      // Same version or hversion choice as the bonus branch, based on Play Services availability.
      if (AppUtils.isPlayServicesAvailable(parent)) {
         formBody.put("version", String.valueOf(233));
      } else {
         formBody.put("hversion", String.valueOf(233));
      }

      JSONObject json = null;
      try {
         json = ApiClient.request(formBody, parent.files);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.databaseHelper;
            // The theme is also used as the saved label for the local record.
            databaseHelper.saveRequest(parent.database, parent.account, reqNum, parent.theme);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // REFUND OVERPAYMENT ///////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_refund_overpayment(@NonNull Void... params) {

      // Must be a RefundFormActivity; its refund adapter lists the services offered for refund.
      RefundFormActivity parent = (RefundFormActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.phone);
      String phone_filtered = phone.toUnformattedString();
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.account);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.account, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/refund?format=json");

      LinkedHashMap<String, String> formBody = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.email);
      formBody.put("provider", Encoders.DEFAULT.encode(parent.provider));
      formBody.put("person", Encoders.DEFAULT.encode(parent.person));
      formBody.put("reason", Encoders.DEFAULT.encode(parent.selectedReason));

      // Only services with a positive amount are sent, numbered without gaps
      ArrayList<ServiceItem2> items = new ArrayList<>();
      for (Object item : parent.refundAdapter.items) {
         ServiceItem2 service = (ServiceItem2) item;
         // A zero or negative total is dropped. With totals 100, 0 and 50, only two services are
         // kept and sent with indices 0 and 1.
         if (service.total > 0.0) {
            items.add(service);
         }
      }
      for (int i = 0; i < items.size(); i++) {
         formBody.put(StringUtils.indexed(i, "service_arr_"), Encoders.DEFAULT.encode(items.get(i).name));
         formBody.put("amount_arr_" + i, AppUtils.formatMoney(parent, items.get(i).total));
      }
      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's pendingFiles list is passed with the form.
         json = ApiClient.request(formBody, parent.pendingFiles);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.databaseHelper;
            databaseHelper.saveRequest(parent.database, parent.account, reqNum, parent.title);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }


   // RESTRUCTURING ///////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_send_restructuring(@NonNull Void... params) {

      // Must be a RestructuringFormActivity; its sum calculator supplies the checked services.
      RestructuringFormActivity parent = (RestructuringFormActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      MaskImpl phone = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
      phone.insertAt(0, parent.phone);
      String phone_filtered = phone.toUnformattedString();
      phone_filtered = "8" + phone_filtered.substring(phone_filtered.length() > 10 ? phone_filtered.length() - 10 : 0);

      String serv_inf = AppUtils.buildServiceInfo(parent, parent.account);

      SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(parent.account, "");
      String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/restructuring?format=json");

      LinkedHashMap<String, String> formBody = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      formBody.put("token", token);
      formBody.put("phone", phone_filtered);
      formBody.put("email", parent.email);
      // The office field carries the screen's fileName, encoded.
      formBody.put("office", Encoders.DEFAULT.encode(parent.fileName));
      // The month count is sent as plain text under "period".
      formBody.put("period", String.valueOf(parent.monthCount));
      formBody.put("provider", Encoders.DEFAULT.encode(parent.provider));
      formBody.put("person", Encoders.DEFAULT.encode(parent.person));
      formBody.put("total_sum", AppUtils.formatMoney(parent, parent.totalSum));

      // Each checked service sends three fields sharing one index: its name, its summ and its
      // amount.
      ArrayList items = parent.sumCalculator.getCheckedItems();
      for (int i = 0; i < items.size(); i++) {
         formBody.put(StringUtils.indexed(i, "check_service_arr_"), Encoders.DEFAULT.encode(((ServiceItem2) items.get(i)).name));
         formBody.put("summ_arr_" + i, AppUtils.formatMoney(parent, ((ServiceItem2) items.get(i)).summ));
         formBody.put(StringUtils.indexed(i, "amount_arr_"), AppUtils.formatMoney(parent, ((ServiceItem2) items.get(i)).amount));
      }
      formBody.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));
      formBody.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         // The screen's fileList goes with the form.
         json = ApiClient.request(formBody, parent.fileList);
      } catch (JSONException | IOException e) {
         extra = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         if (json.has("result")) {

            String reqNum = json.optString("result");

            result = reqNum;
            code = "0";

            DatabaseHelper databaseHelper = parent.dbHelper;
            databaseHelper.saveRequest(parent.database, parent.account, reqNum, parent.theme);
         } else if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  extra = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         }
      } else {
         extra = parent.getString(R.string.server_error);
         code = "-1";
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // ODN REPORT ///////////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_odn_detail(String... params) {

      // params are the owner value, account, date and email, in that order; owner becomes a String
      // here and no branch casts it for type 10.
      owner = params[0];
      String account = params[1];
      String date = params[2];
      String email = params[3];

      // extra must hold the Context passed to the Context constructor.
      Context context = (Context) extra;
      // This branch keeps its message in result, which onPostExecute shows in the dialog body.
      result = context.getString(R.string.data_error);
      String code = "-2";
      String url = StringUtils.concat(context.getString(R.string.server), "lk/api2/odn_detail?format=json");
      SharedPreferences preferences = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
      String token = preferences.getString(account, "");

      LinkedHashMap<String, String> params2 = FormatUtils.linkedMapOf("url", url, "method",  "POST");
      params2.put("token", token);
      params2.put("date", date);
      params2.put("email", email);
      params2.put("version", String.valueOf(233));

      JSONObject json = null;
      try {
         json = ApiClient.request(params2, null);
      } catch (JSONException e) {
         result = e.toString();
         e.printStackTrace();
      } catch (IOException e) {
         result = e.toString();
         e.printStackTrace();
      }

      if (json != null) {

         // No "result" key is used here; an error object, or a top-level "code" with an optional
         // "message", decides the outcome.
         if (json.has("error")) {

            try {
               JSONObject error = json.getJSONObject("error");
               if (error.has("message") && error.has("code")) {
                  code = error.optString("code");
                  result = error.optString("message");
               }
            } catch (JSONException je) {
               je.printStackTrace();
            }
         } else if (json.has("code")) {
            // For a reply like {"code": "0", "message": "..."}, the code becomes "0" and the
            // message goes to the dialog.
            code = json.optString("code");
            if (json.has("message")) {
               result = json.optString("message");
            }
         }
      } else {
         result = context.getString(R.string.server_error);
         code = "-1";
      }

      // Codes 51 and 52 are not toasted; onPostExecute shows them in a rejected-style dialog with
      // the server's message.
      if (!code.equals("0") && !code.equals("51") && !code.equals("52")) {
         // The message is the progress value; onProgressUpdate case 10 toasts progress[0].
         publishProgress(new String[]{(String) result});
      }

      return code;
   }

   // VERIFY ////////////////////////////////////////////////////////////////////////////////////////////////////////

   private @NonNull String do_verify(@NonNull Void... params) {

      // Must be a VerifyActivity: firstName is used as the phone and lastName as the email.
      VerifyActivity parent = (VerifyActivity) owner;

      extra = parent.getString(R.string.data_error);
      String code = "-2";

      String server_address = parent.getString(R.string.server);
      // A stored string value is used as the theme; when it is empty, the unblock string resource
      // is used instead.
      String theme = parent.databaseHelper.getStringValue(parent.database, "000000017");
      if (theme.isEmpty()) {
         theme = parent.getString(R.string.unblock);
      }

      // The request is skipped only if both the stored value and the resource are empty; the code
      // then stays "-2" and the data error is toasted.
      if (!theme.isEmpty()) {
         // The raw text is trimmed without the mask and written back to the field, so a later run
         // sees the new value. "79161234567" becomes "89161234567", and running again leaves it
         // unchanged.
         parent.firstName = parent.firstName.substring((parent.firstName.length() > 10 ? parent.firstName.length() - 10 : 0));
         parent.firstName = "8" + parent.firstName;
         // The request's body text is always the check_docs resource.
         String message = parent.getString(R.string.check_docs);

         String serv_inf = AppUtils.buildServiceInfo(parent, parent.account);

         SharedPreferences preferences = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);

         String token = preferences.getString(parent.account, "");
         // Same endpoint as do_send_request; only the theme, text and phone handling differ.
         String url = StringUtils.concat(server_address, "lk/api2/request?format=json");

         HashMap<String, String> formBody1 = StringUtils.hashMapOf("url", url, "method",  "POST");
         formBody1.put("token", token);
         formBody1.put("phone", parent.firstName);
         formBody1.put("email", parent.lastName);
         formBody1.put("theme", Encoders.DEFAULT.encode(theme));
         formBody1.put("text", Encoders.DEFAULT.encode(message));
         formBody1.put("serv_inf", Encoders.DEFAULT.encode(serv_inf));

         if (AppUtils.isPlayServicesAvailable(parent)) {
            formBody1.put("version", String.valueOf(233));
         } else {
            formBody1.put("hversion", String.valueOf(233));
         }

         JSONObject json = null;
         try {
            json = ApiClient.request(formBody1, parent.files);
         } catch (JSONException e) {
            extra = e.toString();
            e.printStackTrace();
         } catch (IOException e) {
            extra = e.toString();
            e.printStackTrace();
         }

         if (json != null) {
            if (json.has("result")) {

               String reqNum = json.optString("result");
               result = reqNum;
               code = "0";

               DatabaseHelper databaseHelper = parent.databaseHelper;
               // Saved with the resolved theme, not a screen title.
               databaseHelper.saveRequest(parent.database, parent.account, reqNum, theme);
            } else if (json.has("error")) {
               try {
                  JSONObject error1 = json.getJSONObject("error");
                  if (error1.has("message") && error1.has("code")) {
                     code = error1.optString("code");
                     extra = error1.optString("message");
                  }
               } catch (JSONException je) {
                  je.printStackTrace();
               }
            }
         } else {
            extra = parent.getString(R.string.server_error);
            code = "-1";
         }
      }

      if (!code.equals("0")) {
         publishProgress(new String[]{(String) extra});
      }

      return code;
   }

   // DISPATCH /////////////////////////////////////////////////////////////////////////////////////////////////////////

   @Override
   @NonNull
   public final Object
   doInBackground(Object[] params)
   {
      // Each case casts params to the array type its method expects. Any value outside 0 to 12
      // runs do_verify, matching the default branches of the other callbacks.
      switch (taskType) {
         case 0:
            return do_bonus_info((Integer[]) params);
         case 1:
            return do_preview_countvals((String[]) params);
         case 2:
            return do_open_support_chat((String[]) params);
         case 3:
            return do_terminate_contract((Void[]) params);
         case 4:
            return do_send_photocountval((Void[]) params);
         case 5:
            return do_payment_detail((String[]) params);
         case 6:
            return do_payment_search((Void[]) params);
         case 7:
            return do_payment_transfer((Void[]) params);
         case 8:
            return do_power_quality((Void[]) params);
         case 9:
            return do_refund_overpayment((Void[]) params);
         case 10:
            return do_odn_detail((String[]) params);
         case 11:
            return do_send_request((Void[]) params);
         case 12:
            return do_send_restructuring((Void[]) params);
         default:
            return do_verify((Void[]) params);
      }
   }

   /**
    * Shows the standard confirmation with the returned request number; the listener runs when the
    * user presses OK.
    */
   private void
   show_accept_dialog(
      @NonNull Context context,
      @NonNull String countvalNo,
      @NonNull ClickHandler listener
   ) {

      View dialogView = LayoutInflater.from(context).inflate(
         R.layout.dialog_icon_text, null);

      TextView textView1 = (TextView) dialogView.findViewById(R.id.textView1);
      // The resource is used as a format string, with countvalNo, the request number, filling its
      // placeholder.
      String request_text = String.format(context.getString(R.string.request_accept_num), countvalNo);
      textView1.setText(request_text);

      TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
      textView2.setText(context.getString(R.string.request_accept_more));

      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
      builder.setPositiveButton(context.getString(R.string.ok), listener);
      // Not cancelable, so pressing OK is the only way to leave the dialog and it always reaches
      // the listener.
      builder.setCancelable(false);
      builder.setView(dialogView);
      builder.create();
      builder.show();
   }

   /**
    * Runs on the main thread with doInBackground's return value. Every branch dismisses the
    * progress dialog if it is showing and then cancels it, before reacting to the code.
    */
   @Override
   public final void
   onPostExecute(Object result) {

      switch(taskType) {

         case 0: {
            BonusFragment parent = (BonusFragment) owner;
            super.onPostExecute((Boolean) result);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();

            }

            progressDialog.cancel();

            // Show dialogs
            if ((Boolean) result) {
               // extra still holds the action from do_bonus_info: 1 opens fines, 2 opens transfer,
               // and any other value does nothing.
               if (Objects.equals((Integer) extra, 1)) {
                  Intent intent = new Intent(parent.activity, BonusFinesActivity.class);
                  intent.putExtra("account", parent.account);
                  intent.putExtra("address", parent.address);

                  // Pass over BonusInfo object
                  BonusInfo info = (BonusInfo) this.result;
                  // The parsed BonusInfo is added to the intent only when it is non-null.
                  if (info != null) {
                     intent.putExtra("bonusInfo", info);
                  }

                  parent.startActivity(intent);

               } else if (Objects.equals((Integer) extra, 2)) {
                  Intent intent = new Intent(parent.activity, BonusTransferActivity.class);
                  intent.putExtra("account", parent.account);
                  intent.putExtra("address", parent.address);

                  // Pass over BonusInfo object
                  BonusInfo info = (BonusInfo) this.result;
                  if (info != null) {
                     intent.putExtra("bonusInfo", info);
                  }

                  parent.startActivity(intent);
               }
            }

            break;
         }

         case 1: {
            String result_code = (String) result;
            BalanceFragment parent = (BalanceFragment) owner;
            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();

            }

            progressDialog.cancel();

            // On success the parsed counter list is handed to a preview dialog; otherwise
            // parent.loading is cleared.
            if (result_code.equals("0")) {
               CountvalPreviewDialog dialog = new CountvalPreviewDialog();
               dialog.owner = parent;
               dialog.items = (ArrayList) this.result;
               dialog.show(parent.getChildFragmentManager(), "PaymentDetailFragment");
            } else {
               parent.loading = false;
            }

            break;
         }

         case 2: {
            Boolean chat_result = (Boolean) result;
            ChatListFragment parent = (ChatListFragment) owner;

            super.onPostExecute(chat_result);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            // Show dialogs
            if (chat_result) {
               // Open the chat activity
               Intent intent = new Intent(parent.getActivity(), ChatActivity.class);
               // extra and this.result hold params[0] and params[1] from do_open_support_chat.
               intent.putExtra("account", (String) extra);
               intent.putExtra("chatAccount", (String) this.result);
               parent.startActivity(intent);
            }

            break;
         }

         case 3: {
            String result_code = (String) result;
            ContractTerminationActivity parent = (ContractTerminationActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               // Each accept dialog hands its OK press to a ClickHandler built with this task and
               // a number that differs per branch (3, 9, 10, 11, 12, 15, 17, 20).
               show_accept_dialog(parent, (String) this.result, new ClickHandler(3, this));
            }

            break;
         }

         case 4: {
            Integer result_code = (Integer) result;
            CountvalAddActivity parent = (CountvalAddActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            // Show dialog
            if (result_code == 0 || result_code == 22) {

               String header = parent.getString(R.string.countval_accept);
               String body = parent.getString(R.string.countval_accept_more);

               int imageResId = R.drawable.ic_check;

               if (result_code == 22) {
                  header = parent.getString(R.string.request_rejected);
                  body = (String) this.result;
                  imageResId = R.drawable.ic_exclamation;
               }

               int color = ContextCompat.getColor(parent, R.color.primary_middle);
               View dialogView = AppUtils.inflateIconDialog(parent,
                       header, body, imageResId, color);

               androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(parent);
               // The listener receives this task, the code and 0; the type 10 dialog passes 1
               // instead.
               builder.setPositiveButton(parent.getString(R.string.ok), new DialogClickListener3(this, result_code, 0));
               builder.setCancelable(false);
               builder.setView(dialogView);
               builder.create();
               builder.show();
            }

            break;
         }

         case 5: {
            String result_code = (String) result;
            PaymentSheetDialog dialog = (PaymentSheetDialog) owner;
            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            // Opened only when a non-empty link was returned; the intent starts from the sheet.
            if (result_code.equals("0") && !((String) this.result).isEmpty()) {
               Uri link = Uri.parse((String) this.result);
               Intent intent = new Intent(Intent.ACTION_VIEW, link);
               dialog.startActivity(intent);
            }

            break;
         }

         case 6: {
            String result_code = (String) result;
            PaymentSearchActivity parent = (PaymentSearchActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(9, this));
            }

            break;
         }

         // Payment transfer
         case 7: {
            String result_code = (String) result;
            PaymentTransferFormActivity parent = (PaymentTransferFormActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(10, this));
            }

            break;
         }

         case 8: {
            String result_code = (String) result;
            PowerQualityActivity parent = (PowerQualityActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(11, this));
            }

            break;
         }

         case 9: {
            String result_code = (String) result;
            RefundFormActivity parent = (RefundFormActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(12, this));
            }

            break;
         }

         case 10: {
            String result_code = (String) result;
            // Type 10 has no screen owner, so the Context stored in extra drives the dialog.
            Context parent = (Context) extra;
            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            // Code 0 keeps the processed title. Codes 51 and 52 switch to the rejected title and
            // an exclamation icon, and the server message fills the body in all three cases.
            if (result_code.equals("0") || result_code.equals("51") || result_code.equals("52")) {

               View dialogView = LayoutInflater.from(parent).inflate(
                  R.layout.dialog_icon_text, null);

               TextView textView1 = (TextView) dialogView.findViewById(R.id.textView1);
               textView1.setText(parent.getString(R.string.request_processed));
               if (!result_code.equals("0")) {
                  textView1.setText(parent.getString(R.string.request_rejected));
                  ImageView icon = (ImageView) dialogView.findViewById(R.id.imageViewIcon1);
                  icon.setImageResource(R.drawable.ic_exclamation);
               }

               TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
               textView2.setText((String) this.result);

               androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(parent);
               builder.setPositiveButton(parent.getString(R.string.ok), new DialogClickListener3(this, result_code, 1));
               builder.setCancelable(false);
               builder.setView(dialogView);
               builder.create();
               builder.show();
            }

            break;
         }

         case 11: {
            String result_code = (String) result;
            RequestAddActivity parent = (RequestAddActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(15, this));
            }

            break;
         }

         case 12: {
            String result_code = (String) result;
            RestructuringFormActivity parent = (RestructuringFormActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(17, this));
            }

            break;
         }

         default: {
            String result_code = (String) result;
            VerifyActivity parent = (VerifyActivity) owner;

            super.onPostExecute(result_code);

            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }

            progressDialog.cancel();

            if (result_code.equals("0")) {
               show_accept_dialog(parent, (String) this.result, new ClickHandler(20, this));
            }

            break;
         }

      }
   }

   /**
    * Runs on the main thread before the background work. Every branch shows a delayed progress
    * dialog with the loading text on the owner's context, or on extra's Context for type 10.
    */
   @Override
   public final void
   onPreExecute() {

      switch(taskType) {

         case 0: {
            final BonusFragment parent = (BonusFragment) owner;
            super.onPreExecute();
            // This fragment branch uses the activity field, while the other fragments call
            // getActivity().
            progressDialog = DelayedProgressDialog.showDelayed(parent.activity, parent.getString(R.string.loading));
            break;
         }

         case 1: {
            final BalanceFragment parent = (BalanceFragment) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent.getActivity(), parent.getString(R.string.loading));
            break;
         }

         case 2: {
            final ChatListFragment parent = (ChatListFragment) owner;

            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent.getActivity(), parent.getString(R.string.loading));

            break;
         }

         case 3: {
            final ContractTerminationActivity parent = (ContractTerminationActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 4: {
            final CountvalAddActivity parent = (CountvalAddActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 5: {
            final PaymentSheetDialog dialog = (PaymentSheetDialog) owner;
            super.onPreExecute();
            // The sheet's own context hosts the progress dialog.
            progressDialog = DelayedProgressDialog.showDelayed(dialog.getContext(), dialog.getString(R.string.loading));
            break;
         }

         case 6: {
            final PaymentSearchActivity parent = (PaymentSearchActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

           // Payment transfer
         case 7: {
            final PaymentTransferFormActivity parent = (PaymentTransferFormActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 8: {
            final PowerQualityActivity parent = (PowerQualityActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 9: {
            final RefundFormActivity parent = (RefundFormActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 10: {
            Context parent = (Context) extra;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 11: {
            final RequestAddActivity parent = (RequestAddActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         case 12: {
            final RestructuringFormActivity parent = (RestructuringFormActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

         default: {
            final VerifyActivity parent = (VerifyActivity) owner;
            super.onPreExecute();
            progressDialog = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
            break;
         }

      }
   }

   /**
    * Receives whatever a do_ method passed to publishProgress. Cases 0, 2 and 10 toast the
    * published string, case 4 toasts result, and the rest toast extra.
    */
   @Override
   public final void
   onProgressUpdate(Object[] values) {

      switch(taskType) {

         case 0: {
            String[] progress = (String[]) values;
            final BonusFragment parent = (BonusFragment) owner;
            super.onProgressUpdate(progress);
            // The message comes from the progress array because extra holds the action number in
            // this branch.
            Toast.makeText(parent.activity, progress[0], Toast.LENGTH_LONG).show();
            break;
         }

         case 1: {
            final BalanceFragment parent = (BalanceFragment) owner;
            // The cast matches the Integer marker do_preview_countvals publishes.
            super.onProgressUpdate((Integer[]) values);
            Toast.makeText(parent.getActivity(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 2: {
            String[] progress = (String[]) values;
            final ChatListFragment parent = (ChatListFragment) owner;
            super.onProgressUpdate(progress);
            Toast.makeText(parent.getActivity(), progress[0], Toast.LENGTH_LONG).show();
            break;
         }

         case 3: {
            final ContractTerminationActivity parent = (ContractTerminationActivity) owner;
            super.onProgressUpdate((String[]) values);
            // The activity branches toast through the application context.
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 4: {
            final CountvalAddActivity parent = (CountvalAddActivity) owner;
            super.onProgressUpdate((Integer[]) values);
            // Branch 4 keeps its message in result, because extra holds the draft list.
            Toast.makeText(parent, (String) result, Toast.LENGTH_LONG).show();
            break;
         }

         case 5: {
            final PaymentSheetDialog dialog = (PaymentSheetDialog) owner;
            super.onProgressUpdate((Integer[]) values);
            Toast.makeText(dialog.getContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 6: {
            final PaymentSearchActivity parent = (PaymentSearchActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         // Payment transfer
         case 7: {
            final PaymentTransferFormActivity parent = (PaymentTransferFormActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 8: {
            final PowerQualityActivity parent = (PowerQualityActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 9: {
            final RefundFormActivity parent = (RefundFormActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 10: {
            String[] progress = (String[]) values;
            Context parent = (Context) extra;
            super.onProgressUpdate(progress);
            // The toast uses extra's Context and the message published by do_odn_detail.
            Toast.makeText(parent, progress[0], Toast.LENGTH_LONG).show();
            break;
         }

         case 11: {
            final RequestAddActivity parent = (RequestAddActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         case 12: {
            final RestructuringFormActivity parent = (RestructuringFormActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

         default: {
            final VerifyActivity parent = (VerifyActivity) owner;
            super.onProgressUpdate((String[]) values);
            Toast.makeText(parent.getApplicationContext(), (String) extra, Toast.LENGTH_LONG).show();
            break;
         }

      }
   }
}
