/*
 * Handles a button press in one of PinActivity's dialogs, choosing the action by mode: 0 finishes
 * authentication with TRUE, 1 starts biometric authentication with the activity's prompt info, 2
 * reopens PinActivity with the same mode and account, and any other mode clears local data and
 * opens AuthActivity with mode 1.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;

public final class PinDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PinActivity activity;

    public PinDialogClickListener(PinActivity pinActivity, int i) {
        mode = i;
        activity = pinActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int modeInt = mode;
        switch (modeInt) {
            case 0: {
                PinActivity pinActView = activity;
                Boolean mode1 = Boolean.TRUE;
                int num = PinActivity.DEFAULT_MODE;
                pinActView.finishAuth(mode1);
                break;
            }
            case 1: {
                activity.biometricPrompt.authenticate(activity.promptInfo);
                break;
            }
            case 2: {
                // A new PinActivity is started; the current one is not finished here.
                Intent intent = new Intent(activity, PinActivity.class);
                intent.putExtra("mode", activity.mode);
                intent.putExtra("account", activity.account);
                activity.startActivity(intent);
                break;
            }
            default: {
                // Clearing runs before AuthActivity starts, on the activity's database.
                activity.dbHelper.clearData(activity.database);
                Intent intent2 = new Intent(activity, AuthActivity.class);
                intent2.putExtra("mode", 1);
                activity.startActivity(intent2);
            }
        }
    }
}
