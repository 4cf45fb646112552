/*
 * Hides the soft keyboard whenever the attached view is touched, for one of three payment
 * activities chosen by kind. Kind 0 is for PaymentSearchActivity, 1 for PaymentTransferActivity,
 * and any other value for PaymentTransferFormActivity.
 */
package app.mobile;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

public final class HideKeyboardTouchListener implements View.OnTouchListener {

    public final int kind;
    public final AppCompatActivity host;

    public HideKeyboardTouchListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.host = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The host must be an instance of the class that matches kind, otherwise the cast throws
        // ClassCastException. The touched view's window token tells the input manager which
        // window's keyboard to hide.
        switch (kind) {
            case 0: {
                InputMethodManager imm = (InputMethodManager)
                        ((PaymentSearchActivity) host).getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            }
            case 1: {
                InputMethodManager imm = (InputMethodManager)
                        ((PaymentTransferActivity) host).getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            }
            default: {
                InputMethodManager imm = (InputMethodManager)
                        ((PaymentTransferFormActivity) host).getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch as
        // usual.
        return false;
    }
}
