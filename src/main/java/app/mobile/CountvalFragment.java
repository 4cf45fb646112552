/*
 * Shows the counter readings for the account passed in the arguments. onCreateView loads the
 * account's counters and reads the reading periods of the first counter's org to decide whether
 * input is open. It then builds a list whose header holds a pager of counters and the period text.
 * Page selection goes through AccountSelectListener2, which is called once by hand for page 0.
 * loadCountvals fills the countvals list shared with the adapter, filtered by orgId and cplugId,
 * so those fields and the adapter must be set before it runs.
 */
package app.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

public class CountvalFragment extends Fragment implements DismissListener {

    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public ArrayList<BalanceItem> accounts;
    public String account;
    public app.mobile.SavedState pagerAdapter;
    public ViewPager viewPager;
    public View rootView;
    public View headerView;
    public View footerView;
    public ItemListAdapter adapter;
    public AlertDialog refreshLayout;
    public boolean loaded = false;
    public int pageIndex;

    /**
     * calendar holds today. maxStart and minStop start at 1 and at today's day of month, and the
     * period loop in onCreateView narrows them.
     */
    public Calendar calendar;
    public int maxStart;
    public int minStop;
    /**
     * The adapter is given this same list object, so it is only cleared and refilled, never
     * replaced.
     */
    public final ArrayList countvals = new ArrayList();

    public enum ValidationState {
        VALID,
        EMPTY,
        NEGATIVE,
        OVER;
    }

    public int selectedIndex;
    public int selectedOrgId;
    public boolean hasPeriod;
    public String message;
    public int serviceCode;
    public String cplugId;
    public int orgId;
    public String periodClosed;
    public String periodInfo;
    public String periodText;


    public final void loadCountvals() {
        DatabaseHelper db = this.dbHelper;
        SQLiteDatabase database = this.database;
        int id = this.orgId;
        String cplugId = this.cplugId;

        // Joins each reading to its value type on both type id and org id. A missing type gives an
        // empty abbreviation and category 3; status is 0 when countval_id is 0, else 1. Rows come
        // newest date first, ties broken by newest row.
        String sql = "select countval.countval_date, countval.countval_nval, ifnull(cvaltype.cvaltype_abbr,'') as cvaltype_abbr, ifnull(cvaltype.category,3) as category, (case when countval.countval_id=0 then 0 else 1 end) as status  from countval left join cvaltype on countval.cvaltype_id=cvaltype.cvaltype_id  and countval.org_id=cvaltype.org_id  where countval.org_id=" + id + " and countval.cplug_id=? order by countval.countval_date desc, countval._id desc ";
        ArrayList<List<String>> result = new ArrayList<>();

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cplugId)});

        while (cursor.moveToNext()) {
            // Dates are reformatted from yyyy-MM-dd to d MMM yyyy.
            List<String> items = Arrays.asList(
                    DatabaseHelper.reformatDate(cursor.getString(cursor.getColumnIndexOrThrow("countval_date")), "yyyy-MM-dd", "d MMM yyyy"),
                    AppUtils.formatMoneyWithDigits(db.context, cursor.getDouble(cursor.getColumnIndexOrThrow("countval_nval")), 0, 3),
                    cursor.getString(cursor.getColumnIndexOrThrow("cvaltype_abbr")),
                    cursor.getString(cursor.getColumnIndexOrThrow("status")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category"))
            );
            // Arrays.asList gives a fixed-size list; copying it makes each row an ArrayList.
            result.add(new ArrayList<>(items));
        }
        cursor.close();


        // Rows map onto UploadItem fields by position: name is the date, title the formatted
        // value, description the type abbreviation, mimeType the status and error the category.
        int index = 0;
        // The list is cleared only after the query has run, so a query that throws leaves the old
        // readings in place.
        countvals.clear();
        ArrayList<UploadItem> list = new ArrayList<>();
        while (index < result.size()) {
            String name = (String) ((List) result.get(index)).get(0);
            String title = (String) ((List) result.get(index)).get(1);
            String description = (String) ((List) result.get(index)).get(2);
            String mimeType = (String) ((List) result.get(index)).get(3);
            String error = (String) ((List) result.get(index)).get(4);
            UploadItem uploadItem = new UploadItem();
            uploadItem.name = name;
            uploadItem.title = title;
            uploadItem.description = description;
            uploadItem.mimeType = mimeType;
            uploadItem.error = error;
            list.add(uploadItem);
            index++;
        }

        countvals.addAll(list);
        // adapter is null when the account has no counters, so this must run only after
        // onCreateView has created it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getActivity().setTitle(this.getString(R.string.counter_val));
        this.rootView = inflater.inflate(R.layout.fragment_countval, container, false);
        this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.header_countval, (ViewGroup) null);
        this.footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footer_blank, (ViewGroup) null);
        Button addButton = (Button) this.rootView.findViewById(R.id.addButton);
        RelativeLayout layoutButton = (RelativeLayout) this.rootView.findViewById(R.id.layoutButton);
        LinearLayout layoutPeriodInfo = (LinearLayout) this.headerView.findViewById(R.id.layoutPeriodInfo);
        LinearLayout layoutPeriodClosed = (LinearLayout) this.headerView.findViewById(R.id.layoutPeriodClosed);
        TextView textViewPeriodInfo = (TextView) this.headerView.findViewById(R.id.textViewPeriodInfo);
        TextView textViewPeriodClosed = (TextView) this.headerView.findViewById(R.id.textViewPeriodClosed);
        BottomNavigationView navigation = (BottomNavigationView) this.getActivity().findViewById(R.id.navigation);
        BaseBundle arguments = this.getArguments();
        String periods = "";
        if (arguments != null) {
            // Without arguments, account stays null and is passed as it is to getCounters.
            this.account = arguments.getString("account", "");
        }

        this.getActivity().getSharedPreferences("mysettings", 0).getString(this.account, (String) null);
        FragmentActivity activity = this.getActivity();
        this.dbHelper = new DatabaseHelper(activity);
        this.database = this.dbHelper.getWritableDatabase();
        Date time = Calendar.getInstance().getTime();
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(time);
        this.maxStart = 1;
        // Field 5 is Calendar.DAY_OF_MONTH, so minStop starts at today's day, for example 20.
        this.minStop = this.calendar.get(5);
        this.accounts = DatabaseHelper.getCounters(this.database, this.account);
        this.cplugId = "";
        // With no counters, the add controls are hidden and the no-counter view is shown; the
        // adapter, pager and listener are never created.
        if (this.accounts.isEmpty()) {
            addButton.setVisibility(View.GONE);
            layoutButton.setVisibility(View.GONE);
            ((LinearLayout) this.rootView.findViewById(R.id.NoCounter)).setVisibility(View.VISIBLE);
        } else {
            // Only the first counter's org decides the periods shown for all pages.
            int firstOrgId = this.accounts.get(0).orgId;
            // Sorting by start makes the period text list periods in ascending order.
            String sql = "Select pm.start, pm.stop from period_metrics as pm where pm.org_id = " + firstOrgId + " order by pm.start";
            ArrayList<PeriodBounds> periodList = new ArrayList<>();
            Cursor cursor = this.database.rawQuery(sql, (String[]) null);
            while (cursor.moveToNext()) {
                int start = cursor.getInt(cursor.getColumnIndexOrThrow("start"));
                int stop = cursor.getInt(cursor.getColumnIndexOrThrow("stop"));
                PeriodBounds bounds = new PeriodBounds();
                bounds.begin = start;
                bounds.end = stop;
                periodList.add(bounds);
            }
            cursor.close();

            // today's day of month must fall into one of the periods for input to be open
            int today = this.minStop;
            boolean inPeriod = false;
            // Example with today 20 and periods 1-5 and 15-25: maxStart becomes 15, minStop
            // becomes 5, inPeriod turns true through 15-25, and the text builds up as "1 - 5, 15 -
            // 25, ".
            for (PeriodBounds bounds : periodList) {
                int begin = bounds.begin;
                int end = bounds.end;
                if (begin > this.maxStart) {
                    this.maxStart = begin;
                }
                if (end < this.minStop) {
                    this.minStop = end;
                }
                if (today >= begin && today <= end) {
                    inPeriod = true;
                }
                periods = util.StringUtils.builderOf(periods).append(bounds.begin).append(" - ").append(end).append(", ").toString();
            }

            // Cuts the trailing comma and space, giving "1 - 5, 15 - 25".
            if (periods.length() > 2) {
                periods = periods.substring(0, periods.length() - 2);
            }

            // With no period rows, neither layout's visibility is changed, so the inflated
            // defaults remain and the add controls stay as inflated.
            if (!periodList.isEmpty()) {
                if (!inPeriod) {
                    layoutButton.setVisibility(View.GONE);
                    // The smaller footer replaces the first one before addFooterView runs below;
                    // swapping it after that would not change the list.
                    this.footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footer_blank_small, (ViewGroup) null);
                    layoutPeriodInfo.setVisibility(View.GONE);
                    layoutPeriodClosed.setVisibility(View.VISIBLE);
                    textViewPeriodClosed.setText(String.format(this.getString(R.string.period_metrics), periods));
                } else {
                    layoutButton.setVisibility(View.VISIBLE);
                    layoutPeriodInfo.setVisibility(View.VISIBLE);
                    layoutPeriodClosed.setVisibility(View.GONE);
                    textViewPeriodInfo.setText(String.format(this.getString(R.string.period_metrics), periods));
                }
            }

            // Passing countvals ties the adapter to the list that loadCountvals refills.
            this.adapter = new ItemListAdapter(this.getActivity(), this.countvals, 0, null);
            this.adapter.viewType = 2;
            ListView listView = (ListView) this.rootView.findViewById(R.id.listView);
            listView.setFocusable(false);
            // Header and footer are added before setAdapter and cannot be selected.
            listView.addHeaderView(this.headerView, (Object) null, false);
            listView.addFooterView(this.footerView, (Object) null, false);
            listView.setAdapter(this.adapter);
            // The pager adapter receives the same counters list used to decide the periods.
            app.mobile.SavedState pager = new app.mobile.SavedState(this.getChildFragmentManager());
            pager.savedItems = this.accounts;
            pager.fragmentManager = this.getActivity();
            this.pagerAdapter = pager;
            this.viewPager = (ViewPager) this.headerView.findViewById(R.id.viewPager);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setPadding(120, 0, 120, 0);
            ViewPager pagerView = this.viewPager;
            AccountSelectListener2 listener = new AccountSelectListener2(this);
            pagerView.addOnPageChangeListener(listener);
            // The pager reports only later page changes: the first counter is selected here.
            listener.onPageSelected(0);
            addButton.setOnClickListener(new ButtonClickListener(4, this));
        }

        return this.rootView;
    }

}
