/*
 * Dialog button listener that starts an AccountLoadTask for the holder's activity: mode 0 loads
 * the activity's own account into accountTask, and any other mode loads holder.accountName into
 * otherAccountTask.
 */
package app.mobile;

import android.content.DialogInterface;

public final class AccountEditDialogListener implements DialogInterface.OnClickListener {
    public final AccountDialogHolder holder;
    public final int mode;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each new task is stored on the activity by the assignment before execute runs.
        switch (mode) {
            case 0: {
                (this.holder.activity.accountTask = new AccountLoadTask(this.holder.activity, 0)).execute(new String[]{holder.activity.account});
                break;
            }
            default: {
                (this.holder.activity.otherAccountTask = new AccountLoadTask(this.holder.activity, 1)).execute(new String[]{holder.accountName});
                break;
            }
        }
    }

    public AccountEditDialogListener(AccountDialogHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
