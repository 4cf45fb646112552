/*
 * Checks a registration account against the server in the background, then moves
 * RegistrationActivity to its next step. Before the request, a delayed progress dialog is stored
 * in dataStore. doInBackground normalises the phone, sends the account number and region code, and
 * leaves the user message in savedValue and the promo flag in isValid. onProgressUpdate toasts
 * savedValue for any non-zero status. onPostExecute closes the dialog and, on "0", shows either
 * the terms step or, for region "el", the address pickers with a city lookup.
 */
package app.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.w3c.dom.Document;

import api.ApiClient;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import util.StringUtils;

public final class SendRegistrationTask extends AsyncTask<Void, Integer, String> { public final RegistrationActivity activity;

@Override
protected void onPreExecute() {
super.onPreExecute();


activity.dataStore = DelayedProgressDialog.showDelayed(activity,activity.getString(R.string.loading));


} @Override
    protected String doInBackground(Void... voids) { String value = "-2";
        final RegistrationActivity reg = activity;
        // The phone passes through a terminated Russian-number mask, and toUnformattedString
        // returns it without mask formatting.
        final MaskImpl phoneFormatter = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        phoneFormatter.insertAt(0, reg.phone);
        String string2 = phoneFormatter.toUnformattedString();
        // keep only the last 11 digits
        int start = (string2.length() > 11) ? (string2.length() - 11) : 0;
        // Only the last 11 characters are kept, and the result is stored in fullName. A
        // 12-character string starts at index 1, and 11 or fewer characters are kept whole.
        reg.fullName = string2.substring(start);
        // savedValue starts as the generic data error, so a failure path always has a message to
        // toast.
        reg.savedValue = reg.getString(R.string.data_error);

        HashMap<String, String> params = StringUtils.hashMapOf("url", StringUtils.appendWith(new StringBuilder(), reg.serverUrl, "lk/api2/check_account/"), "method", "POST");
        params.put("username", reg.accountNumber);
        params.put("db", reg.regionCode);

        try {
            final Document document = ApiClient.requestXml(params, null);

            // Status values are: -1 with no document; the server's code plus message when a
            // message element exists; 0 for result OK; -2 otherwise. An exception leaves the
            // initial -2.
            if (document != null) {
                document.getDocumentElement().normalize();
                if (document.getElementsByTagName("message").getLength() > 0) {
                    value = document.getElementsByTagName("code").item(0).getTextContent();
                    reg.savedValue = document.getElementsByTagName("message").item(0).getTextContent();

                } else {
                    if (document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
                        value = "0";
                    } else {
                        value = "-2";
                    }
                    // The promo flag is only read when no message element came back. isValid is
                    // only ever set to true here and otherwise keeps its earlier value.
                    if (document.getElementsByTagName("promo").getLength() > 0 && document.getElementsByTagName("promo").item(0).getTextContent().equals("OK")) {
                        reg.isValid = true;
                    }
                }

            } else {
                value = "-1";
                reg.savedValue = reg.getString(R.string.server_error);
            }
        } catch (final Exception e) { e.printStackTrace();
            reg.savedValue = reg.getString(R.string.data_error);
        }
        if (!value.equals("0")) {
            publishProgress(1);
        }
        return value;
}@Override protected void onProgressUpdate(Integer... aarray) { super.onProgressUpdate(aarray);
                                                               Toast.makeText(activity.getApplicationContext(), activity.savedValue, Toast.LENGTH_LONG).show();
                                                             }@Override
    protected void onPostExecute(String result) { super.onPostExecute(result);
        final RegistrationActivity reg = activity;
        if (reg.dataStore.isShowing()) {
            reg.dataStore.dismiss();
        }
        reg.dataStore.cancel();
        if (result.equals("0")) {
            // Any region other than "el" goes to the terms step and shows the promo-code row only
            // when the server reported promo OK.
            if (!reg.regionCode.equals("el")) {
                reg.inputLayout.setVisibility(View.GONE);
                reg.userTermsLayout.setVisibility(View.VISIBLE);
                if (reg.isValid) {
                    reg.promocodeLayout.setVisibility(View.VISIBLE);
                } else {
                    reg.promocodeLayout.setVisibility(View.GONE);
                }
            } else {
                // Region "el" switches to cascading address selection. The labels reset to
                // prompts, and street, house, flat and the next button start disabled. Each view
                // gets a RegistrationClickListener mode: 7 city, 0 street, 1 house, 2 flat, 3
                // next.
                reg.cityView = (TextView) reg.findViewById(R.id.textViewCity);
                reg.cityView.setText(reg.getString(R.string.select_city));
                reg.streetView = (TextView) reg.findViewById(R.id.textViewStreet);
                reg.streetView.setText(reg.getString(R.string.select_street));
                reg.houseView = (TextView) reg.findViewById(R.id.textViewHouse);
                reg.houseView.setText(reg.getString(R.string.select_house));
                reg.flatView = (TextView) reg.findViewById(R.id.textViewFlat);
                reg.flatView.setText(reg.getString(R.string.select_flat));
                reg.streetView.setEnabled(false);
                reg.houseView.setEnabled(false);
                reg.flatView.setEnabled(false);
                reg.confirmButton = (Button) reg.findViewById(R.id.buttonAddressNext);
                reg.confirmButton.setEnabled(false);
                reg.cityView.setOnClickListener(new RegistrationClickListener(reg, 7));
                reg.streetView.setOnClickListener(new RegistrationClickListener(reg, 0));
                reg.houseView.setOnClickListener(new RegistrationClickListener(reg, 1));
                reg.flatView.setOnClickListener(new RegistrationClickListener(reg, 2));
                ((Button) reg.findViewById(R.id.buttonAddressNext)).setOnClickListener(new RegistrationClickListener(reg, 3));
                // Address loading starts at the CITY level.
                new RegistrationLookupTask(reg).execute(new RegistrationActivity.AddressLevel[]{RegistrationActivity.AddressLevel.CITY});
            }
            // confirmLayout is hidden on success in both branches.
            reg.confirmLayout.setVisibility(View.GONE);
        }
    }






 public SendRegistrationTask(RegistrationActivity register) { activity = register; }}
