/*
 * One OnItemSelectedListener class serves several spinners, told apart by mode. Modes 1 to 5 cast
 * the activity to one screen class and store the chosen account number from column 0 of its row.
 * Modes 2, 4 and 5 also reload that account's providers and persons into their spinners. Every
 * account mode then copies the row's address, email and phone into label, first and second. Mode 0
 * reuses first and second as the cause and disconnection lists. The casts mean each mode works
 * only with the activity class it was built for.
 */
package app.mobile;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Account spinners of the request forms. Mode 1 is ContractTerminationActivity, 2
 * PaymentTransferActivity, 3 PowerQualityActivity, 4 RefundActivity, 5 RestructuringActivity: the
 * chosen account's address, email and phone (DatabaseHelper.getAccounts columns 3, 4, 5) are
 * shown and the screen's provider and person lists reloaded. Mode 0 is the termination cause
 * spinner of ContractTerminationActivity.
 */
@SuppressWarnings("unchecked")
public final class AccountSelectListener implements AdapterView.OnItemSelectedListener {
    public final Activity activity;
    public final TextView label;
    /**
     * In the account modes, first is the email EditText and second the phone EditText. In mode 0
     * they are the cause list and the disconnection choices.
     */
    public final Object first;
    public final Object second;
    public final int mode;

    public AccountSelectListener(Activity activity, TextView address, EditText email, EditText phone, int mode) {
        this(mode, activity, address, email, phone);
    }

    public AccountSelectListener(ContractTerminationActivity activity, ArrayList<String> causes, ArrayList<String> disconnecting, TextView disconnectingView) {
        // In mode 0 the disconnecting TextView becomes label, so selectCause can hide or show it.
        this(0, activity, disconnectingView, causes, disconnecting);
    }

    private AccountSelectListener(int mode, Activity activity, TextView label, Object first, Object second) {
        this.mode = mode;
        this.activity = activity;
        this.label = label;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 0) {
            selectCause(position);
            return;
        }
        // rows holds one list per account, indexed directly by the spinner position, so the
        // adapter must list the accounts in the same order.
        ArrayList<?> rows;
        String account;
        switch (mode) {
            case 1: {
                ContractTerminationActivity a = (ContractTerminationActivity) activity;
                rows = a.accounts;
                account = a.selectedAccount = (String) ((ArrayList<?>) rows.get(position)).get(0);
                break;
            }
            case 2: {
                PaymentTransferActivity a = (PaymentTransferActivity) activity;
                rows = a.accounts;
                account = a.selectedAccount = (String) ((ArrayList<?>) rows.get(position)).get(0);
                a.persons = a.dbHelper.getProviders(a.database, account);
                a.services = DatabaseHelper.getPersons(a.database, account);
                fillProviders(a.persons, a.providerSpinner, a.providerLayout);
                fillPersons(a.services, a.personSpinner, a.personLayout);
                // Transfer mode 0 pays into the chosen account itself. Mode 1 fills the target
                // spinner with the other accounts. Any other mode touches neither.
                if (a.transferMode == 0) {
                    a.selectedAccountTo = account;
                } else if (a.transferMode == 1) {
                    fillAccountsTo(a, account);
                }
                break;
            }
            case 3: {
                PowerQualityActivity a = (PowerQualityActivity) activity;
                rows = a.accounts;
                account = a.selectedAccount = (String) ((ArrayList<?>) rows.get(position)).get(0);
                break;
            }
            case 4: {
                RefundActivity a = (RefundActivity) activity;
                rows = a.accounts;
                account = a.selectedAccount = (String) ((ArrayList<?>) rows.get(position)).get(0);
                a.providers = a.databaseHelper.getProviders(a.database, account);
                a.persons = DatabaseHelper.getPersons(a.database, account);
                fillProviders(a.providers, a.providerSpinner, a.providerLayout);
                fillPersons(a.persons, a.personSpinner, a.personLayout);
                break;
            }
            default: {
                RestructuringActivity a = (RestructuringActivity) activity;
                rows = a.accountRows;
                account = a.selectedAccount = (String) ((ArrayList<?>) rows.get(position)).get(0);
                a.providerList = a.dbHelper.getProviders(a.database, account);
                a.personList = DatabaseHelper.getPersons(a.database, account);
                fillProviders(a.providerList, a.providerSpinner, a.providerLayout);
                fillPersons(a.personList, a.personSpinner, a.personLayout);
            }
        }
        // Columns 3, 4 and 5 are address, email and phone. A row with fewer than six entries
        // throws IndexOutOfBoundsException.
        ArrayList<?> row = (ArrayList<?>) rows.get(position);
        label.setText((String) row.get(3));
        // Setting the fields runs their watchers, which store the values on the activity.
        ((EditText) first).setText((String) row.get(4));
        ((EditText) second).setText((String) row.get(5));
    }

    /**
     * The cause goes where do_terminate_contract reads it (the activity's emailText). A change of
     * owner takes no disconnection: the question is hidden and "without disconnection" sent;
     * other causes send the disconnection spinner's choice.
     */
    private void selectCause(int position) {
        ContractTerminationActivity a = (ContractTerminationActivity) activity;
        ArrayList<String> causes = (ArrayList<String>) first;
        ArrayList<String> choices = (ArrayList<String>) second;
        Spinner spinner = a.findViewById(R.id.spinnerDisconnecting);
        a.emailText = causes.get(position);
        // The cause is compared with the string resource, so the list entries must come from the
        // same resources for the match to hit.
        boolean ownerChange = a.emailText.equals(a.getString(R.string.ownership_change));
        label.setVisibility(ownerChange ? View.GONE : View.VISIBLE);
        spinner.setVisibility(ownerChange ? View.GONE : View.VISIBLE);
        // Example with three choices: an owner change sends index 2, the last one. Otherwise the
        // spinner's position is sent, and -1 (nothing selected) becomes 0.
        a.themeText = choices.get(ownerChange ? choices.size() - 1 : Math.max(spinner.getSelectedItemPosition(), 0));
    }

    private void fillProviders(ArrayList<Provider> providers, Spinner spinner, LinearLayout layout) {
        ArrayList<String> names = new ArrayList<>();
        // Only the display value goes to the spinner, so spinner positions line up with the
        // providers list.
        for (Provider p : providers) names.add(p.value);
        fill(names, spinner, layout);
    }

    private void fillPersons(ArrayList<TextPair> persons, Spinner spinner, LinearLayout layout) {
        ArrayList<String> names = new ArrayList<>();
        // Shows each pair's second value, again index-aligned with the persons list.
        for (TextPair p : persons) names.add(p.second);
        fill(names, spinner, layout);
    }

    /** An empty list hides the block; otherwise the spinner starts on the first entry. */
    private void fill(ArrayList<String> names, Spinner spinner, LinearLayout layout) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item1, names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        // Hiding and showing happens on every reload, so a block hidden for one account reappears
        // for the next account that has entries.
        layout.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        if (!names.isEmpty()) spinner.setSelection(0);
    }

    /**
     * Transfer to another account: a prompt row, the user's other accounts (number, alias), then
     * "another account" for typing one in; ItemSelectedListener2 mode 0 handles the choice.
     */
    private void fillAccountsTo(PaymentTransferActivity a, String account) {
        SQLiteDatabase db = a.database;
        ArrayList<ArrayList<String>> targets = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // The prompt row holds two empty strings, so targets.get(0) has the same shape as the real
        // rows.
        ArrayList<String> prompt = new ArrayList<>();
        prompt.add("");
        prompt.add("");
        targets.add(prompt);
        names.add(a.getString(R.string.choose_account));
        for (ArrayList<Object> row : a.dbHelper.getOtherAccounts(db, account, true)) {
            ArrayList<String> target = new ArrayList<>();
            target.add((String) row.get(0));
            target.add((String) row.get(1));
            targets.add(target);
            // Only the number is shown in the spinner, while the alias stays in targets.
            names.add((String) row.get(0));
        }
        // The trailing "other" entry has no targets row, so its position equals targets.size().
        // Example: with two other accounts, names has 4 entries, targets has 3, and "other" sits
        // at index 3.
        names.add(a.getString(R.string.other));
        // Stored in the activity's providers field. It is index-aligned with the spinner entries,
        // except for the trailing "other".
        a.providers = targets;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(a, R.layout.simple_spinner_item1, names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        a.accountToSpinner.setAdapter(adapter);
        // Starts on the prompt row, so no target account is chosen until the user picks one.
        a.accountToSpinner.setSelection(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
