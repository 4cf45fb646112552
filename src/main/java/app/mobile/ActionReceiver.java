/*
 * Dispatches a received broadcast to a MyAccountFragment according to the action code fixed at
 * construction. Code 0 passes the intent's "account" extra to updateServiceBadge, and any other
 * code calls updateNotificationDot.
 */
package app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionReceiver extends BroadcastReceiver {

    public final MyAccountFragment handler;
    public final int action;

    public ActionReceiver(MyAccountFragment handler, int action) {
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (action) {
            case 0:
                // getStringExtra yields null when the extra is absent, and that null is handed on
                // unchanged.
                String account = intent.getStringExtra("account");
                handler.updateServiceBadge(account);
                break;
            default:
                handler.updateNotificationDot();
                break;
        }
    }
}
