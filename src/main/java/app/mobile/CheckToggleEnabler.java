/*
 * Keeps a button enabled only while a compound button is checked. Every variant code, including
 * the default branch, does the same thing: checking enables the button and unchecking disables it,
 * so the code passed to the constructor does not change the result.
 */
package app.mobile;

import android.widget.Button;
import android.widget.CompoundButton;

public final class CheckToggleEnabler implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final Button button;

    public CheckToggleEnabler(Button b, int type) {
        this.variant = type;
        this.button = b;
    }


    @Override
    public final void onCheckedChanged(CompoundButton check, boolean state){

        // For example, unchecking a box with variant 7 reaches the default branch and disables the
        // button.
        switch(variant){

            case 0:
                if(state)
                    button.setEnabled(true);
                else button.setEnabled(false);
                break;

            case 1:
                if(state)
                    button.setEnabled(true);
                else button.setEnabled(false);
                break;

            case 2:
                if(state)
                    button.setEnabled(true);
                else button.setEnabled(false);
                break;

            default:

                if(state)
                    button.setEnabled(true);
                else button.setEnabled(false);
                break;


        }
    }



}
