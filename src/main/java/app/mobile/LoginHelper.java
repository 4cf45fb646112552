package app.mobile;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shared end of a login attempt (AccountTask kinds 2 and 3).
 */
public final class LoginHelper {
    /** Tells the main screen to reload its account list and request badges ("updateRequsets"). */
    public static void onLoginFinished(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updateRequsets"));
    }
}
