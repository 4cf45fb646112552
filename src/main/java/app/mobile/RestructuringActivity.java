/*
 * Collects details for a debt restructuring request before the next step. onCreate opens a
 * writable database through DatabaseHelper and lists the stored accounts in a spinner,
 * preselecting the account from the intent. It also masks the phone field as a Russian number and
 * wires selection, text and click listeners that each receive the activity. buildServiceList turns
 * a JSON array of service rows into ServiceItem2 objects with display strings and returns them
 * sorted. The database stays open for the activity's lifetime and is closed in onDestroy.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import format.FormatUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;

public class RestructuringActivity extends AppCompatActivity {
    public String theme;
    public String rootLayout;
    public LinearLayout providerLayout;
    public LinearLayout personLayout;
    public Spinner providerSpinner;
    public Spinner personSpinner;
    public String titleText;
    public String selectedAccount;
    public String emptyText = "";
    public String emptyText2 = "";
    public String emptyText3 = "";

    public final static int requestCode = 0;

    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;

    public ArrayList<Provider> providerList;
    public ArrayList<TextPair> personList;
    /**
     * Rows returned by getAccounts, where element 0 of each row is the account string shown in the
     * spinner and compared with the intent's account.
     */
    public ArrayList accountRows;
    public ArrayList accountList;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restructuring);
        // Extras must be present, and a missing "theme" falls back to the restructuring agreement
        // title.
        theme = getIntent().getExtras().getString("theme", getString(R.string.debt_restructuring_agreement));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(theme);
        setSupportActionBar(toolbar);

        Intent myIntent = getIntent();
        String account = myIntent.getExtras().getString("account", "");

        dbHelper = new DatabaseHelper(this);
        // Kept open until onDestroy, which closes it before the helper.
        database = dbHelper.getWritableDatabase();

        TextView addressTextView = (TextView) findViewById(R.id.textViewAddress);

        providerLayout = (LinearLayout) findViewById(R.id.providerLayout);
        personLayout = (LinearLayout) findViewById(R.id.personLayout);

        providerSpinner = (Spinner) findViewById(R.id.spinnerProvider);
        providerSpinner.setOnItemSelectedListener(new RestructuringSelectionListener(this, 0));
        personSpinner = (Spinner) findViewById(R.id.spinnerPerson);
        personSpinner.setOnItemSelectedListener(new RestructuringSelectionListener(this, 1));

        EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        // A terminated mask accepts no input past its last slot. Hiding the hardcoded head keeps
        // the mask's fixed leading characters out of view while the field is empty.
        MaskImpl mask = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        mask.setHideHardcodedHead(true);
        MaskFormatWatcher watcher = new MaskFormatWatcher(mask);
        watcher.installOn(editTextPhone);
        // ActivityTextWatcher mode 0 watches the phone field and mode 1 watches the email field.
        editTextPhone.addTextChangedListener(new ActivityTextWatcher(this, 0));

        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(new ActivityTextWatcher(this, 1));

        // Spinner for accounts
        accountRows = dbHelper.getAccounts(database, true);
        ArrayList accountNames = new ArrayList();

        int selection = 0;

        // The loop has no break, so when an account appears twice the last match wins, and with no
        // match selection stays 0. Example: rows [A, B, A] with account A give selection 2.
        for (int i = 0; i < accountRows.size(); i++) {
            if (account.equals(((ArrayList) accountRows.get(i)).get(0))) selection = i;
            accountNames.add((String) ((ArrayList) accountRows.get(i)).get(0));
        }

        // At least one account row is required: with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        selectedAccount = (String) ((ArrayList) accountRows.get(selection)).get(0);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter(RestructuringActivity.this,
                R.layout.simple_spinner_item1, accountNames);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        Spinner accountSpinner = (Spinner) findViewById(R.id.spinnerAccount);
        accountSpinner.setAdapter(dataAdapter);
        accountSpinner.setSelection(selection);
        accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this, addressTextView,
                editTextEmail, editTextPhone,5));

        Button next = (Button) findViewById(R.id.button);
        next.setOnClickListener(new ButtonClickListener(16, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the database before its helper, and only then lets the superclass finish
        // destruction.
        if (database != null) database.close();
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    /**
     * Every row must carry service_code, service_name, summ, percent and sort. A missing key
     * throws NullPointerException from requireNonNull, and a non-numeric service_code, summ,
     * percent or sort throws NumberFormatException. Each item starts out selected.
     */
    public final ArrayList buildServiceList(JSONArray jsonArray) {
        ArrayList services = new ArrayList();

        ArrayList<HashMap<String, String>> rows = dbHelper.jsonArrayToMaps(jsonArray);

        for (int i=0; i<rows.size(); i++) {
            String codeText = rows.get(i).get("service_code");
            Objects.requireNonNull(codeText);
            // the code is only checked to be a number
            Integer.parseInt(codeText);

            String nameText = rows.get(i).get("service_name");
            Objects.requireNonNull(nameText);
            String name = nameText;

            String summText = rows.get(i).get("summ");
            Objects.requireNonNull(summText);
            double summToPay = Double.parseDouble(summText);

            String percentText = rows.get(i).get("percent");
            Objects.requireNonNull(percentText);
            double percent = Double.parseDouble(percentText);

            String sortText = rows.get(i).get("sort");
            Objects.requireNonNull(sortText);
            int sort = Integer.parseInt(sortText);

            ServiceItem2 item = new ServiceItem2();
            item.name = name;
            // item.summ keeps the signed value, and only the display text below is built from the
            // absolute value.
            item.summ = summToPay;
            item.amount = percent;
            item.label = sort;
            item.selected = true;

            String moneyWrapper = "";
            // The sign is split off and placed in front of the formatted absolute value. Example:
            // summ "-1500.5" stores -1500.5 in item.summ and gives a summText of "-", then 1500.5
            // formatted for the ru locale, then a space and the currency text.
            if (summToPay<0) {
                summToPay = summToPay * (-1);
                moneyWrapper = "-";
            }
            NumberFormat format = FormatUtils.getNumberFormat("ru", "ru");
            DecimalFormatSymbols symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
            String decimalSign = String.valueOf(symbols.getDecimalSeparator());
            String rub = String.valueOf(symbols.getCurrencySymbol());
            // When FormatUtils.isRubleSymbol accepts the locale's currency symbol, the app's
            // R.string.ruble text is used in its place.
            if (FormatUtils.isRubleSymbol(symbols, rub, "\u0440\u0443\u0431.")) {
                rub = getString(R.string.ruble);
            }
            String amount = FormatUtils.formatAmount(format, 2,2, summToPay);
            String summColored = StringUtils.concat(moneyWrapper, amount, " ", rub);
            String integerPart = amount.split(decimalSign)[0];
            if (amount.split(decimalSign).length > 1) {
                String fractionPart = amount.split(decimalSign)[1];
            }
            item.summText = summColored;

            moneyWrapper = "";
            // percent goes through the same sign split and formatting, and its text also ends with
            // the currency text.
            if (percent<0) {
                percent = percent * (-1);
                moneyWrapper = "-";
            }
            format = FormatUtils.getNumberFormat("ru", "ru");
            symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
            decimalSign = String.valueOf(symbols.getDecimalSeparator());
            rub = String.valueOf(symbols.getCurrencySymbol());
            if (FormatUtils.isRubleSymbol(symbols, rub, "\u0440\u0443\u0431.")) {
                rub = getString(R.string.ruble);
            }
            amount = FormatUtils.formatAmount(format, 2,2, percent);
            String percentFormatted = StringUtils.concat(moneyWrapper, amount, " ", rub);
            integerPart = amount.split(decimalSign)[0];
            if (amount.split(decimalSign).length > 1) {
                String fractionPart = amount.split(decimalSign)[1];
            }
            item.percentText = percentFormatted;

            // zeroText is 0.0 formatted the same way with the currency text and no sign.
            format = FormatUtils.getNumberFormat("ru", "ru");
            symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
            decimalSign = String.valueOf(symbols.getDecimalSeparator());
            rub = String.valueOf(symbols.getCurrencySymbol());
            if (FormatUtils.isRubleSymbol(symbols, rub, "\u0440\u0443\u0431.")) {
                rub = getString(R.string.ruble);
            }
            amount = FormatUtils.formatAmount(format, 2,2, 0.0);
            String zeroText = amount + " " + rub;
            integerPart = amount.split(decimalSign)[0];
            if (amount.split(decimalSign).length > 1) {
                String fractionPart = amount.split(decimalSign)[1];
            }
            item.zeroText = zeroText;
            services.add(item);
        }

        // The list is sorted in place with ItemComparator mode 6 before it is returned, and an
        // empty JSON array yields an empty list.
        Collections.sort(services, new ItemComparator(6));
        return services;
    }
}
