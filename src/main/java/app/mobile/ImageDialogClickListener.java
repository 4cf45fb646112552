/*
 * Dialog click listener that holds an integer mode. onClick switches on the mode but takes no
 * action for mode 0 or any other value.
 */
package app.mobile;

import android.content.DialogInterface;

public final class ImageDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public ImageDialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                break;
            }
        }
    }
}
