/*
 * Acts on BiometricPrompt results for PinActivity, choosing the action by the activity's mode.
 * Errors finish authentication only in mode 1. On success, mode 1 enables fingerprint_settings,
 * mode 2 marks the app authenticated and opens MainActivity, and mode 3 reopens PinActivity in
 * mode 4. Mode 5 turns off auth_settings and fingerprint_settings before opening MainActivity, and
 * other modes do nothing.
 */
package app.mobile;

import android.content.Intent;
import android.content.SharedPreferences;


public final class PinResultHandler extends androidx.biometric.BiometricPrompt.AuthenticationCallback
{
    public final PinActivity activity;

    public PinResultHandler(final PinActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // In mode 1 an error still calls finishAuth(true); in every other mode errors, user
        // cancellation included, are ignored.
        if (this.activity.mode == 1) {
            this.activity.finishAuth(true);
        }
    }

    @Override
    public void onAuthenticationSucceeded(androidx.biometric.BiometricPrompt.AuthenticationResult result) {
        final SharedPreferences.Editor editor1;
        if (this.activity.mode == 1) {
            editor1 = this.activity.prefs.edit();
            editor1.putBoolean("fingerprint_settings", true);
            editor1.apply();
            this.activity.finishAuth(true);
        }
        else {
            if (this.activity.mode == 2) {
                // Set before MainActivity starts; account and nav are passed on unchanged.
                AppState.authenticated = true;
                final Intent intent = new Intent(this.activity, MainActivity.class);
                intent.putExtra("account", this.activity.account);
                intent.putExtra("nav", this.activity.nav);
                this.activity.startActivity(intent);
                return;
            }
            if (this.activity.mode == 3) {
                final Intent intent2 = new Intent(this.activity, PinActivity.class);
                intent2.putExtra("mode", 4);
                this.activity.startActivity(intent2);
                return;
            }
            if (this.activity.mode == 5) {
                // Mode 5 writes to the mysettings file by name, while mode 1 uses the activity's
                // prefs field.
                final SharedPreferences.Editor editor2 = this.activity.getSharedPreferences("mysettings", 0).edit();
                editor2.putBoolean("auth_settings", false);
                editor2.putBoolean("fingerprint_settings", false);
                editor2.apply();
                final Intent intent3 = new Intent(this.activity, MainActivity.class);
                intent3.putExtra("account", this.activity.account);
                intent3.putExtra("nav", this.activity.nav);
                this.activity.startActivity(intent3);
            }
        }
    }
}
