/*
 * Receives broadcasts for MainActivity. In mode 0 it passes the itemId extra, 0 when absent, to
 * updateBadge; any other mode falls out of the switch, ignores itemId and reloads the accounts.
 */
package app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ItemSelectReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainActivity owner;

    public ItemSelectReceiver(MainActivity a, int m) {
        super();
        this.mode = m;
        this.owner = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final int mode = this.mode;
        switch (mode) {
            case 0: {
                int n = intent.getIntExtra("itemId", 0);
                this.owner.updateBadge(n);
                return;
            }
            default:
        }
        intent.getIntExtra("itemId", 0);
        this.owner.loadAccounts();
    }
}
