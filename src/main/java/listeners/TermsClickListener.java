/*
 * With badge set, a click starts AcceptTermsActivity for the fragment's current account. Otherwise
 * it reads the account's stored info, builds the terms URL from it, and opens that URL in a view
 * intent aimed at one browser package. If that package is missing, it falls back to any app that
 * handles the link.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.preference.Preference;

import app.mobile.AcceptTermsActivity;
import app.mobile.AccountInfo;
import app.mobile.DatabaseHelper;
import app.mobile.SettingsFragment;

/**
 * "User terms" preference. With the "terms updated" badge it opens AcceptTermsActivity so the new
 * terms can be accepted; otherwise it opens the terms page in a browser (Chrome first).
 */
public final class TermsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final DatabaseHelper dbHelper;
    public final SQLiteDatabase database;
    public final boolean badge;

    public TermsClickListener(SettingsFragment fragment, DatabaseHelper dbHelper, SQLiteDatabase database, boolean badge) {
        this.fragment = fragment;
        this.dbHelper = dbHelper;
        this.database = database;
        this.badge = badge;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String account = fragment.account;
        if (badge) {
            fragment.startActivity(new Intent(fragment.getActivity(), AcceptTermsActivity.class).putExtra("account", account));
            return true;
        }
        AccountInfo info = dbHelper.getAccountInfo(database, account);
        // The tariff picks the region text: 2 gives "bur", 3 gives "el", and any other value gives
        // "ches". For example, tariff 3 builds the URL with "el".
        String region = info.tariff == 2 ? "bur" : info.tariff == 3 ? "el" : "ches";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dbHelper.buildTermsUrl(account, info.userName, region, String.valueOf(info.type), info.emailValue)));
        intent.setPackage("com.android.chrome");
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Starting the intent pinned to a missing package throws ActivityNotFoundException.
            // Clearing the package lets the system choose any app that can view the URL.
            intent.setPackage(null);
            fragment.startActivity(intent);
        }
        return true;
    }
}
