/*
 * Prepares new meter readings for an account. It keeps only the counters whose cplug ids appear in
 * the "cplugList" extra. For each kept counter it looks up the latest reading dated before the
 * current month and builds a CountvalDraft holding that reading and today's date. With no drafts
 * it shows a blank layout. Otherwise it shows a ListView with a description header, a footer
 * button and an adapter using the Russian decimal separator. The database stays open until
 * onDestroy closes it.
 */
package app.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class CountvalAddActivity extends androidx.appcompat.app.AppCompatActivity {

    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public CountvalAdapter countvalAdapter;
    public String account;
    /**
     * Set to the org id of the first draft's counter, and only when at least one draft exists.
     */
    public int firstCountvalId;

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countval_add);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_countval);

        setSupportActionBar(toolbar);

        account = getIntent().getExtras().getString("account", "");
        String description = getIntent().getExtras().getString("description", "");
        // A missing extra becomes an empty list, which filters out every counter and leads to the
        // blank layout.
        ArrayList cplugList = getIntent().getStringArrayListExtra("cplugList");

        if (cplugList == null) {
            cplugList = new ArrayList<>();
        }

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        final LinearLayout blankLayout = findViewById(R.id.blankLayout);
        final ListView listView = findViewById(R.id.listView);


        ArrayList<BalanceItem> balanceList = dbHelper.getCounters(database, account);
        HashSet<String> cplugSet = new HashSet<>(cplugList);

        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<BalanceItem> iterator = balanceList.iterator(); iterator.hasNext(); ) {
            BalanceItem balanceItem = iterator.next();
            if (!cplugSet.contains(balanceItem.cplugId)) {
                iterator.remove();
            }
        }

        ArrayList<CountvalDraft> counters = new ArrayList<>();

        // The query joins on cvaltype within the same org and skips category 1. Its date cutoff is
        // the first day of the current month in local time. Ordering by date and then _id, both
        // descending, makes the newest row win when two readings share a date.
        for (final BalanceItem counter : balanceList) {
            // Latest reading of this counter taken before the current month
            Cursor cursor = database.rawQuery("select countval.cplug_id, countval.countval_date, countval.countval_nval  from countval inner join cvaltype on countval.cvaltype_id=cvaltype.cvaltype_id  and cvaltype.org_id="
                    + counter.orgId + " where countval.org_id=" + counter.orgId
                    + " and countval.cplug_id=? and cvaltype.category <> 1 and countval.countval_date<date('now','localtime','start of month')  order by countval.countval_date desc, countval._id desc limit 1",
                    new String[]{String.valueOf(counter.cplugId)});
            // Dates are stored as yyyy-MM-dd. A null or unparseable date becomes a null begin
            // date, but the value read from the row is kept.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));
            ValuePair countval;
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow("cplug_id"));
                String dateString = cursor.getString(cursor.getColumnIndexOrThrow("countval_date"));
                Date date;
                if (dateString != null) {
                    try {
                        date = format.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                } else {
                    date = null;
                }
                Double value = cursor.getDouble(cursor.getColumnIndexOrThrow("countval_nval"));
                countval = new ValuePair(0);
                countval.first = date;
                countval.second = value;
            } else {
                countval = null;
            }
            cursor.close();

            Date beginDate = null;
            Double begin = null;

            // With no earlier reading, both the begin date and the begin value stay null in the
            // draft.
            if (countval != null) {
                beginDate = (Date) countval.first;
                begin = (Double) countval.second;
            }

            CountvalDraft draft = new CountvalDraft();
            draft.endDate = null;
            draft.value = null;
            // Every draft starts in the EMPTY state, with the previous reading as its value and
            // the current moment as its end date.
            draft.status = CountvalFragment.ValidationState.EMPTY;
            draft.counter = counter;
            draft.beginDate = beginDate;
            draft.value = begin;
            draft.endDate = Calendar.getInstance().getTime();
            counters.add(draft);
        }

        if (counters.isEmpty()) {
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            firstCountvalId = counters.get(0).counter.orgId;

            blankLayout.setVisibility(View.GONE);
            countvalAdapter = new CountvalAdapter();
            countvalAdapter.activity = this;
            countvalAdapter.items = counters;
            countvalAdapter.inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // The adapter gets the Russian decimal separator (a comma), so readings are shown and
            // typed in that style.
            DecimalFormatSymbols decimalFormatSymbols =
                    ((DecimalFormat) format.FormatUtils.getNumberFormat(
                            "ru"
                            , "ru"))
                            .getDecimalFormatSymbols();
            countvalAdapter.separator = decimalFormatSymbols.getDecimalSeparator();

            final View headerView = getLayoutInflater().inflate(R.layout.header_countval_add, null);
            ((TextView) headerView.findViewById(R.id.textViewInfo)).setText(description);

            final View footerView = getLayoutInflater().inflate(R.layout.footer_countval_add, null);

            listView.removeHeaderView(headerView);
            listView.removeFooterView(footerView);
            // The header and footer are added as non-selectable rows before setAdapter.
            listView.addHeaderView(headerView, null, false);
            listView.addFooterView(footerView, null, false);

            listView.setAdapter(countvalAdapter);

            // Touches on the list go to KeyboardHideListener in mode 0.
            listView.setOnTouchListener(new KeyboardHideListener(this, listView, 0));

            final Button btnAddCountval = footerView.findViewById(R.id.button);

            // The footer button runs ButtonClickListener in mode 5 with this activity.
            btnAddCountval.setOnClickListener(new ButtonClickListener(5, this));
        }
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

    @Override
    protected final void onDestroy() {
        // The database is closed before its helper, and both are closed before super.onDestroy.
        database.close();
        dbHelper.close();
        super.onDestroy();
    }
}
