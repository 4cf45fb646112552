/*
 * Shows the given AlertDialog.Builder when run, and each show builds a new dialog from it; both
 * kind values behave the same.
 */
package app.mobile;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowRunnable implements Runnable{

    public final int kind;

    public final AlertDialog.Builder dialog;

    public DialogShowRunnable(AlertDialog.Builder builder, int state)
    {
        this.kind = state;
        dialog = builder;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:

        final AlertDialog.Builder R = dialog;
        R.show();
                    return;
            default:

        final AlertDialog.Builder builder2 = dialog;
        builder2.show();
        }
    }
}
