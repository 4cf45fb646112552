/*
 * Click handler for BonusTransferActivity buttons, with the constructor's mode picking the action.
 * Both branches hide the keyboard first. Mode 0 starts ActionTask with the current text of
 * anotherAccountInput, read at click time, and any other mode runs BackgroundTask with code 3.
 */
package app.mobile;

import android.view.View;

public final class BonusTransferClickListener implements View.OnClickListener {
    public final BonusTransferActivity activity;
    public final int mode;

    public BonusTransferClickListener(BonusTransferActivity bonusTransferActivity, int i) {
        this.mode = i;
        this.activity = bonusTransferActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppUtils.hideKeyboard(this.activity);
                new ActionTask(activity).execute(new String[]{this.activity.anotherAccountInput.getText().toString()});
                return;
            default:
                AppUtils.hideKeyboard(this.activity);
                new BackgroundTask(3, this.activity).execute();
        }
    }
}
