/*
 * Runs one of three registration requests and turns the server's answer into a short status string
 * that decides which panel of the registration screen is shown next. The mode given to the
 * constructor picks the request: 0 checks the address, 1 submits the registration form with its
 * attached files, and any other value checks the confirmation code. All callbacks share state
 * through RegistrationActivity fields: form values feed doInBackground, error text travels in the
 * progress array or in savedValue, and dataStore holds the progress dialog from onPreExecute to
 * onPostExecute. Statuses are "0" for success, "-1" for no response and "-2" for an unusable
 * answer, otherwise a server code.
 */
package app.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * An AsyncTask can be executed only once, so a new AuthHolder is created for each request.
 */
public final class AuthHolder extends AsyncTask<Void, Object, Object> {

    public final RegistrationActivity activity;

    /**
     * Fixed per instance and switched on in every callback, so the progress array type and the
     * result handling always belong to the same request.
     */
    public final int mode;

    /**
     * Stores the screen and the request mode; nothing runs until execute is called.
     */
    public AuthHolder(RegistrationActivity sA, int state)
    {
        this.mode = state;
        this.activity = sA;
    }

    @Override
    public final void onPreExecute() {
        // All branches are identical: dataStore must be set here, before the background work,
        // because onPostExecute reads it to close the dialog.
        switch (mode) {
            case 0:
                super.onPreExecute();

                // промежуточное диалоговое окно
                activity.dataStore = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string
                        .loading));
                return;
            case 1:
                super.onPreExecute();

                // промежуточное диалоговое окно
                activity.dataStore = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string
                        .loading));
                return;
            default:
                super.onPreExecute();

                // промежуточное диалоговое окно
                activity.dataStore = DelayedProgressDialog.showDelayed(activity, activity.getString(R.string
                        .loading));
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // The cast must match what doInBackground publishes in the same mode: mode 0 sends a
        // String[] holding the message, and the other modes send an Integer[] whose value is not
        // read here, taking the text from activity.savedValue instead.
        switch (mode) {
            case 0:
                String[] lines    = (String[]) values;
                super.onProgressUpdate(lines);

                // This callback runs on the UI thread, which is why the toast is raised here and
                // not from doInBackground.
                Toast.makeText(activity.getApplicationContext(), lines[0], Toast.LENGTH_LONG).show();
                return;
            case 1:
                super.onProgressUpdate((Integer[]) values);

                // если результат неудачный, то...
                Toast.makeText(activity.getApplicationContext(), activity.savedValue, Toast.LENGTH_LONG).show();
                return;
            default:
                super.onProgressUpdate((Integer[]) values);

                // если результат неудачный, то...
                Toast.makeText(activity.getApplicationContext(), activity.savedValue, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Every branch first closes the progress dialog, then acts on the status; a status without
        // a branch leaves the current panel as it is, its message having already been toasted from
        // doInBackground.
        switch (mode) {
            case 0:
                String string = (String) result;
                super.onPostExecute(string);

                // закрываем промежуточное диалоговое окно,
                // если оно ещё открыто
                if (activity.dataStore.isShowing()) {
                    activity.dataStore.dismiss();
                }
                // A passed address check wires up the personal-data form (masks, field watchers,
                // attachment list and buttons) before the panel is made visible.
                if (string.equals("0")) {
                    // прячем окно запроса адреса, показываем окно данных физического лица
                    activity.addressLayout.setVisibility(View.GONE);

                    // находим на форме текстовые поля
                    // и обработчики событий
                    final EditText ltn                 = activity.findViewById(R.id.editTextLastName);
                    final EditText edt3                = activity.findViewById(R.id.editTextFirstName);
                    final EditText edt4                = activity.findViewById(R.id.editTextMiddleName);
                    final EditText edt5                = activity.findViewById(R.id.editTextDateOfBirth);
                    final EditText edt6                = activity.findViewById(R.id.editTextBirthPlace);
                    final EditText edt7                = activity.findViewById(R.id.editTextPassport);
                    final EditText edt8                = activity.findViewById(R.id.editTextIssuedBy);
                    final EditText edt9                = activity.findViewById(R.id.editDateOfIssue);
                    final Button buttonRegInput        = activity.findViewById(R.id.buttonPersonNext);
                    final TextView fileInfo            = activity.findViewById(R.id.textViewFileInfo);
                    activity.attachmentsContainer       = activity.findViewById(R.id.rootLayout);

                    // The limit shown is the literal 5 passed as the format argument.
                    fileInfo.setText(String.format(activity.getString(R.string.file_limit_info),Integer.toString(5)));
                    // задаем для полей маски ввода
                    final Slot[] dateSlots = {PredefinedSlots.digit(), PredefinedSlots.digit(), PredefinedSlots.hardcodedSlot('.'), PredefinedSlots.digit(), PredefinedSlots.digit(),
                            PredefinedSlots.hardcodedSlot('.'), PredefinedSlots.digit(), PredefinedSlots.digit(), PredefinedSlots.digit(), PredefinedSlots.digit()};

                    // dateSlots gives both date fields the shape dd.dd.dddd: the dots are
                    // hardcoded slots, so only the eight digits are typed, and the terminated mask
                    // accepts nothing after the last slot.
                    new MaskFormatWatcher(MaskImpl.createTerminated(PredefinedSlots.RUS_PASSPORT)).installOn(edt7);
                    new MaskFormatWatcher(MaskImpl.createTerminated(dateSlots)).installOn(edt5);
                    new MaskFormatWatcher(MaskImpl.createTerminated(dateSlots)).installOn(edt9);

                    // добавляем листенеры к текстовым полям
                    ltn.addTextChangedListener(new RegistrationFieldWatcher(activity, 0));
                    // Each watcher receives its own integer, 0 to 5 for the text fields in the
                    // order above and 7 and 8 for the two dates; these must stay in step with
                    // RegistrationFieldWatcher.
                    edt3.addTextChangedListener(new RegistrationFieldWatcher(activity, 1));
                    edt4.addTextChangedListener(new RegistrationFieldWatcher(activity, 2));
                    edt6.addTextChangedListener(new RegistrationFieldWatcher(activity, 3));
                    edt7.addTextChangedListener(new RegistrationFieldWatcher(activity, 4));
                    edt8.addTextChangedListener(new RegistrationFieldWatcher(activity, 5));
                    edt5.addTextChangedListener(new RegistrationFieldWatcher(activity, 7));
                    edt9.addTextChangedListener(new RegistrationFieldWatcher(activity, 8));
                    // инициализируем RecyclerView
                    activity.attachmentList = activity.findViewById(R.id.rvFile);
                    activity.attachmentList.setLayoutManager(new LinearLayoutManager(activity));
                    // The adapter shows activity.attachedFiles, the same list that mode 1 passes
                    // to ApiClient.request, so files added here are the ones uploaded with the
                    // registration.
                    activity.attachmentAdapter = new AttachmentAdapter( activity.attachedFiles,  activity, "file");
                    activity.attachmentAdapter.listener = activity;
                    activity.attachmentList.setAdapter(activity.attachmentAdapter);

                    // добавляем к кнопкам обработчики событий
                    final Button buttonAddFile = activity.findViewById(R.id.buttonAddFile);
                    // RegistrationClickListener is given 4 for adding a file and 5 for the next
                    // button.
                    buttonAddFile.setOnClickListener(new RegistrationClickListener(activity,4));
                    buttonRegInput.setOnClickListener(new RegistrationClickListener(activity,5));

                    // отображаем
                    activity.personalDataLayout.setVisibility(View.VISIBLE);
                } else if (string.equals("1")) {
                    // прячем окно запроса адреса, показываем окно уведомления об ошибке
                    activity.addressLayout.setVisibility(View.GONE);
                    // Status 1 normally comes from result false, though an error object with code
                    // 1 lands here too; no toast was shown for it, since doInBackground publishes
                    // only for other codes.
                    activity.checkFailedLayout.setVisibility(View.VISIBLE);
                }
                activity.dataStore.cancel();
                return;
            case 1:
                String string2 = (String) result;
                super.onPostExecute(string2);
                if (activity.dataStore.isShowing()) {
                    activity.dataStore.dismiss();
                }
                activity.dataStore.cancel();

                // если результат АПИ-метода полож-й, то...
                if (string2.equals("0")) {

                    // прячем окна ввода данных и условий
                    // и показываем окно ввода кода подтверждения
                    activity.inputLayout.setVisibility(View.GONE);
                    activity.userTermsLayout.setVisibility(View.GONE);
                    activity.confirmLayout.setVisibility(View.VISIBLE);
                    // если ошибка связана с промокодом, то...
                } else if (string2.equals("1002")) {
                    // отображаем текст ошибки
                    activity.promoErrorView.setText(activity.savedValue);
                    // Status 1002 shows savedValue under the promo field instead of as a toast.
                    activity.promoErrorView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                String string3 = (String) result;
                super.onPostExecute(string3);
                if (activity.dataStore.isShowing()) {
                    activity.dataStore.dismiss();
                }
                activity.dataStore.cancel();
                // если результат АПИ-метода полож-й, то...
                if (string3.equals("0")) {


                    // A confirmed code ends with a dialog that neither back press nor an outside
                    // touch can dismiss; its OK button is handled by ClickHandler with 13 and this
                    // task.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(activity.getString(R.string.ok), new ClickHandler(13,this));
                    String string4 = activity.getString(R.string.registration_succes);
                    builder.setMessage(string4);
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
        }
    }

    // фоновые запросы регистрации
    @Override
    public final Object doInBackground(Void[] voids) {
        // Each branch builds a parameter map, sends it through api.ApiClient and reduces the reply
        // to one status string; views are left to the UI-thread callbacks.
        switch (mode) {
            case 0:
                Void[] v                                    = (Void[])voids;
                String responseCode;
                String errorText;
                JSONObject map = null;
                // The generic data error is the default message, replaced by the server's message
                // when an error object carries one.
                errorText = activity.getString(R.string.data_error);
                // The "url" and "method" entries travel in the same map as the form fields passed
                // to ApiClient.request.
                final HashMap paramsMap = util.StringUtils.hashMapOf("url",
                        util.StringUtils.appendWith(new StringBuilder(), activity.serverUrl, "lk/api2/check_address_reg"), "method", "POST");
                paramsMap.put("account", activity.accountNumber);
                final lookup.AddressLookup.Helper converter = lookup.AddressLookup.helper;
                // Address text fields go through converter.clean, while account and regionCode are
                // sent as they are.
                paramsMap.put("city", converter.clean(activity.cityCode));
                paramsMap.put("street", converter.clean(activity.streetName));
                paramsMap.put("house", converter.clean(activity.houseNumber));
                paramsMap.put("flat", converter.clean(activity.flatNumber));
                paramsMap.put("region", activity.regionCode);
                try {
                    // On a JSONException or IOException, map stays null, so the branch below
                    // reports -1 and replaces the exception text with server_error.
                    map = api.ApiClient.request(paramsMap, null);
                } catch (JSONException | IOException err) {
                    errorText = err.toString();
                    err.printStackTrace();
                }
                if (map != null) {
                    // A result key decides the check: true gives 0 and false gives 1, and
                    // optBoolean also yields false for any value it cannot read as true.
                    if (map.has("result")) {
                        if (map.optBoolean("result")) {
                            responseCode = "0";
                        } else {
                            responseCode = "1";
                        }
                    } else if (map.has("error")) {
                        // An error object counts only when it has both message and code; then its
                        // code becomes the status, e.g. {"code":"1002","message":"..."} returns
                        // "1002" and the message is toasted. Missing keys, or an error that is not
                        // an object (JSONException), leave -2 with the data_error text.
                        responseCode = "-2";
                        try {
                            JSONObject jSONObject = map.getJSONObject("error");
                            if (!jSONObject.has("message") || !jSONObject.has("code")) {
                                responseCode = "-2";
                            } else {
                                responseCode = jSONObject.optString("code");
                                errorText = jSONObject.optString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        responseCode = "-2";
                    }
                } else {
                    responseCode = "-1";
                    errorText = activity.getString(R.string.server_error);
                }
                // Codes 0 and 1 are shown through panels in onPostExecute; every other code gets a
                // toast.
                if (!responseCode.equals("0") && !responseCode.equals("1"))
                    publishProgress(new String[]{errorText});

                // возвращаем переменную
                Object result=responseCode;
                return result;
            case 1:
                Void[] v2                            = (Void[])voids;
                String responseCode2;

                // значение по умолчанию
                JSONObject response;
                // устанавливаем сообщение об ошибке, уточняется
                // при выполнении запроса
                activity.savedValue= activity.getString(R.string.data_error);


                // фомируем url запроса и карту аргументов
                final HashMap args= util.StringUtils.hashMapOf("url",
                        util.StringUtils.appendWith(new StringBuilder(), activity.serverUrl, "lk/api2/registration?format=json"), "method", "POST");

                // The server keys differ from the activity field names: phone comes from fullName,
                // promocode from cityName, username from accountNumber and db from regionCode, so
                // check both sides before renaming either.
                args.put("username", activity.accountNumber);
                args.put("db", activity.regionCode);
                args.put("phone", activity.fullName);
                args.put("email", activity.email.trim());
                // regrule and privacy are always sent as 1.
                args.put("regrule", "1");
                args.put("privacy", "1");
                args.put("promocode", activity.cityName.trim());

                // Personal data is sent only when regionCode is "el"; both dates go out as
                // yyyy-MM-dd through AppUtils.formatDate, and the passport number loses all
                // spaces, e.g. "12 34 567890" becomes "1234567890".
                if (activity.regionCode.equals("el")) {
                    final lookup.AddressLookup.Helper converter2 = lookup.AddressLookup.helper;
                    args.put("last_name", converter2.clean(activity.lastName));
                    args.put("first_name",converter2.clean(activity.firstName));
                    args.put("middle_name", converter2.clean(activity.middleName));
                    args.put( "date_of_birth", AppUtils.formatDate(activity.birthDate, "yyyy-MM-dd"));
                    args.put("birth_place",    converter2.clean(activity.birthPlace));
                    args.put("passport_number",activity.documentNumber.replaceAll(" ", ""));
                    args.put("passport_issued_by",  converter2.clean(activity.documentIssuer));
                    args.put("date_of_issue",  AppUtils.formatDate(activity.documentDate, "yyyy-MM-dd"));
                }
                try {
                    // отправляем запрос вместе с файлами
                    response =api.ApiClient.request(args, activity.attachedFiles);

                } catch (JSONException | IOException exc) {
                    // response is null from here on, so the branch below overwrites this text with
                    // server_error and reports -1.
                    activity.savedValue = exc.toString();
                    exc.printStackTrace();
                    response = null;
                }
                if (response != null) {
                    // Errors are checked before result, and result counts as success only when it
                    // is the string OK; any other shape gives -2.
                    if (response.has("error")) {
                        responseCode2 = "-2";
                        try {
                            JSONObject errorData = response.getJSONObject("error");
                            if (errorData.has("message") && errorData.has("code")) {
                                responseCode2=errorData.optString("code");
                                activity.savedValue = errorData.optString("message");
                            } else {
                                responseCode2="-2";
                            }
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                        }
                    } else if (response.has("result") && response.optString("result").equals("OK")) {
                        responseCode2="0";
                    } else {
                        responseCode2="-2";
                    }
                } else {
                    activity.savedValue = activity.getString(R.string.server_error);
                    responseCode2="-1";
                }
                // ошибки, связанные с промокодом, помечаем отдельным кодом
                if (activity.savedValue.toLowerCase().contains("промо") || activity.savedValue.toLowerCase().contains("акция"))
                    responseCode2="1002";
                // The keyword test above runs after the status is set, so a matching savedValue
                // gives 1002 whatever came before. For example, server code 400 with a message
                // naming the promo code yields 1002, no toast, and the text shown under the promo
                // field.
                if (!responseCode2.equals("0") && !responseCode2.equals("1002"))
                    publishProgress(new Integer[]{1});

                //  возвращаем данные
                Object result2=responseCode2;
                return result2;
            default:
                Void[] v3                            = (Void[])voids;
                // Starting at -2 means an XML reply with neither a message nor result OK ends as a
                // generic data error.
                String responseCode3 = "-2";

                // устанавливаем сообщение о ошибке, которое
                // может уточнится в процессе работы
                activity.savedValue= activity.getString(R.string.data_error);

                // формируем url запроса
                // и карту нужных аргументов
                final HashMap args2 = util.StringUtils.hashMapOf("url",
                        util.StringUtils.appendWith(new StringBuilder(), activity.serverUrl, "lk/api2/check_confirm_code/"), "method", "POST");

                // добавляем логин и код подтверждения
                args2.put("username", activity.accountNumber);
                args2.put("code", activity.phoneNumber);
                // получаем из запроса xml документ
                final Document document;
                try {

                    // This endpoint is read as an XML Document through requestXml, unlike the JSON
                    // replies of the other two modes.
                    document = api.ApiClient.requestXml(args2, null);

                    if (document != null) {
                        document.getDocumentElement().normalize();
                        // если результат ошибочный
                        if (document.getElementsByTagName("message").getLength() > 0) {
                            // A message element marks an error, and code and message come from the
                            // first elements with those names; with no code element, item(0) is
                            // null, and the resulting NullPointerException is caught below as -1.
                            responseCode3 = document.getElementsByTagName("code").item(0)
                                    .getTextContent();
                            activity.savedValue = document.getElementsByTagName("message").item(0)
                                    .getTextContent();
                            // если результат полож-й
                        } else if ((document.getElementsByTagName("result").getLength() > 0)
                                && document.getElementsByTagName("result").item(0).getTextContent()
                                .equals("OK")) {
                            responseCode3="0";
                        }
                    } else {
                        // если ответ не получен
                        activity.savedValue = activity.getString(R.string.server_error);
                        responseCode3="-1";
                    }
                } catch (Exception excpt) {
                    // Any exception here, whether from the request or from the parsing, ends as -1
                    // with server_error.
                    excpt.printStackTrace();
                    // в случае ошибки
                    activity.savedValue = activity.getString(R.string.server_error);
                    responseCode3="-1";
                }

                // в случае ошибки сообщаем об этом пользователю
                if (!responseCode3.equals("0"))
                    publishProgress(new Integer[]{1});

                // возвращаем данные
                return responseCode3;
        }
    }
};
