/*
 * Opens the account edit screen for the given account and passes along the main screen's current
 * accountId as prevAccount.
 */
package app.mobile;

import android.content.Intent;

public final class OpenEditAccountRunnable implements Runnable {
    public final MainActivity activity;
    public final String account;

    public OpenEditAccountRunnable(MainActivity mainactivity, String s) {
        activity = mainactivity;
        account = s;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(activity, EditAccountActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("prevAccount", activity.accountId);
        activity.startActivity(intent);
    }
}
