/*
 * Reacts to clicks on three settings preferences, choosing the action by the mode given at
 * construction. Mode 0 toggles the debug setting, mode 1 opens PinActivity for the fragment's
 * account with mode 3, and any other mode shows a single-choice theme dialog. Every branch returns
 * true, reporting the click as handled.
 */
package app.mobile;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.Preference;

public final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final SettingsFragment settingsFragment;

    public SettingsPreferenceClickListener(SettingsFragment settingsFragment, int mode) {
        this.mode = mode;
        this.settingsFragment = settingsFragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        int mode = this.mode;
        SettingsFragment settingsFragment = this.settingsFragment;
        switch (mode) {
            case 0:
                // The field is flipped first and then stored under "debug_settings". apply() writes
                // in the background, so the field holds the current value right away.
                settingsFragment.debugEnabled = !settingsFragment.debugEnabled;
                SharedPreferences preferences = settingsFragment.getPreferenceManager().getSharedPreferences();
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("debug_settings", settingsFragment.debugEnabled);
                edit.apply();
                return true;
            case 1:
                Intent intent = new Intent(settingsFragment.getActivity(), PinActivity.class);
                intent.putExtra("account", settingsFragment.account);
                intent.putExtra("mode", 3);
                // startActivity is called on the fragment, so the fragment must be attached to an
                // activity.
                settingsFragment.startActivity(intent);
                return true;
            default:
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(settingsFragment.hostActivity);
                String string = settingsFragment.getString(R.string.color_theme);
                builder.setTitle(string);
                // The list marks selectedTheme as checked, and choices go to a ClickHandler with
                // code 18 bound to the fragment.
                builder.setSingleChoiceItems(settingsFragment.themeLabels, settingsFragment.selectedTheme, new ClickHandler(18, settingsFragment));
                // The dialog is kept in the fragment's authHelper field before it is shown,
                // replacing any dialog stored there earlier.
                settingsFragment.authHelper = builder.create();
                settingsFragment.authHelper.show();
                return true;
        }
    }
}
