/*
 * Shows an account's balance history as a list. onCreateView opens the database and, when the
 * account has more than one provider, builds a chip header to filter by provider. It then calls
 * loadBalances, which runs one union query and refills the shared rows list that the adapter
 * draws. Each row is an UploadItem whose generic string fields carry the formatted balance
 * columns, so loadBalances and the adapter must agree on which field holds which value. A row tap
 * sends that row's raw period through a ServerRequestTask, guarded by the loading flag, and
 * parseCounters turns a JSON array of counter records into CounterItem objects for one period.
 */
package app.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

public class BalanceFragment extends Fragment implements OnItemActionListener {
    public View rootView;
    public ItemListAdapter adapter;
    /**
     * The adapter is built over this same list object, so loadBalances clears and refills it in
     * place and never replaces it.
     */
    public final ArrayList<UploadItem> rows = new ArrayList();
    public String account;
    /**
     * Set by onItemAction before a request starts; while it is true, further row taps send
     * nothing.
     */
    public boolean loading = false;
    public DatabaseHelper dbHelper;
    /**
     * Opened in onCreateView and closed in onDestroy, so it lives as long as the fragment rather
     * than its view.
     */
    public SQLiteDatabase database;
    /** @noinspection rawtypes*/
    public ArrayList choices;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.balance_detail));
        Bundle args = getArguments();
        // Without arguments, account stays null; with arguments but no account key, it becomes the
        // empty string.
        if (args != null)
            account = args.getString("account", "");
        rootView = inflater.inflate(R.layout.fragment_balance, container, false);
        // An already assigned helper is kept; a new one is created only when none is set.
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        adapter = new ItemListAdapter(getActivity(), rows, 0, this);
        adapter.viewType = 6;
        ListView listView = rootView.findViewById(R.id.listView);
        // The number of providers decides whether the chip header and the per-provider subtotal
        // rows appear.
        choices = dbHelper.getProviders(database, account);
        if (choices.size() > 1) {
            View headerView = getLayoutInflater().inflate(R.layout.header_balance, null);
            // choices1 is the same list as choices. The All entry inserted at index 0 is therefore
            // also seen by the chip loop and by the size check passed to loadBalances.
            ArrayList choices1 = choices;
            // Its empty first argument matches the empty value that loadBalances reads as no
            // provider filter.
            choices1.add(0, new Provider("", getString(R.string.all)));
            ChipGroup chipGroup = headerView.findViewById(R.id.chipGroup);
            // Add Chips to ChipGroup
            HashMap<Integer, String> idMap = new HashMap();
            // At least two providers plus All make at least three chips, so the first and last
            // chips are always different ones and each gets one extra margin.
            for (int i = 0; i < choices.size(); i++) {
                final Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
                chip.setText(((Provider) choices.get(i)).value);
                int paddingDp = 16;
                chipGroup.addView(chip);
                // The first chip, All, starts checked and gets a 16 dp left margin; the last chip
                // gets the same margin on its right, converted to pixels by dpToPx.
                if (i == 0) {
                    chip.setChecked(true);
                    int paddingPixel = AppUtils.dpToPx(paddingDp, getActivity());
                    ViewGroup.LayoutParams params = chip.getLayoutParams();
                    // Margins can be set only when the ChipGroup hands out margin-aware layout
                    // params; otherwise the chip keeps its default spacing.
                    if(params instanceof ViewGroup.MarginLayoutParams){
                        ((ViewGroup.MarginLayoutParams)params).setMargins(paddingPixel, 0, 0, 0);
                        chip.requestLayout();
                    }
                }
                if (i == choices.size() - 1) {
                    int paddingPixel = AppUtils.dpToPx(paddingDp, getActivity());
                    ViewGroup.LayoutParams params = chip.getLayoutParams();
                    if(params instanceof ViewGroup.MarginLayoutParams){
                        ((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, paddingPixel, 0);
                        chip.requestLayout();
                    }
                }
                // Maps each chip's view id to the provider's name field, so the checked-change
                // listener can tell which provider was picked.
                idMap.put( chip.getId(), ((Provider) choices.get(i)).name );
            }
            chipGroup.setOnCheckedChangeListener(new FeedbackDialogHelper(this, idMap));
            listView.removeHeaderView(headerView);
            // Added as a non-selectable header, so the chip row is not reported as a list item
            // click.
            listView.addHeaderView(headerView, null, false);
        }
        View headerView1 = LayoutInflater.from(getActivity()).inflate(R.layout.footer_blank_small, null);
        listView.removeFooterView(headerView1);
        listView.addFooterView(headerView1, null, false);
        // The header and footer are attached before setAdapter, which older platform versions
        // require.
        listView.setAdapter(adapter);
        // The first load is unfiltered; provider subtotal rows are asked for only when there is
        // more than one provider.
        loadBalances("", (choices.size() > 1));
        LinearLayout noBalance = rootView.findViewById((R.id.NoBalance));
        // The empty-state panel is decided once, from this first load.
        if (rows.size() == 0)
            noBalance.setVisibility(View.VISIBLE);
        else
            noBalance.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Closes the database opened in onCreateView when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        if (database != null)
            database.close();
        super.onDestroy();
    }

    /**
     * Handles a row tap. The row's note holds the raw yyyy-MM-dd period stored by loadBalances,
     * and it is sent as the request's only parameter.
     */
    @Override
    public final void onItemAction(int index) {
        if (!loading) {
            loading = true;
            String message = rows.get(index).note;
            new ServerRequestTask(1, this).execute(new String[]{ message });
        }
    }

    /** @noinspection rawtypes*/
    public final ArrayList parseCounters(JSONArray jsonArray, String period) {
        // Builds one CounterItem per JSON record, each holding a single CounterEntry for the given
        // period. A missing key fails requireNonNull and a non-integer numeric field fails
        // parseInt, so one bad record aborts the whole call.
        ArrayList items = new ArrayList();
        String cplugId, counterNo, countypeAbbr,
            scaleAbbr;
        int dig, ct;
        ArrayList<HashMap<String, String>> counters = dbHelper.jsonArrayToMaps( jsonArray );
        for (int i = 0; i < counters.size(); i++) {
            cplugId = counters.get(i).get("cplug_id");
            Objects.requireNonNull(cplugId);
            counterNo = counters.get(i).get("counter_no");
            Objects.requireNonNull(counterNo);
            countypeAbbr = counters.get(i).get("countype_abbr");
            Objects.requireNonNull(countypeAbbr);
            String sdig = counters.get(i).get("digits");
            Objects.requireNonNull(sdig);
            dig = Integer.parseInt(sdig);
            scaleAbbr = counters.get(i).get("scale_abbr");
            Objects.requireNonNull(scaleAbbr);
            String sct = counters.get(i).get("ct");
            Objects.requireNonNull(sct);
            ct = Integer.parseInt(sct);
            // The tariff comes from the stored account, not from the JSON, and is queried again
            // for every record.
            int tariff = dbHelper.getAccountInfo(database, account).tariffCode;
            String scode = counters.get(i).get("calc");
            Objects.requireNonNull(scode);
            int code = Integer.parseInt(scode);
            CounterItem counter = new CounterItem(cplugId, counterNo, countypeAbbr, dig, scaleAbbr, ct, tariff, "n/a", 0, true, "", 0);
            counter.calc = code;
            ArrayList entries = new ArrayList();
            String snval = counters.get(i).get("countval_nval");
            Objects.requireNonNull(snval);
            int nval = Integer.parseInt(snval);
            String spval = counters.get(i).get("countval_pval");
            Objects.requireNonNull(spval);
            int pval = Integer.parseInt(spval);
            String samount = counters.get(i).get("amount");
            Objects.requireNonNull(samount);
            int amount = Integer.parseInt(samount);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));
            Date date = null;

            // period must be in yyyy-MM-dd form; if parsing fails, only the stack trace is printed
            // and the entry's date stays null.
            try {
                date = df.parse(period);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            CounterEntry entry = new CounterEntry();
            entry.date = date;
            entry.nValue = nval;
            entry.pValue = pval;
            entry.amount = amount;
            entries.add(entry);
            // entries holds exactly one entry, so each counter receives one reading, for this
            // period.
            counter.entries.addAll(entries);
            items.add(counter);
        }
        return items;
    }

    /**
     * Reloads rows for the account. value is a provider id, or empty for all providers, and all
     * decides whether per-provider subtotal rows are included.
     */
    public final void loadBalances(String value, Boolean all)
    {
        Integer precision = 2;
        String providerFilter = "";
        String[] queryArgs;
        // The placeholders are bound in text order. With a provider the order is: provider in the
        // detail join, account in the detail join, account in the total row, provider in the total
        // row, then account in the subtotal row. Without a provider only the three account
        // placeholders remain.
        if (!value.isEmpty()) {
            // the provider id is bound twice: in the detail rows and in the total row
            providerFilter = " and b.provider_id=?";
            queryArgs = new String[]{ value, account, account, value, account };
        } else {
            queryArgs = new String[]{ account, account, account };
        }
        // When all is false, the always-false condition drops every provider subtotal row; the
        // subtotal rows never take the provider filter.
        String providerRowsFilter = !all ? " and 1=2" : "";
        ArrayList starts = new ArrayList();
        // The query has three parts: detail rows per service, a total row marked itog with sort
        // -99999 per period, and a subtotal row marked prov with sort -88888 per period and
        // provider. Both summary parts sum end_balance. action_type is odnDetailOn for service kod
        // 40, on accounts whose inform is not 4, for periods before the org's open period or, if
        // that is null, before the current month; it is odnDetailOff from then on.
        String query = "select tab.* from ( select s.service_name, s.sort, b.period , b.begin_balance, b.accruals, b.recalculations, b.receipts, b.storno_receipts, b.end_balance, b.fines,  (case when s.kod=40 and a.inform <> 4 and b.period<ifnull(org.open_period,date('now','localtime','start of month')) then 'odnDetailOn'  when s.kod=40 and a.inform <> 4 and b.period>=ifnull(org.open_period,date('now','localtime','start of month')) then 'odnDetailOff'  else '' end) as action_type, pr.provider_id, pr.provider_name,  (case when pr.main = 1 then 0 else 1 end) as prSort, b.countval_exist from balance b inner join org on b.org_id=org.org_id "
                + providerFilter
                + " inner join account a on a.account_no=b.account_no and a.org_id=b.org_id  inner join service s  on b.service_id=s.service_id and b.provider_id=s.provider_id and b.org_id=s.org_id and b.account_no=?"
                + " inner join provider pr on s.org_id = pr.org_id and s.provider_id = pr.provider_id union all  select 'itog', -99999, b.period, 0, 0, 0, 0, 0, sum(b.end_balance), 0, '', '', '', 0, 0  from balance b where b.account_no=?"
                + providerFilter
                + " group by b.account_no, b.period union all  select 'prov', -88888, b.period, 0, 0, 0, 0, 0, sum(b.end_balance), 0, '', pr.provider_id, pr.provider_name, (case when pr.main = 1 then 0 else 1 end), 0  from balance b inner join provider pr on b.org_id = pr.org_id and b.provider_id = pr.provider_id and b.account_no=?"
                + providerRowsFilter
                + " group by b.account_no, b.period, b.org_id, b.provider_id ) as tab order by tab.period  desc, tab.prSort, tab.provider_id, tab.sort";
        Cursor cursor = null;
        // On failure, ensureTables runs and the query is retried once; a second failure is not
        // caught.
        try {
            cursor = database.rawQuery(query, queryArgs);
        } catch (Exception e) {
            dbHelper.ensureTables(database);
            cursor = database.rawQuery(query, queryArgs);
        }
        while (cursor.moveToNext()) {
            String serviceName = cursor.getString(cursor.getColumnIndexOrThrow("service_name"));
            String periodName = DatabaseHelper.reformatDate(cursor.getString(cursor.getColumnIndexOrThrow("period")), "yyyy-MM-dd", "LLLL yyyy");
            // reformatDate turns the stored date into month name and year, and only the first
            // letter is upper-cased for display.
            String period = periodName.substring(0, 1).toUpperCase() + periodName.substring(1);
            // splitAmount splits a value into a list of parts at two decimals; part 6 is used as
            // the display text of each amount column.
            String beginBalance = (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("begin_balance")), precision, precision).get(6);
            String accruals = (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("accruals")), precision, precision).get(6);
            String recalculations = (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("recalculations")), precision, precision).get(6);
            String receipts = (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("receipts")), precision, precision).get(6);
            String stornoReceipts = (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("storno_receipts")), precision, precision).get(6);
            ArrayList endParts = dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("end_balance")), precision, precision);
            String endBalance = (String) endParts.get(6);
            // The end balance is also kept split: parts 1 to 3 are joined as the value, and parts
            // 4 and 5 as a label.
            String endBalanceValue = (String) endParts.get(1) + (String) endParts.get(2) + (String) endParts.get(3);
            String endBalanceLabel = (String) endParts.get(4) + " " + (String) endParts.get(5);
            // 1 - total row, 3 - provider subtotal, 2 - service row
            String rowType;
            if (cursor.getString(cursor.getColumnIndexOrThrow("service_name")).equals("itog")) {
                rowType = "1";
            } else if (cursor.getString(cursor.getColumnIndexOrThrow("service_name")).equals("prov")) {
                // Subtotal rows show the provider's name as their title.
                serviceName = cursor.getString(cursor.getColumnIndexOrThrow("provider_name"));
                rowType = "3";
            } else {
                rowType = "2";
            }
            // Fifteen strings in a fixed order. The forEach below copies them by index into
            // UploadItem fields, so both places must change together.
            List fields = Arrays.asList(new String[]{ serviceName, period, beginBalance, accruals, recalculations, receipts, stornoReceipts, endBalance, rowType, endBalanceValue, endBalanceLabel,
                    (String) dbHelper.splitAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("fines")), precision, precision).get(6),
                    cursor.getString(cursor.getColumnIndexOrThrow("action_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("period")),
                    cursor.getString(cursor.getColumnIndexOrThrow("countval_exist")) });
            starts.add(new ArrayList(fields));
        }
        cursor.close();
        // Cleared only after the cursor has been read, so a failing query leaves the previous rows
        // in place.
        rows.clear();
        starts.forEach(start -> {
            UploadItem upload = new UploadItem();
            ArrayList list = (ArrayList)start;
            upload.name = (String) list.get(0);
            upload.title = (String) list.get(1);
            upload.description = (String) list.get(2);
            upload.mimeType = (String) list.get(3);
            upload.error = (String) list.get(4);
            upload.fileName = (String) list.get(5);
            upload.path = (String) list.get(6);
            upload.hash = (String) list.get(7);
            // reference carries the row type, and message carries action_type.
            upload.reference = (String) list.get(8);
            upload.comment = (String) list.get(9);
            upload.token = (String) list.get(10);
            upload.label = (String) list.get(11);
            upload.message = (String) list.get(12);
            upload.note = (String) list.get(13);
            // owner is the account itself, not a column value.
            upload.owner = account;
            upload.preview = (String) list.get(14);
            rows.add(upload);
        });
        adapter.notifyDataSetChanged();
    }
}
