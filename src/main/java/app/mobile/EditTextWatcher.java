/*
 * Validates text typed into an EditActivity and enables its buttons, in one of two modes. Mode 0
 * normalises the value according to the activity's own mode and stores it in unusedString. It
 * enables button1 only when the value is valid and differs from activity.data. Any other mode
 * enables button2 for non-blank text and keeps the raw text as confirmCode.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

public final class EditTextWatcher implements TextWatcher {
    public final EditActivity activity;
    public final int mode;

    public EditTextWatcher(EditActivity a, int m) {
        this.mode = m;
        this.activity = a;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch(mode) {
            case 0: {
                final String s2 = s.toString();
                boolean b2;
                if (this.activity.mode == 1) {
                    this.activity.unusedString = s2;
                    b2 = true;
                } else if (this.activity.mode == 2) {
                    // keep only the digits of the formatted phone number
                    final ru.tinkoff.decoro.MaskImpl phoneMask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
                    phoneMask.insertAt(0, s2);
                    this.activity.unusedString = phoneMask.toUnformattedString().replace("+", "");
                    // Validity is judged on the formatted text, which must be exactly 18
                    // characters long, not on the number of digits.
                    b2 = (s2.length() == 18);
                } else if (this.activity.mode == 3) {
                    this.activity.unusedString = s2;
                    b2 = Patterns.EMAIL_ADDRESS.matcher((CharSequence)s2).matches();
                } else {
                    // Any other activity mode counts as valid but leaves unusedString as it was.
                    b2 = true;
                }

                if (!this.activity.unusedString.equals(this.activity.data) && b2) {
                    this.activity.button1.setEnabled(true);
                } else {
                    this.activity.button1.setEnabled(false);
                }
                return;
            }
            default: {
                if (s.toString().trim().equals("")) {
                    this.activity.button2.setEnabled(false);
                } else {
                    this.activity.button2.setEnabled(true);
                }
                // confirmCode is stored untrimmed, even when the text is blank.
                this.activity.confirmCode = s.toString();
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
