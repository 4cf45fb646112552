package app.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * PIN keypad key, acting on press. Kind 0 is digit 9, 1 is 0, 2 deletes the last digit, 3 asks
 * for the fingerprint, and kinds 4 to 11 are the digits 1 to 8.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    public final PinActivity activity;
    public final int kind;

    public ButtonTouchListener(PinActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        PinActivity a = activity;
        switch (kind) {
            case 2:
                if (a.enteredCount > 0) {
                    a.enteredCount--;
                    a.enteredPin = a.enteredPin.substring(0, a.enteredCount);
                    ((ImageView) a.dots.get(a.enteredCount)).setEnabled(false);
                }
                break;
            case 3:
                a.biometricPrompt.authenticate(a.promptInfo);
                break;
            default:
                // Further digits are ignored once four are entered.
                if (a.enteredCount < 4) {
                    a.enteredPin += kind == 0 ? "9" : kind == 1 ? "0" : String.valueOf(kind - 3);
                    a.enteredCount++;
                    a.verifyEnteredPin();
                }
        }
        // false keeps the button's own pressed state and click handling.
        return false;
    }
}
