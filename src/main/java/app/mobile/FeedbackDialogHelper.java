/*
 * Implements four unrelated callbacks, and what state and owner hold depends on the constructor
 * used. The no-argument form starts both fields as empty strings and backs the rating dialog:
 * showRatingDialog hands this helper to the button listeners, and the Send button reports state
 * and owner through a TwoStringCallback. The Fragment form serves either a chip group, where state
 * maps chip ids to strings for a BalanceFragment, or a settings preference, where state is a
 * boolean array. The Activity form sets a log file path and a single-thread executor for WebimLog
 * output.
 */
package app.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.webim.android.sdk.WebimLog;

import runners.TaskRunnable;

public final class FeedbackDialogHelper implements ChipGroup.OnCheckedChangeListener, WebimLog, Preference.OnPreferenceClickListener
{
    /**
     * Typed loosely so each constructor can store its own kind of value; every callback casts them
     * back and fails with ClassCastException if the helper was built for another role.
     */
    public Serializable state;
    public Object owner;

    public FeedbackDialogHelper() {
        this.state = "";
        this.owner = "";
    }

    public FeedbackDialogHelper(final int n) {
    }

    public FeedbackDialogHelper(final Fragment fragment, final Object state) {
        this.owner = fragment;
        this.state = (Serializable)state;
    }

    public FeedbackDialogHelper(final Activity activity) {
        this.state = new File(activity.getFilesDir(), "webim_log.txt");
        this.owner = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onCheckedChanged(final ChipGroup chipGroup, final int n) {
        // The checked chip id selects the string, and whether that string is empty becomes
        // loadBalances' second argument.
        final String s = ((HashMap<Integer, String>)this.state).get(n);
        ((BalanceFragment)this.owner).loadBalances(s, s.isEmpty());
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final SettingsFragment settingsFragment = (SettingsFragment)this.owner;
        final SharedPreferences.Editor edit = settingsFragment.getPreferenceManager().getSharedPreferences().edit();
        int n;
        // Only the first element of the array is read: true stores auth_settings as true and opens
        // PinActivity in mode 5, false stores false and uses mode 6.
        if (((boolean[])this.state)[0]) {
            edit.putBoolean("auth_settings", true);
            n = 5;
        }
        else {
            edit.putBoolean("auth_settings", false);
            n = 6;
        }
        // The preference is written with apply before PinActivity starts; returning true marks the
        // click as handled.
        edit.apply();
        final Intent intent = new Intent(settingsFragment.getActivity(), PinActivity.class);
        intent.putExtra("account", settingsFragment.account);
        intent.putExtra("mode", n);
        intent.putExtra("nav", "settings");
        settingsFragment.startActivity(intent);
        return true;
    }

    /**
     * Each message is queued as a TaskRunnable of kind 4 on the single-thread executor, so writes
     * run off the caller's thread one at a time in submission order.
     */
    @Override
    public void log(final String s) {
        ((ExecutorService)this.owner).execute(new TaskRunnable(this, 4, s));
    }

    public void showRatingDialog(final Context context, final TwoStringCallback twoStringCallback) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Both dialog buttons get null listeners here; the Send button's real handler is attached
        // after show, once getButton can return it, and that handler dismisses the dialog itself.
        builder.setPositiveButton(context.getString(R.string.send), null);
        final String string = context.getString(R.string.cancel);
        builder.setNegativeButton(string, null);
        builder.setCancelable(true);
        final View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        builder.setView(inflate);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final Button button = (Button)inflate.findViewById(R.id.buttonGreat);
        final Button button2 = (Button)inflate.findViewById(R.id.buttonFine);
        final Button button3 = (Button)inflate.findViewById(R.id.buttonBad);
        final Button button4 = alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        final LinearLayout linearLayout = (LinearLayout)inflate.findViewById(R.id.commentLayout);
        final EditText editText = (EditText)inflate.findViewById(R.id.editTextMessage);
        // Send starts disabled; the Great and Fine listeners and the comment watcher are each
        // given the button.
        button4.setEnabled(false);
        button.setOnClickListener(new RatingClickListener(this, linearLayout, button4, 0));
        button2.setOnClickListener(new RatingClickListener(this, linearLayout, button4, 1));
        // Great and Fine use RatingClickListener kinds 0 and 1; Bad uses ClickActionListener case
        // 1, which sets state to BAD and shows the emptied comment field.
        button3.setOnClickListener(new ClickActionListener(this, linearLayout, editText, 1));
        editText.addTextChangedListener(new GenericTextWatcher(this, button4, 3));
        button4.setOnClickListener(new ClickActionListener(this, twoStringCallback, alertDialog, 2));
    }
}
