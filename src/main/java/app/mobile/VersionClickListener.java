package app.mobile;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

/**
 * "App version" preference: while a newer version is announced (badge), opens the app's page in
 * Google Play or, without Play services, in AppGallery.
 */
public final class VersionClickListener implements Preference.OnPreferenceClickListener {
    public final boolean badge;
    public final SettingsFragment fragment;

    public VersionClickListener(boolean badge, SettingsFragment fragment) {
        this.badge = badge;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!badge) return false;
        String url = AppUtils.isPlayServicesAvailable(fragment.getActivity())
                ? "https://play.google.com/store/apps/details?id=" + fragment.requireActivity().getPackageName()
                : "https://appgallery.cloud.huawei.com/marketshare/app/APPGALLERY_APP_ID";
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
