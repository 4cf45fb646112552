/*
 * Loads one level of a registration address (city, street, house or flat) from the server in the
 * background and fills the activity's matching list. The level is the first execute argument; the
 * higher levels already chosen are read from the activity and sent along. A progress dialog opened
 * before the request is closed afterwards, any failure shows its message as a long toast, and on
 * success the input section gives way to the address section. The result is "0" on success, "-1"
 * when no response came back, "-2" for unusable data, or the server's own error code.
 */
package app.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import api.ApiClient;
import lookup.AddressLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationLookupTask extends AsyncTask {
    public final RegistrationActivity activity;
    public RegistrationActivity.AddressLevel currentType;

    public RegistrationLookupTask(RegistrationActivity registrationActivity) {
        super();
        this.activity = registrationActivity;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept in the activity's dataStore field, which onPostExecute later
        // dismisses and cancels, so this must run first.
        this.activity.dataStore = DelayedProgressDialog.showDelayed(this.activity, this.activity.getString(R.string.loading));
    }

    @Override
    public final Object doInBackground(Object[] type) {
        this.currentType = (RegistrationActivity.AddressLevel) type[0];
        // These defaults stand unless a later branch changes them: a response with neither a
        // result nor an error keeps "-2" and the data error text.
        String errorCode = "-2";
        String errorMessage = this.activity.getString(R.string.data_error);
        ArrayList<String> flatList = this.activity.flatList;
        ArrayList<String> houseList = this.activity.houseList;
        ArrayList<String> streetList = this.activity.streetList;
        ArrayList<String> cityList = this.activity.cityList;
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "POST");
        params.put("region", this.activity.regionCode);
        // The matching list is cleared before the request, so a failed request leaves it empty.
        // Each deeper level also sends the city, street and house chosen so far, cleaned by the
        // lookup helper.
        if (this.currentType == RegistrationActivity.AddressLevel.CITY) {
            cityList.clear();
            params.put("url", this.activity.serverUrl + "lk/api2/get_city");
        } else if (this.currentType == RegistrationActivity.AddressLevel.STREET) {
            streetList.clear();
            params.put("url", this.activity.serverUrl + "lk/api2/get_street");
            params.put("city", AddressLookup.helper.clean(this.activity.cityCode));
        } else if (this.currentType == RegistrationActivity.AddressLevel.HOUSE) {
            houseList.clear();
            params.put("url", this.activity.serverUrl + "lk/api2/get_house");
            params.put("city", AddressLookup.helper.clean(this.activity.cityCode));
            params.put("street", AddressLookup.helper.clean(this.activity.streetName));
        } else if (this.currentType == RegistrationActivity.AddressLevel.FLAT) {
            flatList.clear();
            params.put("url", this.activity.serverUrl + "lk/api2/get_flat");
            params.put("city", AddressLookup.helper.clean(this.activity.cityCode));
            params.put("street", AddressLookup.helper.clean(this.activity.streetName));
            params.put("house", AddressLookup.helper.clean(this.activity.houseNumber));
        }
        JSONObject json = null;
        try {
            json = ApiClient.request(params, null);
        } catch (JSONException | IOException jIOEx) {
            // Because json stays null here, the null branch below replaces this text with the
            // server error message and code "-1".
            String errorMessage2 = jIOEx.toString();
            jIOEx.printStackTrace();
            errorMessage = errorMessage2;
        }
        if (json != null) {
            if (json.has("result")) {
                try {
                    JSONArray items = json.getJSONArray("result");
                    this.activity.databaseHelper.getClass();
                    ArrayList<HashMap<String, String>> list = DatabaseHelper.jsonArrayToMaps(items);
                    // Each row must carry the level's key. A missing key throws, is caught below,
                    // and leaves the code at "-2", with the rows added before it kept in the list.
                    for (int i = 0; i < list.size(); i++) {
                        if (this.currentType == RegistrationActivity.AddressLevel.CITY) {
                            String city = (String) ((HashMap) list.get(i)).get("city");
                            Objects.requireNonNull(city);
                            cityList.add(city);
                        } else if (this.currentType == RegistrationActivity.AddressLevel.STREET) {
                            String street = (String) ((HashMap) list.get(i)).get("street");
                            Objects.requireNonNull(street);
                            streetList.add(street);
                        } else if (this.currentType == RegistrationActivity.AddressLevel.HOUSE) {
                            String house = (String) ((HashMap) list.get(i)).get("house_fixed");
                            Objects.requireNonNull(house);
                            houseList.add(house);
                        } else if (this.currentType == RegistrationActivity.AddressLevel.FLAT) {
                            String flat = (String) ((HashMap) list.get(i)).get("flat");
                            Objects.requireNonNull(flat);
                            flatList.add(flat);
                        }
                    }
                    errorCode = "0";
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (json.has("error")) {
                try {
                    JSONObject obj = json.getJSONObject("error");
                    // The server's code and message are taken only when both are present;
                    // otherwise the defaults stay.
                    if (obj.has("message")) {
                        if (obj.has("code")) {
                            errorCode = obj.optString("code");
                            errorMessage = obj.optString("message");
                        }
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }
        } else {
            errorMessage = this.activity.getString(R.string.server_error);
            errorCode = "-1";
        }
        // publishProgress hands the message to onProgressUpdate on the UI thread, where the toast
        // can be shown.
        if (!errorCode.equals("0")) {
            publishProgress(new String[]{errorMessage});
        }
        return errorCode;
    }

    @Override
    public final void onProgressUpdate(Object[] errorMessage) {
        // The array is the one built in doInBackground, with the error message as its only
        // element.
        String[] errorMessage2 = (String[]) errorMessage;
        super.onProgressUpdate(errorMessage2);
        Toast.makeText(this.activity.getApplicationContext(), errorMessage2[0], Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onPostExecute(Object status) {
        String resultCode = (String) status;
        ArrayList<String> flatList = this.activity.flatList;
        super.onPostExecute(resultCode);
        // A flat list holding one empty entry hides the flat input and enables
        // confirmation without a flat being chosen.
        if (this.currentType == RegistrationActivity.AddressLevel.FLAT && flatList.size() == 1 && ((String) flatList.get(0)).isEmpty()) {
            this.activity.flatLayout.setVisibility(View.GONE);
            this.activity.confirmButton.setEnabled(true);
        }
        // The dialog is dismissed only if it is still showing, and it is cancelled below whether
        // or not the request succeeded.
        if (this.activity.dataStore.isShowing()) {
            this.activity.dataStore.dismiss();
        }
        if (resultCode.equals("0")) {
            this.activity.inputLayout.setVisibility(View.GONE);
            // On success the input hides and the address section shows.
            this.activity.addressLayout.setVisibility(View.VISIBLE);
        }
        this.activity.dataStore.cancel();
    }
}
