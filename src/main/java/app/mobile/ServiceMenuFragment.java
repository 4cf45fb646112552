/*
 * Builds and runs the online-services menu for one account. onCreateView reads the account
 * argument and opens the database. It then assembles a flat list of header, group, theme, report
 * and help entries, partly from the request theme tables, which MixedItemAdapter shows in a
 * RecyclerView. onItemAction maps a tapped entry back to an activity, either through its theme or
 * through its display title, and sends some choices to verification for account type 4.
 * refreshCounts runs on every resume and fills the header entry with request counts. A local
 * broadcast receiver is registered while the view exists, and onDestroyView unregisters it and
 * closes the database helper.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;

public class ServiceMenuFragment extends Fragment implements ItemListener {
    public View rootView;
    public String account;
    /**
     * Created together with database in onCreateView and closed in onDestroyView, so neither may
     * be used outside the view's lifetime.
     */
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public MixedItemAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Its type (4 is treated specially) and hasExtendedAccess decide both which entries are listed
     * and where some taps lead.
     */
    public AccountInfo accountInfo;
    /**
     * Stays null when the account has no services. Otherwise index 0 is always the Header entry
     * whose counts refreshCounts rewrites.
     */
    public ArrayList<ServiceItem> items;

    /**
     * Entries built from request_themes carry a ThemeItem and are routed by it. Fixed entries have
     * a null group and are routed by comparing their title with the same string resources used to
     * build them.
     */
    @Override
    public final void onItemAction(View view, int index, String code) {
        final ServiceItem serviceItem = (ServiceItem) adapter.items.get(index);

        // The list is disabled while the intent is dispatched and re-enabled at the end.
        // startActivity returns without waiting for the new screen.
        recyclerView.setEnabled(false);

        final ThemeItem theme = serviceItem.group;
        final String title = serviceItem.title;

        if (theme != null) {
            TabSpec tabSpec = DatabaseHelper.findTabSpec(theme.code);
            if (tabSpec != null) {
                // A tab-backed theme whose spec is enabled leads type 4 accounts to verification
                // instead of the tab's target activity.
                if (accountInfo.type == 4 && tabSpec.enabled) {
                    Intent vUser = new Intent(getActivity(), VerifyActivity.class);
                    vUser.putExtra("account", account);
                    startActivity(vUser);

                } else {
                    Intent theme1 = new Intent(getActivity(), tabSpec.target);
                    theme1.putExtra("account", account);
                    theme1.putExtra("theme", theme.name);
                    startActivity(theme1);
                }
            } else {
                // A theme without a tab spec opens the generic request form, prefilled with the
                // theme's template, annotation and attachment rule. The file limit is 10 for code
                // "000000015" and 5 for every other code.
                int maxF = theme.code.equals("000000015") ? 10 : 5;

                Intent theme1 = new Intent(getActivity(), RequestAddActivity.class);
                theme1.putExtra("account", account);
                theme1.putExtra("theme", theme.name);
                theme1.putExtra("messagge", theme.template);
                theme1.putExtra("annotation", theme.annotation);
                theme1.putExtra("requireAttach", theme.enclosureRequired);
                theme1.putExtra("fileLimit", maxF);

                startActivity(theme1);
            }

        } else {
            // These comparisons must stay in step with the titles added in onCreateView, or an
            // entry will show but do nothing when tapped.
            if (title.equals(getString(R.string.add_request))) {
                Intent q = new Intent(getActivity(), RequestAddActivity.class);
                q.putExtra("account", account);
                startActivity(q);

            } else if (title.equals(getString(R.string.invoice))) {
                Intent iReport = new Intent(getActivity(), ReportActivity.class);
                iReport.putExtra("account", account);
                // The mode extra selects the report: 0 invoice, 1 no-debt certificate, 2 odn
                // detail, 3 payment report.
                iReport.putExtra("mode", 0);
                startActivity(iReport);

            } else if (title.equals(getString(R.string.no_debt_certificate))) {
                // Type 4 accounts are sent to verification instead of receiving the certificate,
                // the same rule applied to the payment report below.
                if (accountInfo.type == 4) {
                    Intent vUser = new Intent(getActivity(), VerifyActivity.class);
                    vUser.putExtra("account", account);
                    startActivity(vUser);
                } else {
                    Intent noDebt = new Intent(getActivity(), ReportActivity.class);
                    noDebt.putExtra("account", account);
                    noDebt.putExtra("mode", 1);
                    startActivity(noDebt);
                }

            } else if (title.equals(getString(R.string.odn_detail))) {
                Intent oReport = new Intent(getActivity(), ReportActivity.class);
                oReport.putExtra("account", account);
                oReport.putExtra("mode", 2);
                startActivity(oReport);

            } else if (title.equals(getString(R.string.payment_report))) {
                if (accountInfo.type == 4) {
                    Intent vUser = new Intent(getActivity(), VerifyActivity.class);
                    vUser.putExtra("account", account);
                    startActivity(vUser);
                } else {
                    Intent oReport = new Intent(getActivity(), ReportActivity.class);
                    oReport.putExtra("account", account);
                    oReport.putExtra("mode", 3);
                    startActivity(oReport);
                }

            } else if (title.equals(getString(R.string.meter_documents))) {
                View dialogView = AppUtils.inflateIconDialog(requireContext(),
                        getString(R.string.meter_documents_title),
                        getString(R.string.meter_documents_info),
                        R.drawable.ic_file_document,
                        ContextCompat.getColor(requireContext(), R.color.primary));

                androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());

                aBuilder.setPositiveButton(R.string.meter_documents_open_web, new ActionClickListener6(0, this));

                aBuilder.setNegativeButton(R.string.cancel, null);

                aBuilder.setView(dialogView);

                aBuilder.create().show();

            } else if (title.equals(getString(R.string.faq))) {
                Intent faq = new Intent(getActivity(), FaqActivity.class);
                faq.putExtra("account", account);
                startActivity(faq);

            } else if (title.equals(getString(R.string.my_requests))) {
                Intent q = new Intent(getActivity(), RequestListActivity.class);
                q.putExtra("account", account);
                startActivity(q);

            } else if (title.equals("Header")) {
                int id = view.getId();
                if (id == R.id.layoutProgress) {
                    Intent q = new Intent(getActivity(), RequestListActivity.class);
                    q.putExtra("account", account);
                    q.putExtra("mode", 0);
                    startActivity(q);

                } else if (id == R.id.layoutDone) {
                    Intent q = new Intent(getActivity(), RequestListActivity.class);
                    q.putExtra("account", account);
                    q.putExtra("mode", 1);
                    startActivity(q);
                }
            }
        }

        recyclerView.setEnabled(true);
    }

    /**
     * Writes the account's request counts into the header entry and redraws only that row.
     */
    public final void refreshCounts() {
        // nothing to update when the account has no services
        if (items == null) {
            return;
        }

        ArrayList<Integer> aCounts = new ArrayList<>();
        String sql = "select count(r._id) as cnt, (case when r.status_id=1 then 1 else 0 end) as status from account a inner join request r on a.account_no = r.account_no and a.org_id = r.org_id and a.account_no = ? group by (case when r.status_id=1 then 1 else 0 end) ";
        Cursor cursor = null;
        // retry once after the database has been repaired
        for (int i = 1; i <= 2; i++) {
            try {
                cursor = database.rawQuery(sql, new String[]{String.valueOf(account)});
                break;
            } catch (Exception e) {
                dbHelper.ensureTables(database);
            }
        }

        int otherCount = 0;
        int statusOneCount = 0;
        // The query yields at most two rows, one per status bucket. A bucket with no requests
        // returns no row, so its count stays 0.
        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
            if (status == 1) {
                statusOneCount = count;
            } else {
                otherCount = count;
            }
        }
        cursor.close();
        // Order matters: index 0 holds requests whose status is not 1 and index 1 holds those with
        // status 1. Example: two open and three status-1 requests give rows (2,0) and (3,1), so
        // bonus=2 and amount=3.
        aCounts.add(otherCount);
        aCounts.add(statusOneCount);

        int dCont = dbHelper.getRequestCount(database, account);

        // The badge text is empty for 0, the number itself for 1 to 9, and capped at "9+" above
        // that. For example, 12 gives "9+" and 7 gives "7".
        String fCount = "";
        if (dCont > 9) {
            fCount = "9+";
        } else if (dCont > 0) {
            fCount = String.valueOf(dCont);
        }

        // This relies on the Header entry being the first item added in onCreateView.
        items.get(0).bonus = aCounts.get(0);
        items.get(0).amount = aCounts.get(1);
        items.get(0).code = fCount;
        adapter.notifyItemChanged(0);
    }

    /**
     * Listens for "updateRequsets" broadcasts from registration in onCreateView until
     * onDestroyView.
     */
    public final UpdateReceiver updateReceiver = new UpdateReceiver(7, this);

    /**
     * Sets the title, clears the service badge flag, loads the account and either shows the empty
     * notice or fills the list. The receiver is registered in both cases.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.online_services));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, account keeps its previous value, which is null on a fresh
            // instance.
            account = arguments.getString("account", "");
        }

        rootView = inflater.inflate(R.layout.fragment_services, container, false);

        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        SharedPreferences settings = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // Opening the menu clears the stored service badge. commit writes it synchronously.
        settings.edit().remove("badge_service").commit();

        accountInfo = dbHelper.getAccountInfo(database, account);
        // With no accounts, recyclerView, items and adapter stay null. refreshCounts returns early
        // on the null items.
        if (accountInfo.accounts.isEmpty()) {
            LinearLayout noServices = rootView.findViewById(R.id.NoServices);
            noServices.setVisibility(View.VISIBLE);
        } else {
            recyclerView = rootView.findViewById(R.id.rvServiceMenu);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // These locals shadow the fields of the same names and refer to the same objects.
            DatabaseHelper dbHelper = this.dbHelper;
            SQLiteDatabase database = this.database;
            AccountInfo accountInfo = this.accountInfo;
            ArrayList<ServiceItem> mixedList = new ArrayList<>();
            Cursor query;

            // View type 0 is the header row. It must be added first because refreshCounts updates
            // position 0.
            ServiceItem hItem = new ServiceItem(0, "Header", 0, R.color.icon1, null);
            mixedList.add(hItem);

            Context context = dbHelper.context;

            // A request on a theme picked in the form, and all the account's requests: the
            // entries onItemAction opens by these titles.
            mixedList.add(new ServiceItem(R.drawable.ic_message_bulleted, context.getString(R.string.add_request), 1, R.color.icon1, null));
            mixedList.add(new ServiceItem(R.drawable.ic_file_document, context.getString(R.string.my_requests), 1, R.color.icon1, null));

            //requests
            ArrayList<ThemeItem> themes;
            query = null;
            String sql;
            // retry once after the database has been repaired
            for (int i = 1; i <= 2; i++) {
                try {
                    sql = "Select rtg.name, rtg.code from request_theme_groups rtg where rtg.show = 1 order by rtg.sort";
                    query = database.rawQuery(sql, null);
                    break;
                } catch (Exception e) {
                    dbHelper.ensureTables(database);
                }
            }

            Cursor data;
            // Each visible theme group, in its sort order, becomes a heading followed by its
            // themes.
            while (query.moveToNext()) {
                String code = query.getString(query.getColumnIndexOrThrow("name"));
                String companyGroupCode = query.getString(query.getColumnIndexOrThrow("code"));

                themes = new ArrayList<>();

                String excludeCodes = "";

                // Builds an extra condition so that themes listed as tab specs are included even
                // when special is not 0. Titles A and B give " or rt.code in ('A','B')". The
                // substring drops the last comma. With no specs the string stays empty and only
                // special=0 themes match.
                ArrayList<TabSpec> tabCodes = DatabaseHelper.getTabSpecs();
                if (tabCodes.size() > 0) {
                    excludeCodes = " or rt.code in (";
                    for (int i = 0; i < tabCodes.size(); i++) {
                        excludeCodes += "'";
                        excludeCodes += tabCodes.get(i).title;
                        excludeCodes += "',";
                    }

                    excludeCodes = excludeCodes.substring(0, excludeCodes.length() - 1);
                    excludeCodes += ")";
                }

                // Selects the group's themes ordered by sort and then _id. The group code is bound
                // as a parameter, while the tab codes are spliced into the text.
                String q = "Select rt._id, rt.name, rt.code, rt.annotation, rt.template, rt.enclosure_required, rt.special, rt.sort from request_themes as rt where rt.group_code=? and (rt.special=0" + excludeCodes + ")order by rt.sort asc, rt._id asc";
                data = database.rawQuery(q, new String[]{String.valueOf(companyGroupCode)});

                while (data.moveToNext()) {
                    int rId = data.getInt(data.getColumnIndexOrThrow("_id"));
                    String sName = data.getString(data.getColumnIndexOrThrow("name"));
                    String sCode = data.getString(data.getColumnIndexOrThrow("code"));
                    String sAnnotation = data.getString(data.getColumnIndexOrThrow("annotation"));
                    String sTemplate = data.getString(data.getColumnIndexOrThrow("template"));
                    int rSort = data.getInt(data.getColumnIndexOrThrow("sort"));
                    boolean rEnclosureRequired = data.getInt(data.getColumnIndexOrThrow("enclosure_required")) == 1;
                    int rSpecial = data.getInt(data.getColumnIndexOrThrow("special"));

                    ThemeItem iTheme = new ThemeItem(sName, sCode, sAnnotation, sTemplate, rEnclosureRequired);
                    themes.add(iTheme);
                }

                data.close();

                // A group heading (view type 3) is added only when the group has at least one
                // theme, so empty groups leave no bare heading.
                if (themes.size() > 0) {
                    ServiceItem gItem = new ServiceItem(0, code, 3, 0, null);
                    mixedList.add(gItem);

                    for (int i = 0; i < themes.size(); i++) {
                        ThemeItem theme = themes.get(i);
                        int iconId = R.drawable.ic_message_bulleted;

                        // A tab-backed theme takes its icon from the spec. An enabled spec hides
                        // the theme for accounts that have neither extended access nor type 4.
                        // Example: a type 1 account without extended access does not see it, while
                        // a type 4 account sees it and is routed to verification when it taps it.
                        boolean tabSupport = true;
                        TabSpec tabSpec = DatabaseHelper.findTabSpec(theme.code);
                        if (tabSpec != null) {
                            iconId = tabSpec.id;

                            tabSupport = true;
                            if (tabSpec.enabled && !accountInfo.hasExtendedAccess && accountInfo.type != 4)
                                tabSupport = false;
                        }

                        if (tabSupport) {
                            ServiceItem item = new ServiceItem(iconId, theme.name, 1, R.color.icon1, theme);
                            mixedList.add(item);
                        }
                    }
                }
            }

            query.close();

            //more services

            String groupName = context.getString(R.string.reports);
            // Report entries: the invoice is always shown. The no-debt certificate and payment
            // report need extended access or type 4. ODN detail appears only when getOdnDetails
            // finds rows for the accounts.
            ServiceItem gItem = new ServiceItem(0, groupName, 3, 0, null);
            mixedList.add(gItem);

            String code = context.getString(R.string.invoice);
            ServiceItem item = new ServiceItem(R.drawable.ic_file_document, code, 1, R.color.icon3, null);
            mixedList.add(item);

            if (accountInfo.hasExtendedAccess || accountInfo.type == 4) {
                code = context.getString(R.string.no_debt_certificate);
                item = new ServiceItem(R.drawable.ic_file_document, code, 1, R.color.icon3, null);
                mixedList.add(item);
            }

            if (DatabaseHelper.getOdnDetails(database, accountInfo.accounts).size() > 0) {
                code = context.getString(R.string.odn_detail);
                item = new ServiceItem(R.drawable.ic_file_document, code, 1, R.color.icon3, null);
                mixedList.add(item);
            }

            if (accountInfo.hasExtendedAccess || accountInfo.type == 4) {
                code = context.getString(R.string.payment_report);
                item = new ServiceItem(R.drawable.ic_file_document, code, 1, R.color.icon3, null);
                mixedList.add(item);
            }


            code = context.getString(R.string.meter_documents);
            item = new ServiceItem(R.drawable.ic_file_document, code, 1, R.color.icon3, null);
            mixedList.add(item);

            groupName = context.getString(R.string.help);
            gItem = new ServiceItem(0, groupName, 3, 0, null);
            mixedList.add(gItem);

            code = context.getString(R.string.faq);
            item = new ServiceItem(R.drawable.ic_faq, code, 1, R.color.icon2, null);
            mixedList.add(item);

            // View type 2 closes the list with a footer row.
            ServiceItem fItem = new ServiceItem(0, "Footer", 2, R.color.icon1, null);
            mixedList.add(fItem);

            items = mixedList;

            // Setting the listener routes taps to onItemAction, which reads the entry back from
            // adapter.items by index.
            adapter = new MixedItemAdapter(items, getActivity(), "service_menu", ListType.SERVICE_MENU);
            adapter.listener = this;
            recyclerView.setAdapter(adapter);
        }

        // Registration happens whether or not services were found, so the unregister in
        // onDestroyView always has a matching registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("updateRequsets"));
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        // The helper is closed after the receiver is removed, so the database cannot be used once
        // the view is gone.
        dbHelper.close();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Counts are recomputed each time the fragment returns to the foreground, such as after a
        // request is added or viewed elsewhere.
        refreshCounts();
    }

    /**
     * Required by ItemListener. Index changes need no handling on this screen.
     */
    @Override
    public final void onIndexChanged(int index) {
    }
}
