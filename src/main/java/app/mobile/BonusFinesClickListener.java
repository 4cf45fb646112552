/*
 * Handles a dialog button by returning from BonusFinesActivity to MainActivity's bonus section for
 * the same account; both kind values run identical code.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;

public final class BonusFinesClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * holder.target must be a BonusFinesActivity, because every use casts it to that type and a
     * different target throws ClassCastException.
     */
    public final AccountTask holder;

    public BonusFinesClickListener(AccountTask holder, int i) {
        this.kind = i;
        this.holder = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                AccountTask acTask = this.holder;
                Intent intent = new Intent((BonusFinesActivity) acTask.target, MainActivity.class);
                // The activity's current account is passed on so that MainActivity opens the bonus
                // section for that same account.
                intent.putExtra("account", ((BonusFinesActivity) acTask.target).account);
                intent.putExtra("nav", "bonus");
                ((BonusFinesActivity) acTask.target).startActivity(intent);
                return;
            default:
                AccountTask acTask2 = this.holder;
                Intent intent2 = new Intent((BonusFinesActivity) acTask2.target, MainActivity.class);
                intent2.putExtra("account", ((BonusFinesActivity) acTask2.target).account);
                intent2.putExtra("nav", "bonus");
                ((BonusFinesActivity) acTask2.target).startActivity(intent2);
                return;
        }
    }
}
