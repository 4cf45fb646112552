package callbacks;

import androidx.biometric.BiometricPrompt;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.mobile.SettingsFragment;

/**
 * Fingerprint switch. Turning it off takes effect at once; turning it on keeps it off until the
 * fingerprint is confirmed (FingerprintEnableCallback then sets it). handled[0] is the current
 * state, shared with that callback.
 */
public final class FingerprintPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public SettingsFragment owner;
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo info;
    public boolean[] handled;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The switch has already flipped itself (and stored the new value) before this runs.
        if (handled[0]) {
            handled[0] = false;
        } else {
            ((SwitchPreferenceCompat) preference).setChecked(false);
            prompt.authenticate(info);
        }
        return true;
    }
}
