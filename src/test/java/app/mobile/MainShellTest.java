/*
 * Tests the main screen as the place the sign-in, PIN and account flows meet, and shares the two
 * helpers the other test classes use to reach it. restart rebuilds the app from its intro screen
 * up to the PIN screen; open builds MainActivity from an intent and waits until a fragment fills
 * the container. The tests cover leaving for sign-in without an account, a wrong and a right PIN,
 * resetting a forgotten PIN, switching and adding accounts from the account sheet, bottom
 * navigation, and pull-to-refresh.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    static PinActivity restart() {
        // Built without an intent, as a launcher start; with a PIN already stored, the first
        // intent it starts leads to the PIN screen.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = AppTestSupport.nextStarted(intro);
        return Robolectric.buildActivity(PinActivity.class, next).setup().get();
    }

    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The page is added asynchronously after setup, so callers get the activity only once the
        // container holds a fragment.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return main;
    }

    @Test
    public void withoutAnAccountTheMainScreenLeavesForSignInAndWithoutExtrasOpensTheDefaultAccount() {
        // No account is signed in yet, so the main screen starts sign-in in mode 1 and finishes
        // itself.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Intent signIn = AppTestSupport.nextStarted(empty);
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1, signIn.getIntExtra("mode", 0));
        assertTrue(empty.isFinishing());

        PinAndMainTest.signInWithPin();
        // An empty intent, once signed in, falls back to the stored account and its account page.
        MainActivity main = open(new Intent());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyAccountFragment);
    }

    @Test
    public void restartAsksForThePinAndRefusesAWrongOne() {
        PinAndMainTest.signInWithPin();
        PinActivity pin = restart();
        assertEquals(2, (int) pin.mode);
        // A wrong PIN only shows the error toast; the right one then starts the main screen.
        PinAndMainTest.typePin(pin, "0000");
        assertEquals(pin.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
        PinAndMainTest.typePin(pin, "1234");
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(pin).getComponent().getClassName());
    }

    @Test
    public void forgotPinClearsTheDataAndReturnsToSignIn() {
        PinAndMainTest.signInWithPin();
        PinActivity pin = restart();
        ShadowDialog.reset();
        pin.findViewById(R.id.buttonReset).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.nextStarted(pin);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", 0));
        // Confirming the reset clears the stored accounts, so no first account number is left.
        assertEquals(null, DatabaseHelper.getFirstAccountNo(pin.database));
    }

    @Test
    public void accountSheetSwitchesToTheSecondAccountAndOffersToAddOne() {
        Intent main = PinAndMainTest.signInWithPin();
        // Sign-in in mode 2 adds a second account while the first stays signed in.
        AuthActivity add = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 2)).setup().get();
        SignInTest.enter(add, "100200301", "secret2");
        Intent second = AppTestSupport.nextStarted(add);
        assertEquals("100200301", second.getStringExtra("account"));

        MainActivity activity = open(main);
        activity.toggleAccountDialog();
        // Three rows: the two accounts and a last row that adds an account. Row 1 is the second
        // account and row 2 the add row.
        assertEquals(3, activity.menuAdapter.getCount());
        // Rows are inflated through the adapter directly, since the sheet's list is not laid out
        // under the test.
        activity.menuAdapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.accItem).performClick();
        // Advances the main looper 500 ms so delayed work posted by the click runs before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Switching replaces the fragment tagged "myaccount" with one whose "account" argument is
        // the second account.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("myaccount") != null
                && "100200301".equals(activity.getSupportFragmentManager().findFragmentByTag("myaccount").getArguments().getString("account")));

        activity.toggleAccountDialog();
        activity.menuAdapter.getView(2, null, new FrameLayout(activity)).findViewById(R.id.accItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent addAccount = AppTestSupport.nextStarted(activity);
        assertEquals(AuthActivity.class.getName(), addAccount.getComponent().getClassName());
        assertEquals(2, addAccount.getIntExtra("mode", 0));
    }

    @Test
    public void bottomNavigationOpensItsPages() {
        MainActivity activity = open(PinAndMainTest.signInWithPin());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_agent_payment);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AgentPaymentFragment);
        navigation.setSelectedItemId(R.id.nav_chat);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatListFragment);
        navigation.setSelectedItemId(R.id.nav_company);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CompanyFragment);
        navigation.setSelectedItemId(R.id.nav_settings);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        navigation.setSelectedItemId(R.id.nav_my_account);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyAccountFragment);
    }

    @Test
    public void pullToRefreshShowsTheServersNewBalance() {
        MainActivity activity = open(PinAndMainTest.signInWithPin());
        // The server's balance changes only after the page first loaded, so the new figure can
        // appear only through the refresh.
        stubs.server.AccountEndpoints.setLastBalance("100200300", -99.5);
        MyAccountFragment page = (MyAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("myaccount");
        page.onRefresh();
        AppTestSupport.waitFor(() -> {
            StringBuilder texts = new StringBuilder();
            AppStart.collect(activity.getSupportFragmentManager().findFragmentByTag("myaccount").getView(), texts);
            // -99.5 is shown with a comma decimal and the ruble sign, "99,50 ₽"; contains ignores
            // any sign placed in front of it.
            return texts.toString().contains("99,50 ₽");
        });
        assertTrue(true);
    }
}
