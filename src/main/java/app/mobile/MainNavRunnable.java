/*
 * Deferred navigation action run against MainActivity, with the constructor's mode picking the
 * branch. Mode 0 selects the my-account tab and broadcasts "UpdateMenuBadgeCount" for the settings
 * item so its badge is redrawn. Any other mode opens AuthActivity in mode 2 for the activity's
 * current accountId.
 */
package app.mobile;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class MainNavRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainNavRunnable(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_my_account);
                Intent intent = new Intent("UpdateMenuBadgeCount");
                intent.putExtra("itemId", R.id.nav_settings);
                LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                return;
            default:
                MainActivity owner = this.activity;
                Intent authIntent = new Intent(owner, AuthActivity.class);
                authIntent.putExtra("mode", 2);
                authIntent.putExtra("account", owner.accountId);
                owner.startActivity(authIntent);
                return;
        }
    }
}
