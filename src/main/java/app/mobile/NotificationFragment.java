/*
 * Loads the current account's rows from the SQLite notification table, newest first, into
 * NotificationItem objects and shows them through a MixedItemAdapter that reports back to this
 * fragment as its ItemListener. The writable database is opened in onCreateView and closed in
 * onDestroyView, so it is available only while the view exists. Long presses arrive through
 * onIndexChanged and open a copy/delete dialog handled by DeleteNotificationListener with the row
 * position.
 */
package app.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The "notification" page: the account's notifications, newest first. Showing a row marks it read;
 * a long press offers to copy or delete it.
 */
public class NotificationFragment extends Fragment implements ItemListener {
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    public MixedItemAdapter adapter;
    public View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.notifications);
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        String account = getArguments() != null ? getArguments().getString("account", "") : "";
        databaseHelper = new DatabaseHelper(getActivity());
        database = databaseHelper.getWritableDatabase();

        ArrayList<Object> items = new ArrayList<>();
        // ifnull keeps every column non-null, and the read column falls back to 0, so isRead is
        // "0" when the column holds nothing.
        String sql = "select _id, ifnull(title, ''), ifnull(body, ''), ifnull(date_time, ''), ifnull(read, 0), ifnull(button_url, ''), ifnull(button_name, ''), ifnull(image_url, '') from notification where account_no = ? order by date_time desc, _id desc";
        Cursor cursor;
        // If the first query throws, ensureTables is called and the query is retried once; a
        // second failure is not caught.
        try {
            cursor = database.rawQuery(sql, new String[]{account});
        } catch (Exception e) {
            databaseHelper.ensureTables(database);
            cursor = database.rawQuery(sql, new String[]{account});
        }
        while (cursor.moveToNext()) {
            NotificationItem item = new NotificationItem();
            item.id = cursor.getString(0);
            item.title = cursor.getString(1);
            item.body = cursor.getString(2);
            // description, subtitle, link and details are copies of body, date and button_url, so
            // each of these fields carries the same text.
            item.description = item.body;
            // The stored date text is converted from the yyyy-MM-dd HH:mm pattern to a day, month
            // name, year and time display.
            item.date = DatabaseHelper.reformatDate(cursor.getString(3), "yyyy-MM-dd HH:mm", "d MMMM yyyy, HH:mm");
            item.subtitle = item.date;
            item.isRead = cursor.getString(4);
            item.actionCode = cursor.getString(5);
            item.link = item.actionCode;
            item.details = item.link;
            item.actionName = cursor.getString(6);
            item.image = cursor.getString(7);
            items.add(item);
        }
        cursor.close();
        // The last entry is the footer row.
        items.add(new NotificationItem());

        emptyView = rootView.findViewById(R.id.emptyView);
        // A size of 1 means only the footer was added, so no notifications matched.
        emptyView.setVisibility(items.size() == 1 ? View.VISIBLE : View.GONE);
        adapter = new MixedItemAdapter(items, getActivity(), "notification", ListType.NOTIFICATION);
        adapter.listener = this;
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (database != null) database.close();
    }

    /**
     * Plain row actions need nothing here; only onIndexChanged reacts.
     */
    @Override
    public void onItemAction(View view, int position, String tag) {
    }

    /** A long press on a row: copy or delete it. */
    @Override
    public void onIndexChanged(int position) {
        // The last index belongs to the footer, so with three notifications plus the footer only
        // positions 0 to 2 open the dialog; negative positions are also ignored.
        if (position < 0 || position >= adapter.items.size() - 1) return;
        new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{getString(R.string.copy_text), getString(R.string.delete_text)}, new DeleteNotificationListener(this, position))
                .show();
    }
}
