/*
 * Handles a dialog button by returning from the bonus transfer screen to MainActivity, passing the
 * account and the nav value "bonus" as extras. The task's target must be a BonusTransferActivity,
 * since it is cast to one to build and start the Intent; both kind values do the same, and the
 * pressed button is ignored.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;

public final class BonusDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BackgroundTask task;

    public BonusDialogListener(BackgroundTask network, int state) {
        this.kind = state;
        task = network;
    }

    @Override
    public final void onClick(DialogInterface di, int button){
        BackgroundTask network;
        switch (kind) {
            case 0:

                // возвращаемся на главный экран, в раздел бонусов
                network = task;
                // The account extra is read from the same target activity that starts the Intent.
                Intent intent = new Intent((BonusTransferActivity) network.target, MainActivity.class);
                intent.putExtra("account", ((BonusTransferActivity)task.target).account);
                intent.putExtra("nav", "bonus");
                ((BonusTransferActivity)task.target).startActivity(intent);
                return;
            default:
                // возвращаемся на главный экран, в раздел бонусов
                network = task;
                Intent intent2 = new Intent((BonusTransferActivity) network.target, MainActivity.class);
                intent2.putExtra("account", ((BonusTransferActivity)task.target).account);
                intent2.putExtra("nav", "bonus");
                ((BonusTransferActivity)task.target).startActivity(intent2);
                return;
        }
    }
}
