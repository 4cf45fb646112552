/*
 * Handles a click in an account dialog in one of two modes: mode 0 records the picked list item in
 * choices[0], and any other mode starts an AgentProviderTask with the account, its provider code
 * and the recorded choice.
 */
package app.mobile;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class AccountChoiceListener implements DialogInterface.OnClickListener {
    public final String[] choices;
    public final int mode;
    public final AccountDialogListener owner;

    public AccountChoiceListener(AccountDialogListener owner, String[] choices, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.choices = choices;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AgentPaymentFragment fragment;
        switch (this.mode) {
            case 0:
                // which is used as an index into the owner account's item list, so it must lie
                // within that list; only slot 0 of the array is replaced.
                String choice = (String) this.owner.account.items.get(which);
                this.choices[0] = choice;
                break;
            default:
                String[] params = new String[4];
                fragment = this.owner.fragment;
                // The task is stored on the fragment before it runs, and the fourth parameter is
                // the fixed string "-1".
                fragment.secondaryTask = new AgentProviderTask(fragment, 1);
                AsyncTask task = fragment.secondaryTask;
                AgentAccount account = this.owner.account;
                params[0] = account.account;
                params[1] = account.providerCode;
                params[2] = this.choices[0];
                params[3] = "-1";
                task.execute(params);
        }
    }
}
