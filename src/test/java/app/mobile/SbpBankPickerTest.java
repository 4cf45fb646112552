/*
 * Exercises the SBP SDK's bank selection inside the app under Robolectric. The application start
 * must first set up the SDK's context and dependency container. After that, the pay screen's SBP
 * tile or a direct SDK call opens a bottom sheet, and a child list fragment in it shows the banks.
 * Helpers build that path in order: payScreen signs in and opens the pay screen, and sheet or
 * shownSheet waits until the list is populated. rows lays out the RecyclerView to read the names,
 * while pick, search and openedLink drive it and watch what it starts. The SDK statics in Account
 * are cleared before each test, so each test restarts the application against the shared test
 * server from AppTestSupport.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.banklist.BankListDialogFragment;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import retrofit2.Retrofit;
import sbp.payments.sdk.SBP;
import sbp.payments.sdk.entity.BankDictionary;
import sbp.payments.sdk.exception.BanksCacheIsEmptyException;
import sbp.payments.sdk.exception.InvalidUrlStringException;
import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;
import sbp.payments.sdk.presentation.BankListFragment;
import state.Account;

/** The SBP bank picker (issue 8): SDK start, the bank sheet from the pay screen, the list fragment, the bank list. */
@RunWith(RobolectricTestRunner.class)
public class SbpBankPickerTest {
    /**
     * Gives the tests the server that serves the bank dictionary and the wait helpers; the offline
     * test stops this server part way through.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Tags the SDK gives the sheet in the activity's fragment manager and the list in the sheet's
     * child manager; the helpers find both by these tags alone.
     */
    static final String SHEET = "sbp.payments.sdk.presentation.BankListDialogFragment";
    static final String LIST = "sbp.payments.sdk.presentation.BankListFragment";
    /**
     * A well-formed SBP QR link; each bank's link is expected to be this same link with its scheme
     * swapped for the bank's own.
     */
    static final String QR = "https://qr.nspk.ru/AS1000TEST?type=02&bank=100000000111&sum=152040&cur=RUB&crc=4F2A";

    /**
     * Each test is a new process: the SDK keeps its globals in statics that outlive a Robolectric
     * application, so they are cleared and the application's start runs again with this test's one.
     */
    @Before
    public void newProcess() {
        // Clearing both leaves the SDK uninitialized, as the first test shows through the
        // exception it expects, so the onCreate below sets them up again with this test's
        // application.
        Account.appContextRef = null;
        Account.component = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Signs in, waits for the account sync and opens the pay screen with the extras the payment page gives. */
    static PayActivity payScreen() {
        // The pay screen needs a signed-in session, and the account page's sync should be over
        // before it opens.
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A null task means no sync was started; otherwise the wait ends once the task reports
        // FINISHED.
        AppTestSupport.waitFor(() -> account.loadTask == null || account.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        Intent intent = new Intent(main, PayActivity.class);
        // The account extra the payment page passes; it matches the account the other tests use.
        intent.putExtra("account", "100200300");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The bank sheet opened on the pay screen for a QR link, once its banks have loaded. */
    static BankListFragment sheet(PayActivity pay, String url) {
        // Opens the sheet through the SDK rather than the tile; the sheet is added asynchronously,
        // so shownSheet polls until it appears.
        SBP.INSTANCE.showBankSelectorBottomSheetDialog(pay.getSupportFragmentManager(), url);
        return shownSheet(pay);
    }

    static BankListFragment shownSheet(PayActivity pay) {
        // Both the sheet and its child list must exist before the lookup and cast below can find
        // the list.
        AppTestSupport.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag(SHEET) != null
                && ((BankListDialogFragment) pay.getSupportFragmentManager().findFragmentByTag(SHEET)).getChildFragmentManager().findFragmentByTag(LIST) != null);
        BankListFragment list = (BankListFragment) ((BankListDialogFragment) pay.getSupportFragmentManager().findFragmentByTag(SHEET)).getChildFragmentManager().findFragmentByTag(LIST);
        // Loaded means the view exists, the progress bar is gone and every adapter item has a
        // laid-out row, so rows returns the whole list.
        AppTestSupport.waitFor(() -> list.getView() != null && list.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE
                && rows(list).size() == list.bankAdapter.getItemCount());
        return list;
    }

    /** The bank names the list shows, top to bottom. */
    static List<String> rows(BankListFragment list) {
        RecyclerView banks = list.getView().findViewById(R.id.banks);
        // Forces a measure and layout at 1080 px wide with unbounded height, so the RecyclerView
        // creates a child for every item rather than relying on a layout pass that may not have
        // run.
        banks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        banks.layout(0, 0, banks.getMeasuredWidth(), banks.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        // Children come in layout order, so the names read from top to bottom.
        for (int i = 0; i < banks.getChildCount(); i++) {
            names.add(((TextView) banks.getChildAt(i).findViewById(R.id.bankName)).getText().toString());
        }
        return names;
    }

    /** Taps the row of the named bank. */
    static void pick(BankListFragment list, String name) {
        RecyclerView banks = list.getView().findViewById(R.id.banks);
        // rows lays the list out again, so this index matches getChildAt below; a missing name
        // fails with the current rows in the message.
        int index = rows(list).indexOf(name);
        assertTrue(name + " in " + rows(list), index >= 0);
        banks.getChildAt(index).performClick();
    }

    /** Types the query into the search field and waits until the list shows the expected banks. */
    static void search(BankListFragment list, String query, List<String> expected) {
        ((EditText) list.getView().findViewById(R.id.search)).setText(query);
        // Filtering is not immediate, so the rows are polled; on a timeout the catch turns it into
        // an equality failure that shows the expected and the actual rows.
        try {
            AppTestSupport.waitFor(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    /** The next link the app opens (other started activities, such as permission requests, are passed over). */
    static Intent openedLink(PayActivity pay) {
        // A one-slot array, so the lambda can keep the intent it found across polls.
        Intent[] link = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // Each poll takes one recorded start; non-VIEW intents are consumed and dropped, so
            // they can't stand in front of the link.
            Intent next = shadowOf(pay).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) link[0] = next;
            return link[0] != null;
        });
        return link[0];
    }

    /** A bank app installed on the device: an activity that opens links of the bank's scheme. */
    static void installBankApp(String scheme) {
        Context app = RuntimeEnvironment.getApplication();
        // The package and class are built from the scheme: scheme bank100000000004 gives package
        // bank.bank100000000004.
        ComponentName bank = new ComponentName("bank." + scheme, "bank." + scheme + ".PayActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bank);
        // A VIEW intent with the DEFAULT category and this scheme now resolves to the fake
        // activity, which is how the SDK can find the bank app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bank, filter);
    }

    @Test
    public void appStartStartsTheSdkWithItsContextAndTheBankDictionaryAddress() {
        // Unlike newProcess, this test clears the statics and first checks that the SDK refuses to
        // work before the start runs again.
        Account.appContextRef = null;
        Account.component = null;
        assertThrows(SbpLibraryNotInitializedException.class, () -> SBP.INSTANCE.showBankSelectorFragment(QR));
        RuntimeEnvironment.getApplication().onCreate();
        assertSame(RuntimeEnvironment.getApplication(), Account.appContextRef.get());
        // Fetches Retrofit from the SDK's Koin container to check the dictionary base URL that the
        // start configured.
        Retrofit retrofit = (Retrofit) Account.component.getKoin().get(Reflection.getOrCreateKotlinClass(Retrofit.class), null, null);
        assertEquals("http://127.0.0.1:8233/proxyapp/", retrofit.baseUrl().toString());
    }

    @Test
    public void sbpTileOnThePayScreenOpensTheBankSheetAndABankOpensItsAppWithTheLink() {
        PayActivity pay = payScreen();
        installBankApp("bank100000000004");
        // With activity checks on, a start that resolves to no activity throws instead of being
        // recorded, so only installed banks can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pay.sbp_layout.performClick();
        BankListFragment list = shownSheet(pay);
        // The pay screen keeps the SBP link it gave the SDK; the bank's link must be derived from
        // it.
        String link = pay.pendingToken;
        assertTrue(link, link.startsWith("https://qr.nspk.ru/"));
        assertEquals(List.of("Сбербанк", "Т-Банк", "Банк ВТБ", "Альфа-Банк", "Райффайзенбанк"), rows(list));
        pick(list, "Т-Банк");
        Intent bankApp = openedLink(pay);
        // The bank link is the QR link with https replaced by the bank's scheme.
        assertEquals(link.replace("https:", "bank100000000004:"), bankApp.getDataString());
        // After a successful hand-off the sheet closes itself.
        AppTestSupport.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag(SHEET) == null);
    }

    @Test
    public void searchNarrowsTheBanksAndOneMatchingNoneSaysSo() {
        PayActivity pay = payScreen();
        BankListFragment list = sheet(pay, QR);
        // Matching ignores case: the upper-case query still finds the two names that contain it in
        // mixed case.
        search(list, "-БАНК", List.of("Т-Банк", "Альфа-Банк"));
        search(list, "альфа", List.of("Альфа-Банк"));
        // A query matching nothing empties the list and shows the no_banks view; clearing the
        // query below brings back all five and hides it.
        search(list, "почта", List.of());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_banks).getVisibility());
        search(list, "", List.of("Сбербанк", "Т-Банк", "Банк ВТБ", "Альфа-Банк", "Райффайзенбанк"));
        assertEquals(View.GONE, list.getView().findViewById(R.id.no_banks).getVisibility());
    }

    @Test
    public void aBankWithoutItsAppGetsTheNoAppMessageAndTheSheetStaysUntilClosed() {
        PayActivity pay = payScreen();
        // No bank app is installed here, so the VIEW intent for the chosen bank can't resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BankListFragment list = sheet(pay, QR);
        pick(list, "Банк ВТБ");
        AlertDialog alert = AppTestSupport.shownAlert();
        assertEquals(pay.getString(R.string.sbp_error_bank_app_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(pay.getSupportFragmentManager().findFragmentByTag(SHEET));
        // Drains every recorded start and checks that none of them was a VIEW link.
        for (Intent started; (started = shadowOf(pay).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), Intent.ACTION_VIEW.equals(started.getAction()));
        }
        // The user gives up: the close button closes the sheet.
        alert.dismiss();
        ((BankListDialogFragment) pay.getSupportFragmentManager().findFragmentByTag(SHEET)).getView().findViewById(R.id.buttonClose).performClick();
        AppTestSupport.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag(SHEET) == null);
    }

    @Test
    public void theLastThreeChosenBanksComeFirstNextTime() {
        PayActivity pay = payScreen();
        // Every bank gets an app, so each pick succeeds and closes the sheet before the next
        // round.
        for (String scheme : new String[]{"bank100000000111", "bank100000000004", "bank110000000005", "bank100000000008", "bank100000000007"}) {
            installBankApp(scheme);
        }
        // Picks the third, fifth, fourth, then third bank again. The repeat moves to the front
        // instead of appearing twice, so the order becomes third, fourth, fifth by latest use,
        // then first and second in dictionary order.
        for (String bank : new String[]{"Банк ВТБ", "Райффайзенбанк", "Альфа-Банк", "Банк ВТБ"}) {
            BankListFragment list = sheet(pay, QR);
            pick(list, bank);
            AppTestSupport.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag(SHEET) == null);
        }
        assertEquals(List.of("Банк ВТБ", "Альфа-Банк", "Райффайзенбанк", "Сбербанк", "Т-Банк"), rows(sheet(pay, QR)));
    }

    @Test
    public void aLinkThatIsNoSbpLinkIsRefused() {
        PayActivity pay = payScreen();
        // Refused cases are another host, the right host over plain http, and null; each throws at
        // once.
        assertThrows(InvalidUrlStringException.class, () -> SBP.INSTANCE.showBankSelectorBottomSheetDialog(pay.getSupportFragmentManager(), "https://pay.example/order/1"));
        assertThrows(InvalidUrlStringException.class, () -> SBP.INSTANCE.showBankSelectorBottomSheetDialog(pay.getSupportFragmentManager(), "http://qr.nspk.ru/AS1000TEST"));
        assertThrows(InvalidUrlStringException.class, () -> SBP.INSTANCE.showBankSelectorBottomSheetDialog(pay.getSupportFragmentManager(), null));
        // Runs pending work on the main looper, so a sheet added by any of the calls would be
        // found by the check below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(pay.getSupportFragmentManager().findFragmentByTag(SHEET));
    }

    @Test
    public void bankSelectorFragmentListsTheBanksInAnyScreen() {
        PayActivity pay = payScreen();
        // A subscription-host link is also accepted; here the SDK returns the fragment for the
        // caller to add instead of showing it.
        BankListFragment list = SBP.INSTANCE.showBankSelectorFragment("https://sub.nspk.ru/AS2000TEST");
        pay.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The dictionary holds five banks; the fourth, at index 3, gets its own scheme in place of
        // https.
        AppTestSupport.waitFor(() -> list.bankAdapter.getItemCount() == 5);
        assertEquals("bank100000000008://sub.nspk.ru/AS2000TEST", ((BankDictionary) list.bankAdapter.differ.getCurrentList().get(3)).getDboLink());
    }

    @SuppressWarnings("unchecked")
    static List<BankDictionary> bankList(String url) throws InterruptedException {
        // getBankList returns a Kotlin Flow; runBlocking with first() takes its first emission
        // synchronously from Java.
        Flow flow = SBP.INSTANCE.getBankList(url);
        return (List<BankDictionary>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(flow, continuation));
    }

    @Test
    public void bankListComesFromTheDictionaryServiceAndItsCacheServesItOffline() throws Exception {
        List<BankDictionary> banks = bankList(QR);
        assertEquals(5, banks.size());
        // The first bank's link is the whole QR link with its scheme replaced; its middle field is
        // empty.
        assertEquals(new BankDictionary("Сбербанк", "", "bank100000000111://qr.nspk.ru/AS1000TEST?type=02&bank=100000000111&sum=152040&cur=RUB&crc=4F2A"), banks.get(0));
        // With the server stopped, the same QR link is served from the cache and equals the online
        // result.
        support.server.stop();
        assertEquals(banks, bankList(QR));
        // Subscription links keep their own dictionary: none was cached for them.
        assertThrows(BanksCacheIsEmptyException.class, () -> bankList("https://sub.nspk.ru/AS2000TEST"));
    }
}
