/*
 * Copies the text of one of three RequestAddActivity input fields into the activity after each
 * edit. Field 0 writes to message, field 1 to extraText, and any other code to extraNote. The
 * before-change and on-change callbacks do nothing.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldWatcher implements TextWatcher {
    public final int field;
    public final RequestAddActivity activity;

    public FieldWatcher(RequestAddActivity activity, int field) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (field) {
            case 0:
                // The whole current text replaces the stored value on every edit.
                activity.message = s.toString();
                break;

            case 1:
                activity.extraText = s.toString();
                break;

            // Any field code other than 0 and 1 lands here.
            default:
                activity.extraNote = s.toString();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int cursorEnd, int cursorPos, int cursorStart) {

        switch (field) {
            case 0:
                break;

            case 1:
                break;

            default:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int cursorEnd, int cursorPos, int cursorStart) {

        switch (field) {
            case 0:
                break;

            case 1:
                break;

            default:
        }
    }
}
