/*
 * Mirrors ResetPassActivity's two inputs into the activity and gates their buttons after each
 * edit: mode 0 writes confirmCode and drives bt2, and any other mode writes account and drives
 * bt1.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

public final class ResetPassTextWatcher implements TextWatcher {
    public final ResetPassActivity activity;
    public final int mode;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                // The button is enabled only when the trimmed text is non-empty, but the untrimmed
                // text is stored, so two spaces disable the button and are still saved as the
                // value.
                if (s.toString().trim().equals("")) {
                    this.activity.bt2.setEnabled(false);
                } else {
                    this.activity.bt2.setEnabled(true);
                }

                this.activity.confirmCode = s.toString();
                break;
            }
            default: {
                if (s.toString().trim().equals("")) {
                    this.activity.bt1.setEnabled(false);
                } else {
                    this.activity.bt1.setEnabled(true);
                }

                this.activity.account = s.toString();
                break;
            }
        }
    }

    public ResetPassTextWatcher(ResetPassActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
