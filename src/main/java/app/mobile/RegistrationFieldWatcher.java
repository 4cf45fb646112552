/*
 * Stores each edit of a registration form field on RegistrationActivity, choosing the field by the
 * type given at construction. Text fields are copied as typed, and the two date fields are parsed
 * once they reach full length. The phone field also toggles the check button, and the default type
 * sets the city and clears the promo error.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

// Class for receiving data from text fields in a registration form
public final class RegistrationFieldWatcher implements TextWatcher {
    public final int type;
    public final RegistrationActivity activity;

    // Constructor
    public RegistrationFieldWatcher(RegistrationActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    // Stores the entered value in the registration form
    @Override
    public final void afterTextChanged(Editable input) {
        switch (type) {
            case 0:
                activity.lastName = input.toString();
                return;
            case 1:
                activity.firstName = input.toString();
                return;
            case 2:
                activity.middleName = input.toString();
                return;
            case 3:
                activity.birthPlace = input.toString();
                return;
            case 4:
                activity.documentNumber = input.toString();
                return;
            case 5:
                activity.documentIssuer = input.toString();
                return;
            case 6:
                // The check button is enabled only when the phone holds non-blank text, but the
                // value is stored untrimmed.
                if (input.toString().trim().equals("")) {
                    activity.checkButton.setEnabled(false);
                } else {
                    activity.checkButton.setEnabled(true);
                }
                activity.phoneNumber = input.toString();
                return;
            case 7:
                // A date is parsed only at exactly ten characters; shorter text leaves the earlier
                // value in place. Non-lenient parsing rejects impossible dates: for example,
                // "31.02.2000" throws and sets birthDate to null.
                if (input.toString().length() == 10) {
                    RegistrationActivity _this = activity;
                    try {
                        DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        format.setLenient(false);
                        _this.birthDate = format.parse(input.toString());
                        return;
                    } catch (Exception e) {
                        _this.birthDate = null;
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 8:
                // The same rule holds for the document date: ten characters, strict dd.MM.yyyy,
                // and null when it doesn't parse.
                if (input.toString().length() == 10) {
                    RegistrationActivity _this = activity;
                    try {
                        DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        format.setLenient(false);
                        _this.documentDate = format.parse(input.toString());
                        return;
                    } catch (Exception e) {
                        _this.documentDate = null;
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 9:
                activity.accountNumber = input.toString();
                return;
            case 10:
                activity.phone = input.toString();
                return;
            case 11:
                activity.email = input.toString();
                return;
            default:
                // Types 12 and up, and any other unlisted type, land here; changing the city hides
                // the promo error message.
                activity.cityName = input.toString();
                activity.promoErrorView.setText("");
                activity.promoErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged stores values; the other two callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
