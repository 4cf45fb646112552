/*
 * A spinner progress dialog that the user cannot cancel. When created through showDelayed, it
 * carries a DelayedRunnable posted on a shared handler. cancel and dismiss remove that pending
 * runnable before closing, so it does not run after the dialog is gone.
 */
package app.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public final class DelayedProgressDialog extends ProgressDialog {
    /**
     * This handler is shared by all instances; a Handler built with no arguments binds to the
     * looper of the thread that first loads this class.
     */
    public static final Handler uiHandler = new Handler();
    public DelayedRunnable dismissTask;

    public static DelayedProgressDialog showDelayed(Context context, String message) {
        DelayedProgressDialog d = new DelayedProgressDialog(context, R.style.CustomDialogTheme);
        d.setTitle(message);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        d.dismissTask = new DelayedRunnable(0, d);
        uiHandler.postDelayed(d.dismissTask, 750);
        return d;
    }

    public DelayedProgressDialog(Context context, int dialogStyle) {
        super(context, dialogStyle);
    }

    @Override
    public void cancel() {
        uiHandler.removeCallbacks(dismissTask);
        super.cancel();
    }

    @Override
    public void dismiss() {
        uiHandler.removeCallbacks(dismissTask);
        super.dismiss();
    }
}
