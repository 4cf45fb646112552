/*
 * Turns on the "fingerprint_settings" preference once a biometric prompt succeeds. It sets the
 * shared handled flag, stores true in the fragment's shared preferences and checks the matching
 * switch so the screen agrees with the stored value. Authentication errors are ignored, leaving
 * the setting and the flag as they were.
 */
package app.mobile;

import android.content.SharedPreferences;

import androidx.preference.SwitchPreferenceCompat;

public final class FingerprintEnableCallback extends androidx.biometric.BiometricPrompt.AuthenticationCallback {
    public final SettingsFragment settings;
    public final boolean[] handled;

    public FingerprintEnableCallback(SettingsFragment settingsFragment, boolean[] handled) {
        super();
        this.settings = settingsFragment;
        this.handled = handled;
    }

    @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
    public final void onAuthenticationSucceeded(androidx.biometric.BiometricPrompt.AuthenticationResult result) {
        // The flag goes into a shared array, so whoever passed it can see that this ran.
        this.handled[0] = true;
        SettingsFragment settingsFragment = this.settings;
        SharedPreferences preferences = settingsFragment.getPreferenceManager().getSharedPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("fingerprint_settings", true);
        // apply() saves asynchronously, and the switch is updated without waiting for the write.
        edit.apply();
        ((SwitchPreferenceCompat) settingsFragment.findPreference("fingerprint_settings")).setChecked(true);
    }
}
