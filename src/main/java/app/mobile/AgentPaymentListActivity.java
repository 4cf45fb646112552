package app.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The payments made to one provider account, from the local agent_payment table, under a header
 * naming the account; a tap on a payment with a receipt opens the receipt. Extras: "account" (the
 * own account), "agentAccount".
 */
public class AgentPaymentListActivity extends AppCompatActivity implements ItemListener {
    public MixedItemAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_payment_list);
        // The theme has no action bar: the layout's toolbar shows the title and the up arrow.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.payment_report_short);
        String account = getIntent().getStringExtra("account");
        AgentAccount agentAccount = getIntent().getParcelableExtra("agentAccount");
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Row 0 is the header and the last row the footer.
        ArrayList<Object> items = new ArrayList<>();
        MoneyAmount header = new MoneyAmount();
        header.agentAccount = agentAccount;
        items.add(header);
        String sql = "select reg_date, ifnull(description, ''), amount, ifnull(file_url, '') from agent_payment where agent_account = ? and provider_id in (select id from agent_provider where code = ?) and account_no = ? order by reg_date desc";
        String[] args = {agentAccount.account, agentAccount.providerCode, account};
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, args);
        } catch (Exception e) {
            dbHelper.ensureTables(database);
            cursor = database.rawQuery(sql, args);
        }
        while (cursor.moveToNext()) {
            MoneyAmount payment = new MoneyAmount();
            payment.agentAccount = agentAccount;
            payment.datePayment = DatabaseHelper.reformatDate(cursor.getString(0), "yyyy-MM-dd", "d MMMM yyyy");
            payment.description = cursor.getString(1);
            payment.payAmount = dbHelper.splitAmount(cursor.getDouble(2), 2, 2).get(6);
            payment.fileURL = cursor.getString(3);
            items.add(payment);
        }
        cursor.close();
        database.close();
        findViewById(R.id.emptyView).setVisibility(items.size() == 1 ? View.VISIBLE : View.GONE);
        items.add(new MoneyAmount());

        adapter = new MixedItemAdapter(items, this, "agent_payment", ListType.AGENT_PAYMENT);
        adapter.listener = this;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /** A tap on a payment opens its receipt, when it has one. */
    @Override
    public void onItemAction(View view, int position, String tag) {
        MoneyAmount payment = (MoneyAmount) adapter.items.get(position);
        if (payment.fileURL != null && !payment.fileURL.isEmpty()) {
            AppUtils.openPdf(this, payment.description, payment.fileURL);
        }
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
