/*
 * Shows the account's payments from the local payment table, newest first, in a ListView, and
 * wires the row taps and the pay button to listeners that take this fragment. The database opened
 * in onCreateView stays open, shared through the public fields, until onDestroyView closes it. The
 * refreshing flag is cleared through onRemove. The static fetchPaymentToken performs the Payhub
 * settings request on the caller's thread and folds any outcome into a SettingsHolder.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import api.ApiClient;
import util.StringUtils;

/**
 * The "payment" page: the account's payment history (a tap opens the payment's sheet) and the pay
 * button, which loads the Payhub settings and the bonus info before PayActivity opens.
 */
public class PaymentFragment extends Fragment implements OnItemRemoveListener {
    public String account, accountNo, accountOrgId;
    public FragmentActivity activity;
    public SQLiteDatabase database;
    public SharedPreferences prefs;
    public DelayedProgressDialog loadingDialog;
    public PayhubSettings payhubSettings;
    public PaymentAdapter paymentAdapter;
    /** True while a payment sheet is open, so a second tap opens no second sheet. */
    public boolean refreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        activity.setTitle(R.string.payment);
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        // With no arguments the account is "", so the query below simply matches no rows and the
        // empty view is shown.
        account = getArguments() != null ? getArguments().getString("account", "") : "";
        accountNo = account;
        prefs = activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        // Kept open for the view's lifetime because the listeners below receive this fragment and
        // can reach it; onDestroyView closes it.
        database = dbHelper.getWritableDatabase();
        OrgInfo org = DatabaseHelper.getOrg(database, account);
        accountOrgId = org != null && org.name != null ? org.name : "";

        ArrayList<PaymentRow> rows = new ArrayList<>();
        // ifnull makes column 5 "" rather than null, which getView relies on when it calls
        // ofdId.isEmpty().
        String sql = "select payment_id, org_id, pay_date, title, summ, ifnull(ofd_id, '') from payment where account_no = ? order by pay_date desc";
        Cursor cursor;
        // If the first query throws, the tables are created and the same query runs once more; a
        // second failure is not caught and propagates out of onCreateView.
        try {
            cursor = database.rawQuery(sql, new String[]{account});
        } catch (Exception e) {
            dbHelper.ensureTables(database);
            cursor = database.rawQuery(sql, new String[]{account});
        }
        while (cursor.moveToNext()) {
            PaymentRow row = new PaymentRow();
            row.paymentId = cursor.getString(0);
            row.orgId = cursor.getString(1);
            row.payDate = DatabaseHelper.reformatDate(cursor.getString(2), "yyyy-MM-dd", "d MMMM yyyy");
            row.title = cursor.getString(3);
            // sumTotal1 joins elements 1 and 2 of the split amount, and sumTotal2 takes element 3,
            // which getView shows with a rouble sign.
            ArrayList<String> parts = dbHelper.splitAmount(cursor.getDouble(4), 2, 2);
            row.sumTotal1 = parts.get(1) + parts.get(2);
            row.sumTotal2 = parts.get(3);
            row.ofdId = cursor.getString(5);
            row.icon = R.drawable.ic_wallet;
            row.iconColor = ContextCompat.getColor(activity, R.color.icon3);
            rows.add(row);
        }
        // The rows have been copied into PaymentRow objects, so the cursor is not needed after the
        // loop.
        cursor.close();

        paymentAdapter = new PaymentAdapter(rows);
        ListView listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(paymentAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this, 1));
        // The empty view depends only on the rows loaded here. It is not updated again while this
        // view exists.
        rootView.findViewById(R.id.emptyView).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.payButton).setOnClickListener(new ButtonClickListener(12, this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Null only if onCreateView never got as far as opening the database.
        if (database != null) {
            database.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onRemove() {
        // Called when the open payment sheet goes away, which lets a later tap open a sheet again.
        refreshing = false;
    }

    /**
     * Asks the Payhub server for the account's payment settings (its auth token, the enabled
     * methods and the banner). Blocking: call it off the main thread. The holder is enabled only
     * for a reply with "error" false and a token; otherwise label carries the message to show.
     */
    public static SettingsHolder fetchPaymentToken(Context context, String account) {
        SettingsHolder holder = new SettingsHolder();
        // Starts as server_error, so a null reply (json stays null) returns this message with
        // enabled false.
        holder.label = context.getString(R.string.server_error);
        HashMap<String, String> map = StringUtils.hashMapOf("url", StringUtils.concat(context.getString(R.string.payhubServer), "settings/"), "method", "POST");
        // The stored token is read from the "mysettings" preferences under the account number as
        // key; it is "" if none is stored.
        map.put("token", context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(account, ""));
        map.put("account", account);
        try {
            JSONObject json = ApiClient.request(map, null);
            if (json != null) {
                // Gson fills the settings from the whole reply. If parsing throws, the catch below
                // leaves settings null and sets data_error.
                holder.settings = new Gson().fromJson(json.toString(), PayhubSettings.class);
                // The check uses the raw JSON rather than the parsed settings. A missing "error"
                // key counts as true, so enabled stays false.
                holder.enabled = !json.optBoolean("error", true) && !json.optString("token").isEmpty();
                // Set after every non-null reply, including a successful one; without a "details"
                // key the label is data_error.
                holder.label = json.optString("details", context.getString(R.string.data_error));
            }
        } catch (Exception e) {
            holder.label = context.getString(R.string.data_error);
        }
        return holder;
    }

    /** One payment of the history. */
    public static final class PaymentRow {
        public String paymentId, orgId, payDate, title, sumTotal1, sumTotal2, ofdId;
        public int icon, iconColor;
    }

    /** The history list: one item_payment row per payment. */
    public static final class PaymentAdapter extends BaseAdapter {
        /**
         * The adapter keeps a reference to the list it is given and does not copy it.
         */
        public final ArrayList<PaymentRow> items;

        public PaymentAdapter(ArrayList<PaymentRow> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PaymentRow getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused. Every field below is set both ways so that no value
            // from a previous row is left behind.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
            }
            PaymentRow row = items.get(position);
            ((TextView) view.findViewById(R.id.textView1)).setText(row.payDate);
            ((TextView) view.findViewById(R.id.textView2)).setText(row.title);
            ((TextView) view.findViewById(R.id.textView3)).setText(row.sumTotal1);
            ((TextView) view.findViewById(R.id.textView4)).setText(row.sumTotal2 + " ₽");
            ImageView icon = view.findViewById(R.id.imageViewIcon1);
            icon.setImageResource(row.icon);
            icon.setBackgroundTintList(ColorStateList.valueOf(row.iconColor));
            // A row shows the receipt icon only when it has a non-empty ofd_id.
            view.findViewById(R.id.imageViewReceipt).setVisibility(row.ofdId.isEmpty() ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
