/*
 * Builds a request screen for several kinds of account report, chosen by the "mode" intent extra,
 * which defaults to 1. The mode sets where the account list comes from: getAccounts(true) for
 * modes 1 and 3, a direct SQL query for mode 2, and getAccounts(false) for any other value. It
 * also sets the title and which of the period, date-range, person and provider rows are visible.
 * Modes 0 and 2 show an open button with a radio choice, and mode 3 and the others send to an
 * email address. A writable database is opened in onCreate, shared by these methods and closed in
 * onDestroy. buildDatePicker limits the date picker to the range from the account's first stored
 * period up to today.
 */
package app.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import java.util.TimeZone;
import listutil.ListUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ReportActivity extends AppCompatActivity {

    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    public String account;
    public int mode;
    /**
     * Set true only in onCreate for modes 0 and 2, where the action button reads "open".
     */
    public boolean isOpenMode = false;
    public TextView noPeriodView;

    public EditText dateRangeEditText;
    public LinearLayout periodLayout;
    public LinearLayout personLayout;
    public LinearLayout providerLayout;
    public Spinner periodSpinner;
    public Spinner personSpinner;
    public Spinner providerSpinner;
    public String selectedAccount;
    public DelayedProgressDialog accountList;
    public String addressText;
    public String emailAddress;
    /**
     * Despite its name, this holds only the CalendarConstraints produced by buildDatePicker, not a
     * picker.
     */
    public com.google.android.material.datepicker.CalendarConstraints datePicker;

    /**
     * Rows from DatabaseHelper.getPeriods for the selected account; buildDatePicker reads the
     * first column of one row as a yyyy-MM-dd date.
     */
    public ArrayList<ArrayList<String>> selectedDates;
    public ArrayList<TextPair> periodList;
    public ArrayList<Provider> personList;
    /**
     * Each row is a list whose element 0 is the account number. Rows from the mode 2 query hold
     * the account number, alias, id, address, email, phone, an empty string and the org id, in
     * that order.
     */
    public ArrayList<ArrayList<Object>> accounts;
    public String selectedPeriod;
    public String selectedPerson;
    public String selectedProvider;
    public String lastName = "";
    public String firstName = "";
    public String personName;
    /**
     * buildDatePicker dereferences both startDate and endDate, so they must be set before it is
     * called.
     */
    public Date startDate;
    public Date endDate;
    /** The email address typed in the email field; the report is sent there. */
    public String providerName = "";
    /** The month (1-12, no padding) of the chosen period, from the period spinner. */
    public String periodText;
    public static final int DEFAULT_MODE;

    static {
        // DEFAULT_MODE is 0.
        DEFAULT_MODE = 0;
    }

    /**
     * Copies the year, month and day of the local date into a UTC calendar at 00:00:00, so day D
     * in local time becomes midnight UTC on day D. Calendar.getInstance leaves the current
     * millisecond in place and set does not clear it, so the result can be up to 999 ms past
     * midnight.
     */
    public static Long toUtcMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.set(calendar.get(1), calendar.get(2), calendar.get(5), 0, 0, 0);
        return utcCalendar.getTimeInMillis();
    }


    public Button actionButton;
    public String title;

    public final void buildDatePicker() {
        Date now = Calendar.getInstance().getTime();
        SQLiteDatabase db = this.database;
        String accountNo = this.selectedAccount;
        // Reloads the periods each time, so the range follows whichever account is currently
        // selected.
        this.selectedDates = DatabaseHelper.getPeriods(db, accountNo);

        Date firstDate = null;
        // With no stored periods, or a date that fails to parse, firstDate stays null and the
        // fallback below applies.
        if (selectedDates.size() > 0) {
            String firstDateStr = (String) ((ArrayList) ListUtils.getItem(1, selectedDates)).get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));
            try {
                firstDate = sdf.parse(firstDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Fallback lower bound: the first day of the current month in local time.
        if (firstDate == null) {
            Calendar calEnd = Calendar.getInstance();
            int currentYear = calEnd.get(Calendar.YEAR);
            int currentMonth = calEnd.get(Calendar.MONTH);

            GregorianCalendar gc = new GregorianCalendar(currentYear, currentMonth, 1);
            firstDate = gc.getTime();
        }
        Long minDate = toUtcMillis(firstDate);
        Long maxDate = toUtcMillis(now);

        com.google.android.material.datepicker.CalendarConstraints.Builder constraintsBuilder = new com.google.android.material.datepicker.CalendarConstraints.Builder();

        // Subtracting one second keeps the first day selectable even when toUtcMillis has left up
        // to 999 ms past midnight in minDate.
        com.google.android.material.datepicker.DateValidatorPointForward minValidator = com.google.android.material.datepicker.DateValidatorPointForward.from(minDate - 1000L);
        com.google.android.material.datepicker.DateValidatorPointBackward maxValidator = com.google.android.material.datepicker.DateValidatorPointBackward.before(maxDate);

        ArrayList arrayList = new ArrayList();
        arrayList.add(minValidator);
        arrayList.add(maxValidator);
        // allOf requires a date to pass both validators, so only days from firstDate through today
        // can be chosen.
        constraintsBuilder.setValidator(com.google.android.material.datepicker.CompositeDateValidator.allOf(arrayList));
        // The current selection is clamped to the allowed range. A start before the first period
        // moves up to it, and an end that is then earlier than the start is reset to now.
        if (startDate.before(firstDate)) {
            startDate = firstDate;
        }
        if (endDate.before(startDate)) {
            endDate = now;
        }
        // The calendar opens on the month containing the end date.
        constraintsBuilder.setOpenAt(endDate.getTime());
        datePicker = constraintsBuilder.build();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Both extras have defaults, but getExtras() itself must not be null.
        account = this.getIntent().getExtras().getString("account", "");
        mode = this.getIntent().getExtras().getInt("mode", 1);

        databaseHelper = new DatabaseHelper(this);
        // The database stays open for this activity's lifetime and is closed in onDestroy.
        database = databaseHelper.getWritableDatabase();

        TextView addressTextView = (TextView) findViewById(R.id.textViewAddress);
        noPeriodView = (TextView) findViewById(R.id.noPeriodTextView);
        EditText emailEditText = (EditText) findViewById(R.id.editTextEmail);
        dateRangeEditText = (EditText) findViewById(R.id.dateRangeEditText);

        LinearLayout dateRangeLayout = (LinearLayout) findViewById(R.id.dateRangeLayout);
        periodLayout = (LinearLayout) findViewById(R.id.periodLayout);
        personLayout = (LinearLayout) findViewById(R.id.personLayout);
        providerLayout = (LinearLayout) findViewById(R.id.providerLayout);
        Spinner accountSpinner = (Spinner) findViewById(R.id.spinnerAccount);
        periodSpinner = (Spinner) findViewById(R.id.spinnerPeriod);
        personSpinner = (Spinner) findViewById(R.id.spinnerPerson);
        providerSpinner = (Spinner) findViewById(R.id.spinnerProvider);
        actionButton = (Button) findViewById(R.id.button);

        periodSpinner.setOnItemSelectedListener(new ReportSpinnerListener(this,0));
        noPeriodView.setVisibility(View.GONE);

        dateRangeEditText.setOnClickListener(new ReportClickListener(this,0));

        personSpinner.setOnItemSelectedListener(new ReportSpinnerListener(this,1));
        providerSpinner.setOnItemSelectedListener(new ReportSpinnerListener(this,2));

        int reportMode = this.mode;
        if (reportMode != 1) {
            if (reportMode != 2) {
                if (reportMode != 3) {
                    accounts = databaseHelper.getAccounts(database, false);
                } else {
                    accounts = databaseHelper.getAccounts(database, true);
                }
            }
            else {
                ArrayList arrayList = new ArrayList();
                // Lists each account once if it has a balance row dated before its org's open
                // period, or before the start of the current local month when no open period is
                // set. That row must be for a service with kod 40 whose provider has main = 1.
                // Results are ordered by account._id.
                Cursor rawQuery = database.rawQuery("select distinct account.account_no, ifnull(accalias.account_alias,account.shortaddr) as account_alias, account._id, account.addr, account.email, account.inform, account.show_personal_data, ifnull(account.phone,'') as phone, account.org_id from account  left join accalias on account.account_no=accalias.account_no  inner join org on account.org_id=org.org_id  inner join balance on account.account_no=balance.account_no and balance.period<ifnull(org.open_period,date('now','localtime','start of month')) inner join service s on account.org_id=s.org_id and balance.provider_id=s.provider_id and balance.service_id=s.service_id and s.kod = 40 inner join provider pr on s.org_id = pr.org_id and s.provider_id = pr.provider_id and pr.main = 1 order by account._id", null);
                while (rawQuery.moveToNext()) {
                    String accountNo = rawQuery.getString(rawQuery.getColumnIndexOrThrow("account_no"));
                    String alias = rawQuery.getString(rawQuery.getColumnIndexOrThrow("account_alias"));
                    String id = rawQuery.getString(rawQuery.getColumnIndexOrThrow("_id"));
                    String address = rawQuery.getString(rawQuery.getColumnIndexOrThrow("addr"));
                    // The stored email is exposed only when show_personal_data is 1; otherwise an
                    // empty string takes its place.
                    String email = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("show_personal_data")) == 1 ? rawQuery.getString(rawQuery.getColumnIndexOrThrow("email")) : "";
                    String orgId = rawQuery.getString(rawQuery.getColumnIndexOrThrow("org_id"));
                    String phone = rawQuery.getString(rawQuery.getColumnIndexOrThrow("phone"));

                    arrayList.add(new ArrayList(Arrays.asList(accountNo, alias, id, address, email, phone, "", orgId)));
                }
                rawQuery.close();
                accounts = arrayList;
            }

        } else {
            accounts = databaseHelper.getAccounts(database, true);
        }
        // Spinner labels are just the account numbers, in the same order as accounts, so spinner
        // positions line up with rows.
        ArrayList arrayList = new ArrayList();
        int selectionIndex = 0;
        // If several rows match, the last one wins; if none match, index 0 is used. An empty
        // account list leaves selectedAccount unset.
        for (int i = 0; i < accounts.size(); i++) {
            if (account.equals(((ArrayList) accounts.get(i)).get(0))) {
                selectionIndex = i;
            }
            arrayList.add((String) ((ArrayList) accounts.get(i)).get(0));
        }
        if (!accounts.isEmpty()) {
            selectedAccount = (String) ((ArrayList) accounts.get(selectionIndex)).get(0);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item1, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        accountSpinner.setAdapter(arrayAdapter);
        // Selecting the matched row before attaching the listener means the listener sees a
        // spinner that already has its starting position.
        accountSpinner.setSelection(selectionIndex);
        accountSpinner.setOnItemSelectedListener(new ItemSelectedListener2(this,
                addressTextView, emailEditText, 1));
        emailEditText.addTextChangedListener(new ReportTextWatcher(6, this));
        title = getString(R.string.report);
        int i2 = this.mode;

        boolean isOpen = false;

        // Modes outside 0 to 3 keep the default report title and whatever visibility the layout
        // file sets for these rows.
        if (i2 != 0) {
            if (i2 != 1) {
                if (i2 == 2) {
                    title = getString(R.string.odn_detail);
                    periodLayout.setVisibility(View.VISIBLE);
                    dateRangeLayout.setVisibility(View.GONE);
                    personLayout.setVisibility(View.GONE);
                    providerLayout.setVisibility(View.GONE);
                    isOpen = true;
                } else if (i2 == 3) {
                    title = getString(R.string.payment_report_short);
                    periodLayout.setVisibility(View.GONE);
                    dateRangeLayout.setVisibility(View.VISIBLE);
                    personLayout.setVisibility(View.VISIBLE);
                    providerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                title = getString(R.string.no_debt_certificate);
                periodLayout.setVisibility(View.GONE);
                dateRangeLayout.setVisibility(View.GONE);
                personLayout.setVisibility(View.VISIBLE);
                providerLayout.setVisibility(View.GONE);
            }
        } else {
            title = getString(R.string.invoice);
            periodLayout.setVisibility(View.VISIBLE);
            dateRangeLayout.setVisibility(View.GONE);
            personLayout.setVisibility(View.GONE);
            providerLayout.setVisibility(View.GONE);
            isOpen = true;
        }


        TextInputLayout emailInputLayout = (TextInputLayout) findViewById(R.id.textInputEmail);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupMethod);

        // In open mode the email field starts hidden and the radio group's ReportTypeListener
        // controls it. Otherwise the radio group is hidden and the email field is shown for
        // sending by mail.
        if (isOpen) {
            isOpenMode = true;
            actionButton.setText(getString(R.string.open));
            radioGroup.setVisibility(View.VISIBLE);
            emailInputLayout.setVisibility(View.GONE);
            radioGroup.setOnCheckedChangeListener(new ReportTypeListener(this,emailInputLayout));
        } else {
            radioGroup.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.send_to_mail));
            emailEditText.setVisibility(View.VISIBLE);
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        actionButton.setOnClickListener(new ReportClickListener(this,1));

    }


    public final void updateDateRangeText() {
        // Produces text in the form dd.MM.yyyy - dd.MM.yyyy from the current start and end dates.
        String date = AppUtils.formatDate(this.startDate, "dd.MM.yyyy") + " - " + AppUtils.formatDate(this.endDate, "dd.MM.yyyy");
        this.dateRangeEditText.setText(date);
    }


    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate stopped before the database was opened.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
