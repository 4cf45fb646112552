/*
 * Lets the user pick an account for a refund request and enter contact details before moving on.
 * onCreate reads the title and starting account from the intent extras and opens a writable
 * database through DatabaseHelper. It then fills the account spinner from the stored rows and
 * attaches listeners to the provider and person spinners, the phone and email fields, the account
 * spinner and the next button; each listener is handed this activity, so it can reach the public
 * fields. parseServices turns a JSON array into ServiceItem2 objects and sorts them with
 * ItemComparator. The database and its helper stay open for the activity's life and are closed in
 * onDestroy.
 */
package app.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

import ru.tinkoff.decoro.MaskImpl;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class RefundActivity extends AppCompatActivity {

    /**
     * Created in onCreate and closed in onDestroy; parseServices calls databaseHelper, so it must
     * not run before onCreate.
     */
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;

    public String title;
    public String selectedAccount;

    public static final int DEFAULT_INDEX = 0;
    public Spinner providerSpinner;
    public Spinner personSpinner;
    public LinearLayout providerLayout;
    public LinearLayout personLayout;
    public String selectedProvider;
    public String selectedPerson;

    /**
     * Start as empty strings rather than null.
     */
    public String phone = "";
    public String email = "";
    public String emailText = "";

    /**
     * Rows from getAccounts; each row is an ArrayList whose element 0 is the account string shown
     * in the spinner.
     */
    public ArrayList accounts;
    public ArrayList providers;
    public ArrayList persons;
    public ArrayList services;

    public double totalRefund;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund);

        // getExtras() must be non-null here; a missing theme falls back to the refund string
        // resource.
        title = getIntent().getExtras().getString("theme", getString(R.string.refund));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // Empty when absent, which matches no account, so the first account is chosen.
        String startAccount = getIntent().getExtras().getString("account", "");

        // работаем с базой
        this.databaseHelper = new DatabaseHelper(this);
        database = databaseHelper.getWritableDatabase();

        TextView textViewAddress = findViewById(R.id.textViewAddress);

        providerLayout = findViewById(R.id.providerLayout);
        personLayout = findViewById(R.id.personLayout);

        providerSpinner = findViewById(R.id.spinnerProvider);
        // The same listener class serves both spinners; the second argument, 0 or 1, tells them
        // apart.
        providerSpinner.setOnItemSelectedListener(new RefundSpinnerListener(this, 0));
        personSpinner = findViewById(R.id.spinnerPerson);
        personSpinner.setOnItemSelectedListener(new RefundSpinnerListener(this, 1));

        EditText editPhone = findViewById(R.id.editTextPhone);

        // The mask limits the phone field to the Russian phone number slots; with the hardcoded
        // head hidden, the fixed leading part is not shown while the field is empty.
        MaskImpl phoneMask = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        phoneMask.setHideHardcodedHead(true);
        new MaskFormatWatcher(phoneMask).installOn(editPhone);

        editPhone.addTextChangedListener(new RefundTextWatcher(this,0));

        EditText editEmail = findViewById(R.id.editTextEmail);
        editEmail.addTextChangedListener(new RefundTextWatcher(this, 1));

        // The lookup below needs at least one account, because the row at intSelected, 0 by
        // default, is read after the loop.
        accounts = databaseHelper.getAccounts(database, true);

        // находим начальный счет
        int intSelected = 0;
        ArrayList spinnerItems = new ArrayList();
        // Collects each account string for the spinner and remembers the index of the one equal to
        // startAccount; a later match overrides an earlier one. Example: accounts A, B, C with
        // startAccount B give intSelected 1.
        for (int i = 0; i < accounts.size(); i++) {
            if (startAccount.equals(((ArrayList)accounts.get(i)).get(0))) {
                intSelected = i;
            }
            spinnerItems.add(((ArrayList)accounts.get(i)).get(0));
        }
        selectedAccount = (String) ((ArrayList) accounts.get(intSelected)).get(0);

        // The closed spinner uses simple_spinner_item1 and the open drop-down uses
        // simple_spinner_item.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item1, spinnerItems);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        Spinner spinner = findViewById(R.id.spinnerAccount);
        spinner.setAdapter(arrayAdapter);
        // Shows the account found above, so the spinner agrees with selectedAccount.
        spinner.setSelection(intSelected);
        // AccountSelectListener is handed the address view, both edit fields and this activity.
        spinner.setOnItemSelectedListener(new AccountSelectListener(this, textViewAddress, editEmail, editPhone, 4));

        Button buttonNext = (Button) findViewById(R.id.button);
        buttonNext.setOnClickListener(new ButtonClickListener(15, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's home (up) button behaves like the back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the database before its helper; both are null-checked in case onCreate did not
        // reach them.
        if (database != null) {
            database.close();
        }
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        super.onDestroy();
    }

    // builds the service list from the JSON array, sorted
    public final ArrayList parseServices (JSONArray jArray) {
        ArrayList sortData = new ArrayList();

        // Each map must hold service_code, service_name, summ and sort: a missing key throws
        // NullPointerException through requireNonNull, and a non-numeric value throws
        // NumberFormatException. Example: service_code 12, summ 150.5 and sort 3 become
        // ServiceItem2(12, name, 150.5, 3).
        ArrayList<HashMap<String, String>> list = databaseHelper.jsonArrayToMaps(jArray);
        for (int i = 0; i < list.size(); i++) {
            int serviceCode = Integer.parseInt(Objects.requireNonNull(list.get(i).get("service_code")));
            String serviceName = Objects.requireNonNull(list.get(i).get("service_name"));
            double summ = Double.parseDouble(Objects.requireNonNull(list.get(i).get("summ")));
            int sort = Integer.parseInt(Objects.requireNonNull(list.get(i).get("sort")));

            sortData.add(new ServiceItem2(serviceCode, serviceName, summ, sort));
        }
        Collections.sort(sortData, new ItemComparator(5));

        return sortData;
    }

}
