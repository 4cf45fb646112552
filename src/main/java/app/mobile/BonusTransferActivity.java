/*
 * Shows a screen for giving bonus points from the current account to another account. onCreate
 * reads the source account, its address and an optional BonusInfo from the intent, then fills the
 * header views. It then builds a recipient spinner from the accounts returned by dbHelper, with a
 * prompt row first and an "other" row last. If there are none, it shows a free-text field instead.
 * Listener objects are built with this activity and an integer mode, and the public fields they
 * can reach are read by updateButtons, which decides whether a transfer is allowed.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;

public class BonusTransferActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Opened in onCreate as a writable database and kept in fields for the life of the activity.
     */
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public String account;
    public DelayedProgressDialog bonusHelper;

    public LinearLayout accountSelectLayout;
    public LinearLayout searchLayout;
    public LinearLayout amountLayout;
    public LinearLayout transferLayout;
    /**
     * Points available for transfer; it stays 0 unless the intent carries a BonusInfo, and it is
     * the upper bound that updateButtons enforces on enteredAmount.
     */
    public int bonusSaldo = 0;
    public Spinner accountSpinner;
    public EditText anotherAccountInput;
    public TextView addressToView;
    public Button applyButton;
    public Button transferButton;
    public TextView amountErrorView;
    /**
     * Value stored in the "mysettings" preferences under the current account string as the key, or
     * null when nothing is stored there.
     */
    public String savedAccountValue;
    /**
     * Raw rows whose element 0 is the label shown in the spinner; when rows exist, onCreate puts a
     * prompt row at index 0.
     */
    public ArrayList accounts;
    /**
     * Taken from BonusInfo; the info text shows 100 minus this value, so a percent of 15 is
     * displayed as "85".
     */
    public int transferPercent;
    public int enteredAmount = 0;
    public int amountTo = 0;
    /**
     * Dereferenced with isEmpty in updateButtons, so it must be set to a non-null string before
     * that method first runs.
     */
    public String amount;
    public String accountName;

    @Override
    public final void attachBaseContext(final Context base) {
        // Wraps the base context with ViewPump so view inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_transfer);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.give_bonuses_to_friend);
        setSupportActionBar(toolbar);
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        // Reset to 0 so that a missing BonusInfo leaves a zero balance and a zero percent, not
        // values from an earlier state.
        bonusSaldo = 0;
        transferPercent = 0;


        // getExtras() must be non-null here; launching this activity without extras throws at this
        // line.
        account = getIntent().getExtras().getString("account", "");
        String address = getIntent().getExtras().getString("address", "");

        final BonusInfo bonusInfo = getIntent().getParcelableExtra("bonusInfo");
        if (bonusInfo != null) {
            bonusSaldo = bonusInfo.bonus_saldo;
            transferPercent = bonusInfo.transfer_percent;
        }

        final SharedPreferences prefs = getSharedPreferences(
                "mysettings", MODE_PRIVATE);
        savedAccountValue = prefs.getString(account, null);


        TextView bonusView = findViewById(R.id.textViewBonusSaldo);
        TextView account1View = findViewById(R.id.textView1);
        TextView account2View = findViewById(R.id.textView2);
        amountErrorView = findViewById(R.id.textViewAmountError);
        amountErrorView.setVisibility(View.GONE);

        account1View.setText(account);
        account2View.setText(address);
        bonusView.setText(AppUtils.formatPointsCount(
                this, bonusSaldo));

        accountSelectLayout = findViewById(R.id.layoutAccountToSelect);
        searchLayout = findViewById(R.id.layoutSearch);
        amountLayout = findViewById(R.id.layoutAmount);
        transferLayout = findViewById(R.id.layountTransfer);
        transferLayout.setVisibility(View.GONE);
        anotherAccountInput = findViewById(R.id.editTextAnotherAccount);
        addressToView = findViewById(R.id.textViewAddressTo);
        addressToView.setVisibility(View.GONE);

        final TextView amountView = findViewById(R.id.textViewAmountTo);

        amountView.setText(AppUtils.formatPointsCount(this, amountTo));

        final TextView infoText = findViewById(R.id.transferInfo);
        // The first argument is 100 - transferPercent, and the second is the 10-point minimum
        // formatted like the balance.
        infoText.setText(String.format(getString(R.string.bonus_transfer_info),
                "" + (100 - transferPercent), AppUtils.formatPointsCount(this, 10)));

        accountSpinner = findViewById(R.id.spinnerAccountTo);
        accountSpinner.setOnItemSelectedListener(
                new SpinnerSelectionListener2(0, this));

        // An empty result switches the screen to the free-text recipient field. Otherwise, the
        // rows feed the spinner.
        accounts = dbHelper.getOtherAccounts(database, account, true);

        if (accounts.size() == 0) {
            accountSelectLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            anotherAccountInput.setText("");
        } else {
            // The prompt is a six-element row with its label at index 0, so spinner positions line
            // up with row indexes. For example, rows A and B give [prompt, A, B, other]: positions
            // 0 to 2 map to accounts, and position 3, "other", has no row.
            accounts.add(0, new ArrayList<>(Arrays.asList(
                    getString(R.string.choose_account), "", "", "", "", "")));

            final ArrayList<String> spinnerArray = new ArrayList<>();
            for (int i = 0; i < accounts.size(); i++) {
                spinnerArray.add((String) ((ArrayList) accounts.get(i)).get(0));
            }
            spinnerArray.add(getString(R.string.other));

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                    this, R.layout.simple_spinner_item1, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            accountSpinner.setAdapter(spinnerArrayAdapter);
            // Starts on the prompt row, so no real recipient is preselected.
            accountSpinner.setSelection(0);
            accountSelectLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }


        applyButton = findViewById(R.id.buttonApply);
        // The apply and transfer buttons share one listener class; mode 0 is for apply and mode 1
        // (below) is for transfer.
        applyButton.setOnClickListener(new BonusTransferClickListener(this, 0));

        anotherAccountInput.addTextChangedListener(new TextChangeWatcher(2, this));

        final EditText amountInput = findViewById(R.id.editTextWriteOff);

        amountInput.addTextChangedListener(new GenericTextWatcher(this, amountView, 0));


        transferButton = findViewById(R.id.button);
        transferButton.setOnClickListener(new BonusTransferClickListener(this, 1));


    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Decides the visibility of the amount layout and the enabled state of the transfer button
     * from enteredAmount, bonusSaldo and amount. For example, with a balance of 50, entering 5
     * shows the minimum error, 60 shows the overflow error, and 30 with non-empty text enables the
     * transfer.
     */
    public static void updateButtons(final BonusTransferActivity activity) {
        boolean enabled = true;
        // Clears any earlier error first, so a message only stays if one of the checks below sets
        // it again.
        activity.amountErrorView.setVisibility(View.GONE);

        // Amounts of 0 or less disable the button silently, and amounts from 1 to 9 also show the
        // 10-point minimum message.
        if (activity.enteredAmount <= 0 || activity.enteredAmount > 0
                && activity.enteredAmount < 10) {
            enabled = false;
            if (activity.enteredAmount > 0) {
                final String minAmount = AppUtils.formatPointsCount(activity, 10);
                activity.amountErrorView.setText(String.format(
                        activity.getString(R.string.bonus_transfer_minimum),
                        minAmount));
                activity.amountErrorView.setVisibility(View.VISIBLE);
            }
        }

        // Checked after the minimum rule, so with a balance of 3 and an entry of 5 the overflow
        // text replaces the minimum text.
        if (activity.enteredAmount > activity.bonusSaldo) {
            enabled = false;
            activity.amountErrorView.setText(activity.getString(R.string.transfer_sum_overflow));
            activity.amountErrorView.setVisibility(View.VISIBLE);
        }


        if (activity.amount.isEmpty()) {
            enabled = false;
        }

        // The amount layout is shown only when every check passed, and the same flag drives the
        // transfer button.
        if (enabled) {
            activity.amountLayout.setVisibility(View.VISIBLE);
        } else {
            activity.amountLayout.setVisibility(View.GONE);
        }

        activity.transferButton.setEnabled(enabled);
    }
}
