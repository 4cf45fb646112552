/*
 * Robolectric tests of the agent tab against stub endpoints. They cover listing linked provider
 * accounts with their debts, reordering them by drag, adding them through the provider choice and
 * account form, removing them from a row menu, paying them on the pay screen and opening their
 * payment history. Helpers open the tab from the bottom navigation, wait for the fragment's view
 * and its loadTask, lay out RecyclerView rows in a fixed box so view holders exist, and turn each
 * started intent into the next activity. Stub endpoint state, such as debts, references, orders
 * and payments, is set or read directly to set up and check each case.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.AgentEndpoints;
import stubs.server.PaymentEndpoints;

/** The agent page: provider accounts, adding and removing them, paying them and their payments. */
@RunWith(RobolectricTestRunner.class)
public class AgentPaymentTest {
    /**
     * Sets up the app and its stub server for each test.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** The bottom navigation's agent tab, once the page's sync has ended. */
    static AgentPaymentFragment agentPage(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_agent_payment);
        // Selecting the tab replaces the container's fragment; shownPage then waits for it.
        return shownPage(main);
    }

    static AgentPaymentFragment shownPage(MainActivity main) {
        // Waits first for the container to hold an agent fragment with a view, because the tab
        // change may not have attached it yet.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AgentPaymentFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        AgentPaymentFragment page = (AgentPaymentFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Then waits until loadTask is no longer running, so the rows reflect the sync.
        AppTestSupport.waitFor(() -> page.loadTask.getStatus() != AsyncTask.Status.RUNNING);
        // Drops the activities started so far, so the next nextStarted call returns only what the
        // test's own click starts.
        shadowOf(main).clearNextStartedActivities();
        return page;
    }

    static AgentPaymentFragment agentPage() {
        return agentPage(PaymentTest.main());
    }

    /** Pull to refresh, until the sync has ended. */
    static void refresh(AgentPaymentFragment page) {
        page.onRefresh();
        // Waits for FINISHED rather than for not RUNNING, which would also accept a task still
        // PENDING right after onRefresh.
        AppTestSupport.waitFor(() -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The list's row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out the list in a 1080 by 8000 box creates holders for every row of
        // these short lists. findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(AgentPaymentFragment page, int position) {
        return row(page.recyclerView, position);
    }

    /** The intent as another activity receives it: its extras through a parcel. */
    static Intent delivered(Intent intent) {
        // Writes the intent into a Parcel and reads it back, so Parcelable extras arrive as new
        // objects, the way another activity receives them.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled once the copy has been read from it.
        parcel.recycle();
        // The app's class loader lets the copy unparcel AgentAccount extras when they are read.
        copy.setExtrasClassLoader(AgentAccount.class.getClassLoader());
        return copy;
    }

    /** The header's "add" button opens the provider choice. */
    static AgentProviderChoiceActivity providerChoice(AgentPaymentFragment page) {
        // Row 0 is the header, which holds the add button.
        row(page, 0).findViewById(R.id.addButton).performClick();
        Intent choice = AppTestSupport.nextStarted(page.getActivity());
        assertEquals(AgentProviderChoiceActivity.class.getName(), choice.getComponent().getClassName());
        return Robolectric.buildActivity(AgentProviderChoiceActivity.class, choice).setup().get();
    }

    /** A provider row of the choice opens the account form for that provider. */
    static AgentAddAccountActivity addForm(AgentProviderChoiceActivity choice, int position) {
        // Position 0 of the choice list is its header, so providers start at 1.
        row((RecyclerView) choice.findViewById(R.id.recyclerView), position).performClick();
        Intent form = AppTestSupport.nextStarted(choice);
        assertEquals(AgentAddAccountActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(AgentAddAccountActivity.class, form).setup().get();
    }

    static void filterBy(AgentProviderChoiceActivity choice, String search, int items) {
        ((EditText) choice.findViewById(R.id.editTextSearch)).setText(search);
        // Waits for the item count, which includes the header and footer, to reach the expected
        // size once the filter has run.
        AppTestSupport.waitFor(() -> choice.adapter.items.size() == items);
    }

    /** An item of the alert's list, as a tap on it. */
    static void tapItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Clicking with the adapter's own view fires the dialog's item listener. Idling the main
        // looper then runs what the click posted, before the test asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toolbarTitle(android.app.Activity activity) {
        // String.valueOf turns the CharSequence title, even a null one, into a comparable string.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** A provider account row's pay button opens the pay screen with that account. */
    static PayActivity payScreen(AgentPaymentFragment page, int position) {
        row(page, position).findViewById(R.id.buttonPay).performClick();
        Intent pay = AppTestSupport.nextStarted(page.getActivity());
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets its AgentAccount through the parcel copy, as it would from a real
        // start.
        return Robolectric.buildActivity(PayActivity.class, delivered(pay)).setup().get();
    }

    @Test
    public void agentPageListsTheProviderAccountsAndTheirDebtsFromTheSync() {
        AgentPaymentFragment page = agentPage();
        // A sync that returns accounts shows the list and hides the empty view.
        assertEquals(View.VISIBLE, page.recyclerView.getVisibility());
        assertEquals(View.GONE, page.emptyView.getVisibility());
        // Header, the two provider accounts, footer.
        assertEquals(4, page.adapter.getItemCount());
        String water = PaymentTest.texts(row(page, 1));
        assertTrue(water, water.contains("Водоканал") && water.contains("7001001") && water.contains("ул. Ленина, д. 1, кв. 5"));
        assertTrue(water, water.contains("470,20 ₽") && water.contains("Задолженность на 01.12.2026"));
        // The water account already has payments, so its payment list button shows.
        assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.buttonPaymentList).getVisibility());
        String heat = PaymentTest.texts(row(page, 2));
        assertTrue(heat, heat.contains("Теплосеть") && heat.contains("T-55501") && heat.contains("240,65 ₽"));
        // No payments to it yet: no payment list.
        assertEquals(View.GONE, row(page, 2).findViewById(R.id.buttonPaymentList).getVisibility());

        // The provider's books change; pulling to refresh brings the new debt.
        AgentEndpoints.setDebt("vodokanal", "7001001", 101, 0);
        refresh(page);
        // Only the refresh reloads, so this row now shows the debt the stub reports after setDebt.
        assertTrue(PaymentTest.texts(row(page, 1)), PaymentTest.texts(row(page, 1)).contains("120,00 ₽"));
    }

    @Test
    public void draggedRowKeepsItsPlaceThroughTheSyncAndAReturnToThePage() throws Exception {
        MainActivity main = PaymentTest.main();
        AgentPaymentFragment page = agentPage(main);
        RecyclerView list = page.recyclerView;
        ItemTouchHelper helper = null;
        // attachToRecyclerView registers the ItemTouchHelper as one of the list's item
        // decorations, so it is found among them.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        // mCallback is private, so reflection fetches the callback. The test then calls onMove and
        // clearView directly instead of simulating touches.
        java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(helper);
        // Lays out the list so holders exist for positions 0 to 2.
        row(page, 1);
        RecyclerView.ViewHolder water = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder heat = list.findViewHolderForAdapterPosition(2);
        // The header stays in place; a provider account moves over another.
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(0), water));
        assertTrue(drag.onMove(list, water, heat));
        // clearView ends the drag as a release would, after which the adapter must already hold
        // the new order.
        drag.clearView(list, water);
        assertEquals("T-55501", ((AgentAccount) page.adapter.items.get(1)).account);

        // A sync must keep the dragged order rather than reset it to the server's order.
        refresh(page);
        assertEquals("T-55501", ((AgentAccount) page.adapter.items.get(1)).account);
        assertEquals("7001001", ((AgentAccount) page.adapter.items.get(2)).account);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_my_account);
        AgentPaymentFragment again = agentPage(main);
        assertTrue(PaymentTest.texts(row(again, 1)), PaymentTest.texts(row(again, 1)).contains("Теплосеть"));
    }

    @Test
    public void providerAccountAddedThroughTheChoiceAndTheFormShowsOnThePage() {
        AgentPaymentFragment page = agentPage();
        AgentProviderChoiceActivity choice = providerChoice(page);
        assertEquals("Выберите поставщика", toolbarTitle(choice));
        // The choice screen received the signed-in account number with its intent.
        assertEquals("100200300", choice.account);
        // Header, the four providers, footer; the chip of one company and the search narrow them.
        assertEquals(6, choice.adapter.items.size());
        ((Chip) choice.findViewById(R.id.chipBur)).setChecked(true);
        // The chip leaves two providers plus header and footer; the search then leaves one.
        AppTestSupport.waitFor(() -> choice.adapter.items.size() == 4);
        filterBy(choice, "чист", 3);
        // Position 1 is the first provider after the header.
        assertEquals("Чистый город", ((ProviderItem) choice.adapter.items.get(1)).name);

        AgentAddAccountActivity form = addForm(choice, 1);
        assertEquals("Чистый город", toolbarTitle(form));
        ((EditText) form.findViewById(R.id.editTextAccount)).setText("300400");
        // Adding returns to MainActivity with nav set to agentpay, and the stub now holds the link
        // as provider code and number.
        form.findViewById(R.id.addButton).performClick();
        Intent back = AppTestSupport.nextStarted(form);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("agentpay", back.getStringExtra("nav"));
        assertTrue(AgentEndpoints.references("100200300").contains("tko/300400"));

        // The main screen is built from the returned intent and lands on the agent tab.
        AgentPaymentFragment shown = shownPage(MainShellTest.open(back));
        // Five items: the header, the three provider accounts and the footer.
        assertEquals(5, shown.adapter.getItemCount());
        // Rows not yet dragged come in the order of their numbers.
        String added = PaymentTest.texts(row(shown, 1));
        assertTrue(added, added.contains("Чистый город") && added.contains("300400") && added.contains("95,40 ₽"));
    }

    @Test
    public void formAddsNothingWithoutANumberAndShowsTheServersRefusalOfAnUnknownOne() {
        AgentProviderChoiceActivity choice = providerChoice(agentPage());
        // A search that matches no provider leaves the list empty.
        filterBy(choice, "нет такого", 2);
        // An empty search brings back all four providers plus header and footer.
        filterBy(choice, "", 6);
        AgentAddAccountActivity form = addForm(choice, 1);
        assertEquals("Водоканал", toolbarTitle(form));
        // Add stays disabled while the number field is empty.
        assertFalse(form.findViewById(R.id.addButton).isEnabled());
        ((EditText) form.findViewById(R.id.editTextAccount)).setText("999");
        assertTrue(form.findViewById(R.id.addButton).isEnabled());
        form.findViewById(R.id.addButton).performClick();
        AppTestSupport.waitFor(() -> "Лицевой счёт 999 не найден у поставщика «Водоканал»".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the form stays open and starts nothing, and the server keeps only the two
        // original links.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(List.of("vodokanal/7001001", "teplo/T-55501"), AgentEndpoints.references("100200300"));
    }

    @Test
    public void moreMenuCopiesTheNumberAndRemovesTheProviderAccountAfterAQuestion() {
        AgentPaymentFragment page = agentPage();
        row(page, 1).findViewById(R.id.textViewMore).performClick();
        // Menu item 0 copies the account number to the clipboard.
        tapItem(AppTestSupport.shownAlert(), 0);
        ClipboardManager clipboard = (ClipboardManager) page.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7001001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(page, 1).findViewById(R.id.textViewMore).performClick();
        // Menu item 1 asks before removing, and the question names the number.
        tapItem(AppTestSupport.shownAlert(), 1);
        AlertDialog question = AppTestSupport.shownAlert();
        assertTrue(PaymentTest.texts(question.getWindow().getDecorView()).contains("Удалить лицевой счёт 7001001?"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal runs as secondaryTask. Checking for non-null as well as FINISHED covers the time
        // before the task exists.
        AppTestSupport.waitFor(() -> page.secondaryTask != null && page.secondaryTask.getStatus() == AsyncTask.Status.FINISHED);
        // Three items remain: the header, the one remaining account and the footer.
        assertEquals(3, page.adapter.getItemCount());
        assertEquals(List.of("teplo/T-55501"), AgentEndpoints.references("100200300"));
        // A following sync agrees with the server, so the removed row does not come back.
        refresh(page);
        assertEquals(3, page.adapter.getItemCount());
        assertEquals("T-55501", ((AgentAccount) page.adapter.items.get(1)).account);
    }

    @Test
    public void removalTheServerRefusesKeepsTheRowAndShowsTheServersMessage() {
        AgentPaymentFragment page = agentPage();
        // Removed meanwhile on another device.
        AgentEndpoints.dropReference("100200300", "vodokanal", "7001001");
        row(page, 1).findViewById(R.id.textViewMore).performClick();
        tapItem(AppTestSupport.shownAlert(), 1);
        AppTestSupport.shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> page.secondaryTask != null && page.secondaryTask.getStatus() == AsyncTask.Status.FINISHED);
        // The server's refusal is shown as it came, and the row stays, still four items.
        assertEquals("Лицевой счёт 7001001 не привязан к лицевому счёту 100200300", ShadowToast.getTextOfLatestToast());
        assertEquals(4, page.adapter.getItemCount());
    }

    @Test
    public void payButtonPaysTheProviderAccountsServicesWithItsFee() {
        PayActivity pay = payScreen(agentPage(), 1);
        // The screen was opened from the agent page, so it pays as the agent payer type.
        assertEquals(PayActivity.PayerType.AGENT, pay.accountType);
        String header = PaymentTest.texts(pay.headerView);
        assertTrue(header, header.contains("Водоканал") && header.contains("7001001") && header.contains("ул. Ленина, д. 1, кв. 5"));
        String shown = PaymentTest.texts(pay.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Холодное водоснабжение") && shown.contains("Водоотведение"));
        String footer = PaymentTest.texts(pay.footerView);
        // The fee is 1% of the 470,20 debt, which rounds to 4,70.
        assertTrue(footer, footer.contains("Комиссия (1%):") && footer.contains("4,70 ₽"));
        // A hidden service without a debt is not offered.
        assertFalse(shown, shown.contains("Поверка счётчика"));

        // Card payment creates an order at the gateway, and the started intent opens its form as a
        // view intent.
        pay.cardpay_layout.performClick();
        // The gateway's form opens once the gateway has answered.
        Intent page = AppTestSupport.nextStarted(pay);
        PaymentEndpoints.Order order = PaymentTest.newOrder();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://lk.payments.example/form/" + order.id));
        assertEquals("100200300", order.account);
        assertEquals("vp", order.method);
        // The order splits the amount by service id: 350.2 and 120.0 add up to the 470.20 debt.
        assertEquals(Map.of("101", 350.2, "102", 120.0), order.amounts);
        AgentEndpoints.AgentOrder agent = AgentEndpoints.order(order.id);
        assertEquals("7001001", agent.providerAccount);
        assertEquals("vodokanal", agent.providerCode);
        // The agent part of the order carries the provider code, its account number and the 1% fee
        // of 4.70.
        assertEquals(4.7, agent.fee, 0.01);
    }

    @Test
    public void paidProviderPaymentLowersItsDebtAndComesIntoItsPaymentsWithTheSync() {
        AgentPaymentFragment page = agentPage();
        PayActivity pay = payScreen(page, 2);
        pay.cardpay_layout.performClick();
        AppTestSupport.nextStarted(pay);
        PaymentEndpoints.Order order = PaymentTest.newOrder();
        // Marking the order paid in the stub sets the provider's debt to zero before the app
        // syncs.
        PaymentEndpoints.markPaid(order.id);
        assertEquals(0, AgentEndpoints.debt("teplo", "T-55501"), 0.001);
        // The sync then shows the zero debt, shows the payment list button and sets paymentCount
        // to 1.
        refresh(page);
        assertTrue(PaymentTest.texts(row(page, 2)), PaymentTest.texts(row(page, 2)).contains("0,00 ₽"));
        assertEquals(View.VISIBLE, row(page, 2).findViewById(R.id.buttonPaymentList).getVisibility());
        assertEquals(1, AgentEndpoints.payments("T-55501").size());
        assertEquals(1, ((AgentAccount) page.adapter.items.get(2)).paymentCount);
    }

    @Test
    public void paymentListShowsTheProviderAccountsPaymentsAndOpensAReceipt() {
        AgentPaymentFragment page = agentPage();
        row(page, 1).findViewById(R.id.buttonPaymentList).performClick();
        Intent open = AppTestSupport.nextStarted(page.getActivity());
        assertEquals(AgentPaymentListActivity.class.getName(), open.getComponent().getClassName());
        // The payment list gets its AgentAccount through the parcel copy, as another activity
        // would.
        AgentPaymentListActivity payments = Robolectric.buildActivity(AgentPaymentListActivity.class, delivered(open)).setup().get();
        assertEquals("Платежи", toolbarTitle(payments));
        RecyclerView list = payments.findViewById(R.id.recyclerView);
        // Header, the one payment, footer.
        assertEquals(3, payments.adapter.getItemCount());
        String header = PaymentTest.texts(row(list, 0));
        assertTrue(header, header.contains("Водоканал") && header.contains("7001001"));
        String payment = PaymentTest.texts(row(list, 1));
        assertTrue(payment, payment.contains("20 ноября 2026") && payment.contains("470,20 ₽") && payment.contains("Оплата банковской картой"));
        // Tapping a payment opens its receipt link as a view intent.
        row(list, 1).performClick();
        Intent receipt = AppTestSupport.nextStarted(payments);
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals("https://ofd.example/receipt/A-1001", receipt.getDataString());
    }

    @Test
    public void endedSessionDuringTheAgentSyncLeavesTheAccountForSignIn() {
        AgentPaymentFragment page = agentPage();
        // Ending every stub session makes the next sync fail as signed out.
        PaymentEndpoints.endSessions();
        refresh(page);
        // The page restarts MainActivity back on this tab and removes the account's saved
        // preference, so the account must be signed in again.
        Intent restart = AppTestSupport.nextStarted(page.getActivity());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("agentpay", restart.getStringExtra("nav"));
        assertNull(page.prefs.getString("100200300", null));
    }
}
