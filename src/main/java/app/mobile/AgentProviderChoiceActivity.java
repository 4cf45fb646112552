/*
 * Reads every row of the local agent_provider table, sorted by name, into ProviderItem rows placed
 * between a header row and a footer row, and shows them through a MixedItemAdapter in PROVIDER
 * mode. Region chip changes go to ChipGroupCheckListener and search edits go to a
 * ProviderChoiceListener, while filterProviders hands the adapter's filter a single string built
 * from a region type and a query. A tap reads the code and name of the row at that position in
 * adapter.items and passes them on together with this screen's account.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import ui.ProviderCallback;

/**
 * Lists the providers an account can be added for, narrowed by region chip and search text; a
 * tap opens AgentAddAccountActivity for the provider. Extra: "account".
 */
public class AgentProviderChoiceActivity extends AppCompatActivity implements ItemListener {
    /**
     * These start as ALL and an empty query, which is the unfiltered state that the list shows on
     * opening.
     */
    public PayActivity.PaymentOption filterType = PayActivity.PaymentOption.ALL;
    public String searchQuery = "";
    public String account;
    public MixedItemAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_provider_choice);
        // The theme has no action bar: the layout's toolbar shows the title and the up arrow.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.choice_provider);
        // This value is forwarded unchanged as the "account" extra of the add screen, and it is
        // null when the intent carries no such extra.
        account = getIntent().getStringExtra("account");
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The filter keeps the rows named "header" and "footer" whatever the query.
        ArrayList<Object> items = new ArrayList<>();
        items.add(provider("header"));
        // The loop below reads the columns by index: 0 is the code, 1 the name, 2 the icon (an
        // empty string in place of null), 3 the color and 4 to 6 the three region flags.
        String sql = "select code, name, ifnull(icon, ''), color, ches, bur, el from agent_provider order by name";
        Cursor cursor;
        // If the query throws, for example because the table does not exist yet, ensureTables is
        // called and the query is run once more; a second failure is not caught.
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            dbHelper.ensureTables(database);
            cursor = database.rawQuery(sql, null);
        }
        while (cursor.moveToNext()) {
            ProviderItem item = provider(cursor.getString(1));
            item.code = cursor.getString(0);
            item.agentIcon = cursor.getString(2);
            item.color = cursor.getInt(3);
            // A flag is true only when its stored value is exactly 1, and any other number counts
            // as false.
            item.chesFlag = cursor.getInt(4) == 1;
            item.burFlag = cursor.getInt(5) == 1;
            item.elFlag = cursor.getInt(6) == 1;
            items.add(item);
        }
        cursor.close();
        // The database is closed as soon as the cursor has been read, because from here on the
        // adapter works only on the copied items.
        database.close();
        items.add(provider("footer"));

        adapter = new MixedItemAdapter(items, this, "provider", ListType.PROVIDER);
        adapter.listener = this;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ((ChipGroup) findViewById(R.id.chipGroup)).setOnCheckedChangeListener(new ChipGroupCheckListener(this));
        // Each edit passes the whole current text of the search box to the callback, not just the
        // characters that changed.
        ProviderCallback callback = new ProviderChoiceListener(this);
        ((EditText) findViewById(R.id.editTextSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onProviderSelected(s.toString());
            }
        });
    }

    /**
     * Builds an item that has only a name, which is how the header and footer rows are made.
     */
    static ProviderItem provider(String name) {
        ProviderItem item = new ProviderItem();
        item.name = name;
        return item;
    }

    /** Shows the providers of the region type whose name contains the query. */
    public void filterProviders(String query, PayActivity.PaymentOption type) {
        // The type and the query travel as one string, type first and joined by a semicolon.
        adapter.getFilter().filter(type + ";" + query);
    }

    @Override
    public void onItemAction(View view, int position, String tag) {
        ProviderItem item = (ProviderItem) adapter.items.get(position);
        Intent intent = new Intent(this, AgentAddAccountActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("provider", item.code);
        intent.putExtra("providerName", item.name);
        intent.putExtra("nav", "agentpay");
        startActivity(intent);
    }

    @Override
    public void onIndexChanged(int index) {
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
