package app.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Adds a provider (agent) account: the user picks which of his accounts it belongs to and types
 * its number at the provider; AccountTask kind 1 registers it on the server and loads its data.
 * Extras: "account", "provider" (provider code), "providerName", "nav".
 */
public class AgentAddAccountActivity extends AppCompatActivity {
    /** The number typed, the provider's code, and the own account it is added to. */
    public String agentName = "", agentCode, selectedProvider;
    /** The account MainActivity returns to. */
    public String accountName;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public DelayedProgressDialog providerAdapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_add_account);
        // The theme has no action bar: the layout's toolbar shows the title and the up arrow.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        accountName = extras.getString("account", "");
        agentCode = extras.getString("provider", "");
        setTitle(extras.getString("providerName", getString(R.string.add_account)));
        selectedProvider = accountName;
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        ArrayList<ArrayList<Object>> accounts = dbHelper.getAccounts(database, true);
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < accounts.size(); i++) {
            Object alias = accounts.get(i).get(1);
            labels.add(alias == null ? (String) accounts.get(i).get(0) : accounts.get(i).get(0) + " " + alias);
            if (accountName.equals(accounts.get(i).get(0))) selected = i;
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item1, labels);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        Spinner spinner = findViewById(R.id.spinnerAccount);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0, accounts));

        Button addButton = findViewById(R.id.addButton);
        addButton.setEnabled(false);
        addButton.setOnClickListener(new ButtonClickListener(0, this));
        EditText input = findViewById(R.id.editTextAccount);
        input.addTextChangedListener(new TextChangeWatcher(0, this));
        input.addTextChangedListener(new TextChangeWatcher(1, addButton));
    }

    /** The toolbar's up arrow goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
