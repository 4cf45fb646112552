package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies a RefundActivity contact field into the activity: field 0 is the phone (selectedPerson),
 * any other the email (selectedProvider), the names the Next button checks.
 */
public final class RefundTextWatcher implements TextWatcher {
    public final RefundActivity activity;
    public final int field;

    public RefundTextWatcher(RefundActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (field == 0) {
            activity.selectedPerson = s.toString();
        } else {
            activity.selectedProvider = s.toString();
        }
    }
}
