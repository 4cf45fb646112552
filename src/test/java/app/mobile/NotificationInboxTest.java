/*
 * Drives the notifications inbox end to end under Robolectric: each test puts notifications on the
 * server for account 100200300, signs in with the PIN, opens the main shell and taps the bell to
 * reach NotificationFragment. openInbox lays the list out so that row, text and longPressAndChoose
 * can reach its rows by adapter position. In every test here the adapter count is the number of
 * notifications plus one, the footer. clearServerData empties the account's server list after each
 * test, so notifications never carry over into the next one.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AccountExtrasEndpoints;

/** The notifications inbox, reached from the bell on the account page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @After
    public void clearServerData() {
        // Runs after every test so notifications added for this account do not leak into the next
        // test; emptyInboxSaysSo relies on the server list starting empty.
        AccountExtrasEndpoints.clear("100200300");
    }

    static NotificationFragment openInbox(MainActivity main) {
        // The bell is looked up on the fragment tagged myaccount. Clicking it swaps
        // NotificationFragment into fragment_container, and the wait checks both the type and that
        // its view exists, because the view is read right after.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("myaccount");
        page.getView().findViewById(R.id.imageNtf).performClick();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        NotificationFragment inbox = (NotificationFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = inbox.getView().findViewById(R.id.recyclerView);
        // RecyclerView only creates view holders once it has been measured and laid out. Without
        // this pass findViewHolderForAdapterPosition returns null and row would fail. A 1080 by
        // 4000 pixel area is tall enough for every row these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return inbox;
    }

    static View row(NotificationFragment inbox, int position) {
        RecyclerView list = inbox.getView().findViewById(R.id.recyclerView);
        // Position 0 is the newest notification and the footer takes the last position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if id names a view that is not a TextView.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static void longPressAndChoose(NotificationFragment inbox, int position, int which) {
        // Forgets earlier dialogs so getLatestDialog below returns the menu opened by this long
        // press.
        ShadowDialog.reset();
        row(inbox, position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // which indexes the menu's items: these tests use 0 to copy a row and 1 to delete it.
        shadowOf(menu.getListView()).performItemClick(which);
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void inboxShowsTheServersNotificationsMarksThemReadAndOpensTheLink() {
        AccountExtrasEndpoints.addNotification("100200300", "Плановое отключение", "15 января с 10:00 до 14:00 по ул. Ленина", "2027-01-10 09:30", "", "");
        AccountExtrasEndpoints.addNotification("100200300", "Новый тариф", "С 1 февраля действует новый тариф", "2027-01-12 18:05", "energo.example/tariff", "Подробнее о тарифе");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        // Signing in syncs both notifications, and they count as unread until the inbox has shown
        // them.
        assertEquals(2, main.dbHelper.getNotificationCount(main.database, "100200300"));

        NotificationFragment inbox = openInbox(main);
        // Two notifications plus the footer. Rows run newest first, so the later-dated tariff
        // notice is row 0.
        assertEquals(3, inbox.adapter.getItemCount());
        View newest = row(inbox, 0);
        assertEquals("Новый тариф", text(newest, R.id.textView1));
        assertEquals("С 1 февраля действует новый тариф", text(newest, R.id.textView2));
        // The stored date string is shown as day, month name, year and time.
        assertEquals("12 января 2027, 18:05", text(newest, R.id.textView3));
        assertEquals("Плановое отключение", text(row(inbox, 1), R.id.textView1));
        // The first notification was added with an empty link, so its button is hidden.
        assertEquals(View.GONE, row(inbox, 1).findViewById(R.id.button).getVisibility());
        // Showing them marks both read.
        assertEquals(0, main.dbHelper.getNotificationCount(main.database, "100200300"));

        android.widget.Button button = newest.findViewById(R.id.button);
        assertEquals("Подробнее о тарифе", button.getText().toString());
        // The link was stored without a scheme, and the started intent carries it with http
        // prefixed.
        button.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://energo.example/tariff", link.getDataString());
    }

    @Test
    public void longPressCopiesANotification() {
        AccountExtrasEndpoints.addNotification("100200300", "Показания приняты", "Показания за декабрь: 12345", "2027-01-05 08:00", "", "");
        NotificationFragment inbox = openInbox(MainShellTest.open(PinAndMainTest.signInWithPin()));
        // Item 0 of the long-press menu copies the row.
        longPressAndChoose(inbox, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) inbox.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clip is the title, a dash and the formatted date, then a newline and the body.
        // startsWith leaves room for anything appended after that.
        assertTrue(clip, clip.startsWith("Показания приняты - 5 января 2027, 08:00\nПоказания за декабрь: 12345"));
    }

    @Test
    public void deletedNotificationStaysDeletedAfterTheNextSyncAndTheReadOnesStayRead() {
        AccountExtrasEndpoints.addNotification("100200300", "Старое", "Первое сообщение", "2027-01-01 10:00", "", "");
        AccountExtrasEndpoints.addNotification("100200300", "Новое", "Второе сообщение", "2027-01-02 10:00", "", "");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        NotificationFragment inbox = openInbox(main);
        // Item 1 deletes the newest row, leaving the older one plus the footer, and the
        // notification table keeps only one row.
        longPressAndChoose(inbox, 0, 1);
        assertEquals(2, inbox.adapter.getItemCount());
        assertEquals("Старое", text(row(inbox, 0), R.id.textView1));
        assertEquals(1, DatabaseHelper.count(main.database, "select count(*) from notification", null));

        // The server keeps its list and adds a third one; pulling the account page to refresh
        // brings only the new one.
        AccountExtrasEndpoints.addNotification("100200300", "Третье", "Третье сообщение", "2027-01-03 10:00", "", "");
        // Selecting the account tab brings MyAccountFragment back into the container before its
        // refresh is triggered.
        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_my_account);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyAccountFragment);
        ((MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount")).onRefresh();
        // An unread count of 1 means the sync stored only the newly added notification.
        AppTestSupport.waitFor(() -> main.dbHelper.getNotificationCount(main.database, "100200300") == 1);
        inbox = openInbox(main);
        // Three items: the new one, the old one, and the footer. The deleted notification did not
        // come back with the sync.
        assertEquals(3, inbox.adapter.getItemCount());
        assertEquals("Третье", text(row(inbox, 0), R.id.textView1));
        assertEquals("Старое", text(row(inbox, 1), R.id.textView1));
    }

    @Test
    public void emptyInboxSaysSo() {
        NotificationFragment inbox = openInbox(MainShellTest.open(PinAndMainTest.signInWithPin()));
        // With no notifications only the footer is left.
        assertEquals(1, inbox.adapter.getItemCount());
        assertEquals(View.VISIBLE, inbox.emptyView.getVisibility());
        // A long press on the footer offers nothing.
        ShadowDialog.reset();
        // onIndexChanged is called directly with 0, the footer's position here, and no dialog may
        // appear.
        inbox.onIndexChanged(0);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
