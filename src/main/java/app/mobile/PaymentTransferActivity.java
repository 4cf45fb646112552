/*
 * Sets up a transfer form. onCreate reads the title, the starting account and transferMode from
 * the intent, and shows the input block that fits the mode. It also puts listeners on the spinners
 * and text fields, fills the source-account spinner from the local database and wires the submit
 * button; every listener and the button handler are given this activity. parseProviders and
 * parseServices turn server JSON into provider and service items, each list sorted with an
 * ItemComparator. The database and the helper opened in onCreate are closed in onDestroy.
 */
package app.mobile;

import android.content.Context;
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
import androidx.core.widget.NestedScrollView;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTransferActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Used when the intent has no transferMode, which selects mode 0.
     */
    public final static int DEFAULT_VALUE = 0;
    public String providerId = "";
    public String providerName = "";
    public String personId = "";
    public String entityAccount = "";
    public String entityName = "";
    public ArrayList selectedServices;
    public String selectedPerson;
    public LinearLayout personLayout;
    public LinearLayout providerLayout;
    public Spinner providerSpinner;
    public Spinner personSpinner;
    public ArrayList providers;
    public ArrayList persons;
    public ArrayList services;
    public double amount;
    public String selectedProvider;
    public String title;
    public String selectedAccount;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public ArrayList accounts;
    public TransferTo providerList;
    public int transferMode;
    public LinearLayout accountToLayout;
    public Spinner accountToSpinner;
    public String selectedAccountTo;
    public EditText anotherAccount;
    public DelayedProgressDialog serviceList;



    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        String str = getString(R.string.payment_transfer);
        title = getIntent().getExtras().getString("theme", str);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        String account = getIntent().getExtras().getString("account", "");
        transferMode = getIntent().getExtras().getInt("transferMode", DEFAULT_VALUE);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        dbHelper = databaseHelper;
        database = databaseHelper.getWritableDatabase();
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.setOnTouchListener(new HideKeyboardTouchListener(this, 1));
        EditText phone;
        TextView addressTo = findViewById(R.id.textViewAddress);
        EditText email;
        providerLayout = findViewById(R.id.providerLayout);
        personLayout = findViewById(R.id.personLayout);
        accountToLayout = findViewById(R.id.layoutAccountToSelect);
        anotherAccount = findViewById(R.id.editTextAnotherAccount);
        LinearLayout anotherAccountLayout = findViewById(R.id.layoutAnotherAccount);
        LinearLayout entityLayout = findViewById(R.id.layoutEntity);
        // Mode 0 hides both the other-account and the entity blocks. Mode 1 shows the
        // other-account field and a destination spinner. Mode 2 shows the entity account and name
        // fields. Any other value leaves the layout's own visibility untouched.
        if (transferMode == 0) {
            anotherAccountLayout.setVisibility(View.GONE);
            entityLayout.setVisibility(View.GONE);
            selectedAccountTo = selectedAccount;
        } else if (transferMode == 1) {
            anotherAccountLayout.setVisibility(View.VISIBLE);
            entityLayout.setVisibility(View.GONE);
            // Each TransferFieldWatcher is given a distinct index: 0 here, 1 and 2 for the entity
            // fields, 3 for phone and 4 for email.
            anotherAccount.addTextChangedListener(new TransferFieldWatcher(this, 0));
            LinearLayout addreessToLayout = findViewById(R.id.layoutAddressTo);
            TextView addressToText = findViewById(R.id.textViewAddressTo);
            accountToSpinner = findViewById(R.id.spinnerAccountTo);
            accountToSpinner.setOnItemSelectedListener(new ItemSelectedListener2(this, addressToText, addreessToLayout, 0));
        } else if (transferMode == 2) {
            anotherAccountLayout.setVisibility(View.GONE);
            entityLayout.setVisibility(View.VISIBLE);
            EditText eEntityAccount = findViewById(R.id.editTextEntityAccount);
            eEntityAccount.addTextChangedListener(new TransferFieldWatcher(this, 1));
            EditText eEntityName = findViewById(R.id.editTextEntityName);
            eEntityName.addTextChangedListener(new TransferFieldWatcher(this, 2));
        }


        providerSpinner = findViewById(R.id.spinnerProvider);
        providerSpinner.setOnItemSelectedListener(new ProviderSelectedListener(this, 0));
        personSpinner = findViewById(R.id.spinnerPerson);
        personSpinner.setOnItemSelectedListener(new ProviderSelectedListener(this, 1));


        phone = findViewById(R.id.editTextPhone);
        // A terminated mask accepts no characters beyond its slots, and hiding the hardcoded head
        // keeps the fixed prefix out of view until the user types.
        ru.tinkoff.decoro.MaskImpl phoneMask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
        phoneMask.setHideHardcodedHead(true);
        new ru.tinkoff.decoro.watchers.MaskFormatWatcher(phoneMask).installOn(phone);
        phone.addTextChangedListener(new TransferFieldWatcher(this, 3));
        email = findViewById(R.id.editTextEmail);
        email.addTextChangedListener(new TransferFieldWatcher(this, 4));

        //account list
        ArrayList<String> accountList = new ArrayList<>();
        accounts = dbHelper.getAccounts(database, true);
        int selected = 0;
        // Each account row is a list whose element 0 is the account number. The row matching the
        // intent's account is preselected, with index 0 as the fallback when none matches; if the
        // number repeats, the last match wins.
        for (int i = 0; i < accounts.size(); i++) {
            if (account.equals(((ArrayList) accounts.get(i)).get(0))) {
                selected = i;
            }
            accountList.add((String) ((ArrayList) accounts.get(i)).get(0));
        }
        // At least one account must exist, because with an empty list get(0) throws
        // IndexOutOfBoundsException.
        selectedAccount = (String) ((ArrayList) accounts.get(selected)).get(0);
        ArrayAdapter accountAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item1, accountList);
        accountAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        Spinner accountSpinner = findViewById(R.id.spinnerAccount);
        accountSpinner.setAdapter(accountAdapter);

        accountSpinner.setSelection(selected);
        accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this, addressTo, email, phone, 2));


        Button button = findViewById(R.id.button);
        button.setOnClickListener(new ButtonClickListener(13, this));
    }

    /**
     * Converts each map from dbHelper.jsonArrayToMaps into a ServiceItem2. Every entry needs
     * service_code, service_name, summ and sort: a missing one throws NullPointerException and an
     * unparsable number throws NumberFormatException, failing the whole call. For example,
     * service_code "12", summ "150.5" and sort "3" give ServiceItem2(12, name, 150.5, 3).
     */
    public final ArrayList parseServices(JSONArray arr) {
        ArrayList<ServiceItem2> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> items = dbHelper.jsonArrayToMaps(arr);
        for (int j = 0; j < items.size(); j++) {
            String s_0 = items.get(j).get("service_code");
            Objects.requireNonNull(s_0);
            int k = Integer.parseInt(s_0);
            String name = items.get(j).get("service_name");
            Objects.requireNonNull(name);
            String s_1 = items.get(j).get("summ");
            Objects.requireNonNull(s_1);
            double summ = Double.parseDouble(s_1);
            String s_2 = items.get(j).get("sort");
            Objects.requireNonNull(s_2);
            int sort = Integer.parseInt(s_2);
            ServiceItem2 servItem = new ServiceItem2(k, name, summ, sort);
            list.add(servItem);
        }
        Collections.sort(list, new ItemComparator(4));
        return list;
    }


    /**
     * Closes the database handle before its helper; the null checks skip whichever was never
     * assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * The toolbar's up arrow acts as back and the event is reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a TransferTo from the response's account and address, then adds one Provider per
     * entry of providers, each holding its services as ServiceItem2. The strict getters throw
     * JSONException on a missing key or a value that cannot be coerced, so no partial result is
     * returned. Each provider's services are sorted with ItemComparator(2) before the provider is
     * added, and the provider list is sorted with ItemComparator(3) once all are in. For example,
     * one provider with one service yields a TransferTo with one Provider holding one item.
     */
    public static TransferTo parseProviders(JSONObject response) throws JSONException {
        String account = response.getString("account");
        String address = response.getString("address");
        TransferTo result = new TransferTo(account, address);
        JSONArray providers = response.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            JSONObject providerData = providers.getJSONObject(i);
            String provider_name = providerData.getString("provider_name");
            String provider_code = providerData.getString("provider_code");
            Provider provider = new Provider(provider_code, provider_name);
            JSONArray services = providerData.getJSONArray("services");
            for (int j = 0; j < services.length(); j++) {
                JSONObject serviceData = services.getJSONObject(j);
                String service_name = serviceData.getString("service_name");
                // getInt and getDouble also accept numeric strings, so a service_code of "5"
                // parses as 5.
                int service_code = serviceData.getInt("service_code");
                double summ = serviceData.getDouble("summ");
                int sort = serviceData.getInt("sort");
                ServiceItem2 service = new ServiceItem2(service_code, service_name, summ, sort);
                provider.items.add(service);
            }
            ItemComparator sort = new ItemComparator(2);
            Collections.sort(provider.items, sort);
            result.items.add(provider);
        }
        ItemComparator sort2 = new ItemComparator(3);
        Collections.sort(result.items, sort2);

        return result;
    }


}
