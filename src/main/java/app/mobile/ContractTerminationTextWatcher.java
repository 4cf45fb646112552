/*
 * Copies the edited text into ContractTerminationActivity after each change: mode 0 writes
 * phoneText and any other mode writes accountText. Only afterTextChanged acts, and the text is
 * stored as typed, untrimmed, so a cleared field stores an empty string.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

public final class ContractTerminationTextWatcher implements TextWatcher {
    public final ContractTerminationActivity activity;
    public final int mode;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                activity.phoneText = (s.toString());
                break;
            }
            default: {
                activity.accountText = (s.toString());
                break;
            }
        }
    }

    public ContractTerminationTextWatcher(ContractTerminationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
