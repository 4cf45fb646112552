package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK on "you joined the bonus programme" (AccountTask kind 4): opens the bonus tab of the account.
 */
public final class BannerApplication implements DialogInterface.OnClickListener {
    public final AccountTask task;

    public BannerApplication(int kind, AccountTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BonusAboutActivity activity = (BonusAboutActivity) task.target;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("account", activity.account);
        intent.putExtra("nav", "bonus");
        activity.startActivity(intent);
    }
}
