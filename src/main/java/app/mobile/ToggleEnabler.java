/*
 * Keeps a button's enabled state equal to a switch's checked state. The type picks the target: 0
 * for EditActivity's button3, 1 for PhoneAuthFragment's thirdButton, and anything else for
 * RegistrationActivity's secondButton.
 */
package app.mobile;

import android.widget.CompoundButton;

// Class for enabling and disabling a button with a switch
public final class ToggleEnabler implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object target;

    // Constructor
    public ToggleEnabler(int type, Object activity) {
        this.type = type;
        this.target = activity;
    }

    // Method for handling an action with a switch
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // target is cast to the class that the type names, so the type and the object must match,
        // or the cast throws ClassCastException.
        switch (type) {
            case 0:
                EditActivity _this = (EditActivity) target;
                if (isChecked) {
                    _this.button3.setEnabled(true);
                } else {
                    _this.button3.setEnabled(false);
                }
                return;
            case 1:
                PhoneAuthFragment _this2 = (PhoneAuthFragment) target;
                if (isChecked) {
                    _this2.thirdButton.setEnabled(true);
                } else {
                    _this2.thirdButton.setEnabled(false);
                }
                return;
            default:
                RegistrationActivity _this3 = (RegistrationActivity) target;
                if (isChecked) {
                    _this3.secondButton.setEnabled(true);
                } else {
                    _this3.secondButton.setEnabled(false);
                }
        }
    }
}
