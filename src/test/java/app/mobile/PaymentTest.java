/*
 * Exercises the payment flow from the account page through PayActivity and back through
 * PayResultActivity, against server data held by PaymentEndpoints, BonusEndpoints and
 * AccountExtrasEndpoints. The static helpers build on one another in call order. main signs in and
 * waits for the account sync, paymentPage opens the payment page, and payScreen presses pay and
 * builds PayActivity from the intent that was started. A method click such as payByCard then makes
 * billing create an order, which newOrder waits for. openLink resolves a return link the way the
 * system would and starts PayResultActivity with it, while refreshed reopens the main screen and
 * pulls to refresh so paid orders reach the history.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import stubs.server.AccountExtrasEndpoints;
import stubs.server.BonusEndpoints;
import stubs.server.PaymentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Signs in, reaches the account page and waits for its sync. */
    static MainActivity main() {
        return open(PinAndMainTest.signInWithPin());
    }

    /** Opens the main screen from an intent and waits for the account page's sync. */
    static MainActivity open(Intent intent) {
        MainActivity main = MainShellTest.open(intent);
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The page syncs when its data is old; leaving it cancels the sync, so it is left once done.
        AppTestSupport.waitFor(() -> account.loadTask == null || account.loadTask.getStatus() != AsyncTask.Status.RUNNING);
        return main;
    }

    /** Back on the account page after a payment, pulled to refresh: the sync has ended. */
    static MainActivity refreshed(MainActivity main) {
        // A copy of the first screen's intent opens a fresh MainActivity rather than reusing the
        // earlier one.
        MainActivity again = open(new Intent(main.getIntent()));
        MyAccountFragment account = (MyAccountFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        account.onRefresh();
        // The wait is for FINISHED rather than merely not RUNNING, because a task that onRefresh
        // has just queued is still PENDING and would pass the weaker check.
        AppTestSupport.waitFor(() -> account.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return again;
    }

    /** The account page's "pay" tile opens the payment page. */
    static PaymentFragment paymentPage(MainActivity main) {
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.paymentButton).performClick();
        // Waits for both the fragment and its view, because callers reach straight into the view.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PaymentFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return (PaymentFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The payment page's pay button: payhub settings and bonus info load, then PayActivity opens. */
    static PayActivity payScreen(MainActivity main, PaymentFragment page) {
        // The main screen asked for the notification permission as it opened.
        shadowOf(main).clearNextStartedActivities();
        page.getView().findViewById(R.id.payButton).performClick();
        Intent pay = AppTestSupport.nextStarted(main);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the exact intent
        // MainActivity started, so its extras reach PayActivity as they would in the app.
        return Robolectric.buildActivity(PayActivity.class, pay).setup().get();
    }

    /**
     * For tests that need only the pay screen and not the main activity afterwards.
     */
    static PayActivity payScreen() {
        MainActivity main = main();
        return payScreen(main, paymentPage(main));
    }

    /**
     * The pay screen in the app's other bank-app mode (CUSTOM: it lists the installed bank apps
     * itself instead of handing the link to the SBP sheet); the mode is set before it is created.
     */
    static PayActivity payScreenListingBankApps() throws Exception {
        MainActivity main = main();
        PaymentFragment page = paymentPage(main);
        shadowOf(main).clearNextStartedActivities();
        page.getView().findViewById(R.id.payButton).performClick();
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, AppTestSupport.nextStarted(main));
        // The field is set after buildActivity but before setup, so the instance exists but has
        // not run onCreate yet and sees CUSTOM from the start.
        java.lang.reflect.Field mode = PayActivity.class.getField("bankAppMode");
        mode.setAccessible(true);
        mode.set(controller.get(), PayActivity.PayMode.CUSTOM);
        return controller.setup().get();
    }

    /** A bank app on the device that opens SBP links in its own scheme. */
    static void installBankApp(String packageName, String scheme) {
        // The package manager needs both the activity and a VIEW filter for it. DEFAULT and
        // BROWSABLE are the categories an implicit link intent is matched against, and the data
        // scheme limits the filter to that bank's links.
        ComponentName activity = new ComponentName(packageName, packageName + ".SbpActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** A finger tap on a view, which a disabled view ignores. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Presses at (1, 1), inside the view, and releases 50 ms later, so the click goes through
        // onTouchEvent and fires only when the view is enabled. performClick, by contrast, calls
        // the listener even on a disabled view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts the click when the finger lifts, so the main looper is idled to run it before
        // the test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Pays by card on the pay screen and returns the order billing created (the payment page is opened). */
    static PaymentEndpoints.Order payByCard(PayActivity pay) {
        pay.cardpay_layout.performClick();
        // newOrder waits until billing holds the order; only then is the started activity checked
        // for the payment page's VIEW intent.
        PaymentEndpoints.Order order = newOrder();
        assertEquals(Intent.ACTION_VIEW, AppTestSupport.nextStarted(pay).getAction());
        return order;
    }

    /** The amount field of the first service row on screen (row 0 is the provider's header). */
    static EditText amountField(PayActivity pay) {
        // Idling lets the list lay out its rows, so getChildAt can see them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pay.serviceListView.getChildCount(); i++) {
            View field = pay.serviceListView.getChildAt(i).findViewById(R.id.editTextSum);
            // Rows without the amount field, such as the header, are skipped, and the first one on
            // screen that has it is used.
            if (field != null) return (EditText) field;
        }
        throw new AssertionError("no amount field on screen");
    }

    /** Types an amount and lets the total follow (the adapter broadcasts the new sum). */
    static void enterAmount(PayActivity pay, String amount) {
        EditText field = amountField(pay);
        field.requestFocus();
        field.setText(amount);
        // Idling delivers the adapter's broadcast, so sumView holds the new total when the caller
        // reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.collect(view, texts);
        return texts.toString();
    }

    /** Waits for the stand-in to hold an order and returns it. */
    static PaymentEndpoints.Order newOrder() {
        AppTestSupport.waitFor(() -> PaymentEndpoints.lastOrder() != null);
        // The value lastOrder returned is passed to order to fetch that order's details.
        return PaymentEndpoints.order(PaymentEndpoints.lastOrder());
    }

    /** The activity the system picks for a link, started with it, as a bank or payment page sends the payer back. */
    static PayResultActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Flag 0 resolves the link as an implicit intent. This checks that the manifest's filters
        // really route the scheme to PayResultActivity, instead of the test naming the activity
        // itself.
        ResolveInfo target = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing opens " + link, target);
        assertEquals(PayResultActivity.class.getName(), target.activityInfo.name);
        // The resolved component is then made explicit so Robolectric builds that activity with
        // the same data.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(PayResultActivity.class, view).setup().get();
    }

    @Test
    public void payButtonOpensThePayScreenWithTheDebtPerService() {
        MainActivity main = main();
        PaymentFragment page = paymentPage(main);
        // There is no payment history yet, so the page shows emptyView.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.emptyView).getVisibility());
        PayActivity pay = payScreen(main, page);
        assertEquals("100200300", pay.account);
        assertTrue(pay.payhubSettings.acq);
        assertEquals(View.VISIBLE, pay.cardpay_layout.getVisibility());
        assertEquals(View.VISIBLE, pay.sbp_layout.getVisibility());
        String shown = texts(pay.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Электроэнергия"));
        // The electricity debt of 1520.40 is shown. contains keeps the character that groups the
        // thousands out of the check.
        assertTrue(shown, shown.contains("520,40 ₽"));
    }

    @Test
    public void cardPaymentSendsTheAmountAndOpensThePaymentPage() {
        PayActivity pay = payScreen();
        enterAmount(pay, "1000");
        // Typing 1000 replaces the 1520.40 debt; matching only 000,00 leaves out the thousands
        // separator.
        assertTrue(pay.sumView.getText().toString(), pay.sumView.getText().toString().contains("000,00 ₽"));
        pay.cardpay_layout.performClick();
        PaymentEndpoints.Order order = newOrder();
        assertEquals("acq", order.method);
        // The order carries the typed amount per service, and there is a single entry here.
        assertEquals(Map.of("40", 1000.0), order.amounts);
        Intent page = AppTestSupport.nextStarted(pay);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The started VIEW intent opens the gateway's page for this order's id.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://ph.payments.example/pay/" + order.id));
    }

    @Test
    public void paidCardPaymentShowsAcceptedAndComesWithTheNextSync() {
        PaymentEndpoints.Order order = payByCard(payScreen());
        // The payer pays on the payment page; the bank reports it to billing.
        PaymentEndpoints.markPaid(order.id);

        // The return link of a paid order opens PayResultActivity, which shows payment_accept once
        // statusLayout becomes visible.
        PayResultActivity result = openLink(PaymentEndpoints.resultLink(order.id));
        AppTestSupport.waitFor(() -> result.statusLayout.getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.payment_accept), result.titleView.getText().toString());
        // One's own account: its number and address under the result, no provider.
        String shown = texts(result.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Лицевой счёт\n100200300\nАдрес\nул. Ленина, д. 1, кв. 5\n"));
        assertTrue(shown, !shown.contains("Поставщик"));

        // Continue goes back to MainActivity. Opening it from that intent syncs, and the paid
        // order appears in the history with billing's ofdId.
        result.findViewById(R.id.buttonContinue).performClick();
        Intent back = AppTestSupport.nextStarted(result);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        PaymentFragment page = paymentPage(open(back));
        assertEquals(1, page.paymentAdapter.getCount());
        assertEquals("Оплата банковской картой", page.paymentAdapter.getItem(0).title);
        assertEquals(order.ofdId, page.paymentAdapter.getItem(0).ofdId);
    }

    @Test
    public void bonusPointsLowerTheSumAndGoWithTheOrder() {
        // The account is in the bonus programme with 300 points (1 point = 1 ₽, up to 50 % of electricity).
        BonusEndpoints.enrol("100200300", 300);
        PayActivity pay = payScreen();
        String rate = ((android.widget.TextView) pay.footerView.findViewById(R.id.textViewBonusInfo)).getText().toString();
        // Non-breaking spaces are turned into plain ones, so the expected string can be written
        // with ordinary spaces.
        assertEquals("Курс: 1 балл = 1 ₽. Баллами можно оплатить: Электроэнергия.", rate.replace('\u00a0', ' '));
        ((android.widget.CompoundButton) pay.footerView.findViewById(R.id.switchBonus)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 300 points at 1 ₽ each fit under half of 1520.40, which is 760.20, so all 300 come off:
        // 1520.40 − 300 = 1220.40.
        assertTrue(pay.sumView.getText().toString(), pay.sumView.getText().toString().contains("220,40 ₽"));
        assertEquals(View.VISIBLE, pay.bonusDiscountLayout.getVisibility());
        PaymentEndpoints.Order order = payByCard(pay);
        // amounts holds the money part, 1220.40, and bonusAmounts holds the 300 paid in points for
        // the same service.
        assertEquals(Map.of("40", 1220.4), order.amounts);
        assertEquals(Map.of("40", 300.0), order.bonusAmounts);
        assertEquals(300, order.bonusTotal);
    }

    @Test
    public void autopaymentNeedsALimitAndComesWithTheNextSyncOncePaid() {
        MainActivity main = main();
        PayActivity pay = payScreen(main, paymentPage(main));
        // Turning the autopayment switch on reveals recurrentLayout.
        pay.recurrentSwitch.setChecked(true);
        assertEquals(View.VISIBLE, pay.recurrentLayout.getVisibility());
        // No limit yet: the payment methods stay off.
        assertTrue(!pay.cardpay_layout.isEnabled());
        // A 2000 limit in bonusLimitInput enables the card layout, and the order records it as
        // maxSum.
        pay.bonusLimitInput.setText("2000");
        assertTrue(pay.cardpay_layout.isEnabled());
        PaymentEndpoints.Order order = payByCard(pay);
        assertTrue(order.recurrent);
        assertEquals(2000.0, order.maxSum, 0.001);
        PaymentEndpoints.markPaid(order.id);
        // Once the order is paid, the server records an autopayment for the account.
        assertTrue(AccountExtrasEndpoints.hasAutopayment("100200300"));
        // The next sync brings it: the account page shows the card, the pay screen offers no second one.
        MainActivity again = refreshed(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutRecurrent).getVisibility());
        // With an autopayment on file, the pay screen hides recurrentSwitch.
        assertEquals(View.GONE, payScreen(again, paymentPage(again)).recurrentSwitch.getVisibility());
    }

    @Test
    public void zeroAmountTurnsThePaymentMethodsOff() {
        PayActivity pay = payScreen();
        // Clearing the field makes the sum 0, which disables both methods.
        enterAmount(pay, "");
        assertTrue(pay.sumView.getText().toString(), pay.sumView.getText().toString().startsWith("0,00"));
        assertTrue(!pay.cardpay_layout.isEnabled());
        assertTrue(!pay.sbp_layout.isEnabled());
        // Real taps go through touch handling, so the disabled layouts ignore them and no order is
        // created.
        tap(pay.cardpay_layout);
        tap(pay.sbp_layout);
        assertEquals(null, PaymentEndpoints.lastOrder());
        // With an amount the same tap pays.
        enterAmount(pay, "100");
        tap(pay.cardpay_layout);
        // The same tap on the now enabled layout creates an order for 100.
        assertEquals(Map.of("40", 100.0), newOrder().amounts);
    }

    @Test
    public void payButtonWithAnEndedSessionShowsTheServersMessage() {
        MainActivity main = main();
        PaymentFragment page = paymentPage(main);
        // Sessions end only after the page is open, so the failure comes from the pay request
        // itself.
        PaymentEndpoints.endSessions();
        shadowOf(main).clearNextStartedActivities();
        page.getView().findViewById(R.id.payButton).performClick();
        // The toast shows the server's message and PayActivity is never started.
        AppTestSupport.waitFor(() -> "Сессия устарела, войдите снова".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void paymentWithoutPhoneOrEmailAsksToCompleteTheContacts() {
        // Empty phone and email make the card payment stop at a dialog before any order is
        // created.
        PaymentEndpoints.setContacts("100200300", "", "");
        PayActivity pay = payScreen();
        pay.cardpay_layout.performClick();
        AlertDialog dialog = AppTestSupport.shownAlert();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(pay.getString(R.string.payment_contact)));
        // The positive button opens EditAccountActivity so the contacts can be filled in, and
        // billing still holds no order.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(EditAccountActivity.class.getName(), AppTestSupport.nextStarted(pay).getComponent().getClassName());
        assertEquals(null, PaymentEndpoints.lastOrder());
    }

    @Test
    public void sbpPaymentHandsTheQrLinkToTheSbpBankSheet() {
        PayActivity pay = payScreen();
        pay.sbp_layout.performClick();
        PaymentEndpoints.Order order = newOrder();
        assertEquals("sbp", order.method);
        // In the default mode the payment link goes to the bank list fragment under this tag, and
        // needsRestart is set.
        AppTestSupport.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("sbp.payments.sdk.presentation.BankListDialogFragment") != null);
        assertTrue(pay.needsRestart);
    }

    @Test
    public void sbpWithOneBankAppOpensThatBankDirectly() throws Exception {
        installBankApp("ru.sberbankmobile", "bank100000000111");
        // Listing mode, with exactly one bank app installed.
        PayActivity pay = payScreenListingBankApps();
        assertEquals(View.VISIBLE, pay.sbp_layout.getVisibility());
        pay.sbp_layout.performClick();
        PaymentEndpoints.Order order = newOrder();
        assertEquals("sbp", order.method);
        // The latest started first: the bank's app over the account page.
        Intent bank = AppTestSupport.nextStarted(pay);
        assertEquals("ru.sberbankmobile", bank.getPackage());
        // The intent targets that bank app's package and its link starts with the app's own
        // scheme.
        assertTrue(bank.getDataString(), bank.getDataString().startsWith("bank100000000111://qr.nspk.ru/"));
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void sbpWithSeveralBankAppsOffersTheBankSheet() throws Exception {
        installBankApp("ru.sberbankmobile", "bank100000000111");
        installBankApp("com.idamob.tinkoff.android", "bank100000000004");
        PayActivity pay = payScreenListingBankApps();
        pay.sbp_layout.performClick();
        // With two bank apps installed the sheet opens first, and no order exists until a bank is
        // picked.
        assertTrue(pay.bottomSheetBanks.isShowing());
        assertEquals(null, PaymentEndpoints.lastOrder());
        RecyclerView banks = pay.bottomSheetBanks.findViewById(R.id.rvBanks);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking the row at position 1 closes the sheet, creates the order and opens that bank's
        // package with its own scheme.
        banks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(!pay.bottomSheetBanks.isShowing());
        newOrder();
        Intent bank = AppTestSupport.nextStarted(pay);
        assertEquals("com.idamob.tinkoff.android", bank.getPackage());
        assertTrue(bank.getDataString(), bank.getDataString().startsWith("bank100000000004://qr.nspk.ru/"));
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void sberPayOpensTheSberAppAndItsReturnShowsTheStatus() {
        PayActivity pay = payScreen();
        pay.sber_layout.performClick();
        PaymentEndpoints.Order order = newOrder();
        assertEquals("sberpay", order.method);
        // No amount was typed, so the whole 1520.40 debt is sent.
        assertEquals(Map.of("40", 1520.4), order.amounts);
        Intent sber = AppTestSupport.nextStarted(pay);
        assertTrue(sber.getDataString(), sber.getDataString().startsWith("sberpay://invoicing/"));
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(pay).getComponent().getClassName());
        // Once the order is paid, the return link shows payment_accept, just as after a card
        // payment.
        PaymentEndpoints.markPaid(order.id);
        PayResultActivity result = openLink(PaymentEndpoints.resultLink(order.id));
        AppTestSupport.waitFor(() -> result.statusLayout.getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.payment_accept), result.titleView.getText().toString());
    }

    @Test
    public void unpaidOrderBackThroughThePayappLinkShowsFailed() {
        PaymentEndpoints.Order order = payByCard(payScreen());
        // The link is rewritten from the cyritor scheme to payapp. Both resolve to
        // PayResultActivity, and an order that was never paid shows payment_failed.
        PayResultActivity result = openLink(PaymentEndpoints.resultLink(order.id).replace("cyritor://", "payapp://"));
        AppTestSupport.waitFor(() -> result.statusLayout.getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.payment_failed), result.titleView.getText().toString());
        // Nothing was paid: continuing goes straight back to the account page.
        result.findViewById(R.id.buttonContinue).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(result).getComponent().getClassName());
    }

    @Test
    public void resultLinkOfAnOrderBillingDoesNotKnowSaysTheStatusIsUnknown() {
        PaymentEndpoints.Order order = payByCard(payScreen());
        // With order id 999, which billing has no order for, the result screen goes straight back
        // to MainActivity and shows a payment_status_unknown toast instead of a status.
        PayResultActivity result = openLink(PaymentEndpoints.resultLink(order.id).replace("order_id=" + order.id, "order_id=999"));
        Intent back = AppTestSupport.nextStarted(result);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(result.getString(R.string.payment_status_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiptOfAPaidPaymentOpensFromTheHistory() {
        MainActivity main = main();
        PaymentFragment page = paymentPage(main);
        PaymentEndpoints.Order order = payByCard(payScreen(main, page));
        PaymentEndpoints.markPaid(order.id);
        // Back on the account page, pull to refresh: the sync brings the payment.
        MainActivity again = refreshed(main);
        PaymentFragment history = paymentPage(again);
        assertEquals(1, history.paymentAdapter.getCount());
        ListView list = history.getView().findViewById(R.id.listView);
        // A row view built from the adapter is passed to performItemClick, which fires the list's
        // item click for position 0.
        list.performItemClick(history.paymentAdapter.getView(0, null, list), 0, 0);
        // The detail opens as a child fragment tagged PaymentDetailFragment, and its view is
        // awaited before the test reads it.
        AppTestSupport.waitFor(() -> history.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment") != null
                && history.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment").getView() != null);
        Fragment sheet = history.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment");
        assertTrue(texts(sheet.getView()), texts(sheet.getView()).contains("Электроэнергия"));
        shadowOf(again).clearNextStartedActivities();
        sheet.getView().findViewById(R.id.buttonReceipt).performClick();
        Intent receipt = AppTestSupport.nextStarted(again);
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        // The receipt button opens a VIEW link that ends in the order's ofdId.
        assertEquals("https://ofd.example/receipt/" + order.ofdId, receipt.getDataString());
    }

    @Test
    public void paymentPageInTheAppShowsTheGatewaysResultOrGoesBack() {
        // Without payhub settings the card payment goes through the gateway's own page in the app.
        MainActivity main = main();
        // PayActivity is built straight from an intent with only the account extra, skipping the
        // payment page's pay button. No payhub settings reach it, and the card order uses method
        // vp in PayWebActivity.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(main, PayActivity.class).putExtra("account", "100200300")).setup().get();
        shadowOf(main).clearNextStartedActivities();
        pay.cardpay_layout.performClick();
        PaymentEndpoints.Order order = newOrder();
        assertEquals("vp", order.method);
        Intent web = AppTestSupport.nextStarted(pay);
        assertEquals(PayWebActivity.class.getName(), web.getComponent().getClassName());
        // The device's WebView package, which the page logs.
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, web).setup().get();
        ShadowWebView shadow = shadowOf(page.webView);
        // The shadow reports the URL the page loaded: the form for this order's id.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("https://lk.payments.example/form/" + order.id));

        // A bank's link on the page goes to the bank's app.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, "bank100000000111://qr.nspk.ru/AS1");
        assertEquals("bank100000000111://qr.nspk.ru/AS1", AppTestSupport.nextStarted(page).getDataString());
        // The gateway's result page: paid.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, PaymentEndpoints.gatewayResult(order.id, 0));
        Intent result = AppTestSupport.nextStarted(page);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        PayResultActivity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, shown.statusLayout.getVisibility());
        assertEquals(shown.getString(R.string.payment_accept), shown.titleView.getText().toString());
        // The gateway's "cancelled" result goes back from the page.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, PaymentEndpoints.gatewayResult(order.id, 3));
        assertTrue(page.isFinishing());
    }
}
