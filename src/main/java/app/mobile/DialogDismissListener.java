package app.mobile;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog: kind 1 cancels it, every other kind dismisses it.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) dialog.cancel();
        else dialog.dismiss();
    }
}
