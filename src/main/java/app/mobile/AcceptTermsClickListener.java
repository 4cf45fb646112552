/*
 * Handles a click in AcceptTermsActivity, choosing the action by the mode given at construction.
 * Mode 0 opens a terms web page whose address is built from the activity's account name, user type
 * and terms locale. Any other mode starts a BackgroundTask with code 2 for the activity.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class AcceptTermsClickListener implements View.OnClickListener {
    public final int mode;
    public final AcceptTermsActivity activity;

    public AcceptTermsClickListener(AcceptTermsActivity acceptTermsActivity, int mode) {
        this.mode = mode;
        this.activity = acceptTermsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        AcceptTermsActivity acceptTermsActivity = this.activity;
        switch (mode) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(acceptTermsActivity.dbHelper.buildTermsUrl(acceptTermsActivity.accountName, acceptTermsActivity.userType, acceptTermsActivity.termsLocale)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chrome is tried first. If it is not installed, the ActivityNotFoundException
                // handler clears the package so the system picks any app that handles the VIEW
                // intent.
                intent.setPackage("com.android.chrome");
                try {
                    acceptTermsActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    acceptTermsActivity.startActivity(intent);
                    return;
                }
            default:
                new BackgroundTask(2, acceptTermsActivity).execute(new Void[0]);
                return;
        }
    }
}
