/*
 * Reacts to a choice in an account options dialog opened from the payment fragment: item 0 puts
 * the account number on the clipboard and item 1 starts removal. Removal offers a list of the
 * linked numbers when the account holds more than one, handing the pick to AccountChoiceListener.
 * With a single number it asks a yes/no question whose positive answer goes to ClickHandler.
 */
package app.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;


/**
 * Keeps the fragment and the account so that the dialogs it opens can reach the fragment's
 * resources, database and helper.
 */
public final class AccountDialogListener implements DialogInterface.OnClickListener {
    public final AgentPaymentFragment fragment;
    public final AgentAccount account;
    public final int action;

    public AccountDialogListener(AgentPaymentFragment rf, AgentAccount aa, int act) {
        fragment = rf;
        account = aa;
        action = act;
    }

    @Override
    public void onClick(final DialogInterface dialogRef, final int id) {
        final AgentAccount agentAccount = this.account;
        final AgentPaymentFragment ownerFragment = this.fragment;
        // The id is the index of the tapped item, so any index other than 0 or 1 does nothing.
        switch (id) {
            case 0: {
                // Copy to clipboard
                ClipboardManager clipboard = (ClipboardManager) ownerFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("account", agentAccount.number);
                clipboard.setPrimaryClip(clip);
                break;
            }
            case 1: {
                // Remove
                final ArrayList<String> namesData = agentAccount.numbers;
                // With a single linked number there is nothing to pick, so the plain confirmation
                // below is shown instead of a list.
                if (agentAccount.numbers.size() > 1) {
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ownerFragment.getActivity());
                    builder.setTitle(ownerFragment.getString(R.string.remove_from_account));
                    final String[] namesArr = new String[namesData.size()];
                    for (int i = 0; i < namesData.size(); ++i) {
                        // Each row is looked up in the database for its name, so three linked
                        // numbers cost three lookups and give rows such as "number - name".
                        String name = ownerFragment.dbHelper.getAccountInfo(ownerFragment.database, namesData.get(i)).name;
                        namesArr[i] = namesData.get(i) + " - " + name;
                    }
                    // One-element holder passed to both AccountChoiceListener instances, preset to
                    // the first number to match the preselected row 0; the last constructor
                    // argument tells the list role from the button role.
                    final String[] arr = {namesData.get(0)};
                    builder.setSingleChoiceItems(namesArr, 0, new AccountChoiceListener(this, arr, 0));
                    builder.setPositiveButton(ownerFragment.getString(R.string.remove_account_positive), new AccountChoiceListener(this, arr, 1));
                    builder.setNegativeButton(ownerFragment.getString(R.string.cancel), null);
                    builder.create().show();
                } else {
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ownerFragment.getActivity());
                    builder.setMessage(String.format(ownerFragment.getString(R.string.remove_account_question), agentAccount.number));
                    builder.setPositiveButton(ownerFragment.getString(R.string.yes), new ClickHandler(0, this));
                    builder.setNegativeButton(ownerFragment.getString(R.string.no), new DialogDismissListener(0));
                    builder.create();
                    builder.show();
                }
                break;
            }
        }
    }

}
