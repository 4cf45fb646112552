/*
 * Calls AuthActivity.updateEnterButton after every text change in a watched field. The
 * before-change and on-change hooks do nothing.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

public final class EnterTextWatcher implements TextWatcher {
    public final int mode;
    public final AuthActivity authActivity;

    public EnterTextWatcher(AuthActivity authActivity, int mode) {
        this.mode = mode;
        this.authActivity = authActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // The mode is stored but does not change the outcome: both branches make the same call.
        switch (this.mode) {
            case 0:
                this.authActivity.updateEnterButton();
                return;
            default:
                this.authActivity.updateEnterButton();
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
