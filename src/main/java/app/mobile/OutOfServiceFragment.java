/*
 * Shows a full-screen notice for an account that cannot be used right now: a lock icon and
 * blocked-account text when the "mode" argument is 2, otherwise a wrench icon and out-of-service
 * text. onCreateView reads the "account", "nav" and "mode" arguments, opens the database and
 * preferences, and wires the views. onResume then calls checkAccountStatus, which leaves the
 * screen for navTarget through MainActivity once the account is available and enabled. It starts a
 * LoginTask when the stored balance is at least 5.0. The database must be opened in onCreateView
 * before onResume uses it.
 */
package app.mobile;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class OutOfServiceFragment extends Fragment {

    /**
     * Empty when no arguments are given; it is the lookup key for both the database record and the
     * preferences entry.
     */
    public String accountId = "";
    public String navTarget = "myaccount";
    /**
     * Stays 0 without arguments but defaults to 1 when arguments lack "mode"; both values select
     * the out-of-service text.
     */
    public int mode;
    public SharedPreferences preferences;
    public String pendingMessage;
    public double balance;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public String savedAccount;
    public View rootView;
    public Button retryButton;
    public ImageView imageView;
    public TextView titleTextView;
    public TextView subtitleTextView;
    public LoginTask accountCheckTask;

    /**
     * Caches the balance for onResume and leaves the screen only when the account is both
     * available and enabled; otherwise the notice stays up.
     */
    public final void checkAccountStatus() {
        AccountInfo accountInfo = dbHelper.getAccountInfo(database, accountId);
        balance = accountInfo.balance;
        if (DatabaseHelper.isAccountAvailable(database, accountInfo.id) && accountInfo.enabled) {
            ((MainActivity) getActivity()).navigateTo(navTarget);
        }
    }

    public final void updateMessage() {
        // Only the value 2 selects the blocked-account text; 0, 1 or any other value falls through
        // to the out-of-service text.
        if (mode == 2) {
            imageView.setImageResource(R.drawable.ic_lock);
            titleTextView.setText(getString(R.string.dear_user));
            subtitleTextView.setText(getString(R.string.account_blocked_info));
        } else {
            imageView.setImageResource(R.drawable.ic_wrench_clock);
            titleTextView.setText(getString(R.string.out_of_service));
            subtitleTextView.setText(getString(R.string.out_of_service_info));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.ches));
        rootView = inflater.inflate(R.layout.fragment_out_of_service, container, false);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getString("account", "");
            navTarget = args.getString("nav", "myaccount");
            mode = args.getInt("mode", 1);
        }
        // The database opened here is what checkAccountStatus reads in onResume, so it must exist
        // before the first resume.
        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        preferences = getActivity().getSharedPreferences("mysettings", 0);
        // Holds the preferences value stored under the account id, or null when nothing is stored
        // for it.
        savedAccount = preferences.getString(accountId, null);
        retryButton = (Button) rootView.findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(new ButtonClickListener(9, this));
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) rootView.findViewById(R.id.subtitleTextView);
        // Must run after the three views are looked up, because it writes into them.
        updateMessage();
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs first because it sets the balance that the threshold check below reads.
        checkAccountStatus();
        // Inclusive threshold: a balance of 4.99 starts no task, while 5.0 does. A new task is
        // created on every resume that passes.
        if (balance >= 5.0) {
            accountCheckTask = new LoginTask(this);
            accountCheckTask.execute();
        }
    }
}
