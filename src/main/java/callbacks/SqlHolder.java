/*
 * The log-out preference click only shows a yes/no question. The yes button gets a ClickHandler of
 * kind 19 built on this listener, so the fragment, helper and database held here are what that
 * handler can reach. The no button gets a DialogDismissListener.
 */
package callbacks;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.mobile.ClickHandler;
import app.mobile.DatabaseHelper;
import app.mobile.DialogDismissListener;
import app.mobile.R;
import app.mobile.SettingsFragment;

/**
 * "Log out" preference: asks first; "yes" (ClickHandler kind 19) clears the local data and opens
 * the login screen.
 */
public final class SqlHolder implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final DatabaseHelper dbHelper;
    public final SQLiteDatabase database;

    public SqlHolder(SettingsFragment fragment, DatabaseHelper dbHelper, SQLiteDatabase database) {
        this.fragment = fragment;
        this.dbHelper = dbHelper;
        this.database = database;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.requireActivity())
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.yes, new ClickHandler(19, this))
                .setNegativeButton(R.string.no, new DialogDismissListener(0))
                .show();
        // Returning true marks the click as handled before any answer is given.
        return true;
    }
}
