/*
 * Tests the pages shown in place of the account, using a stub server whose static state
 * (TermsEndpoints statuses, agreements and phones) decides the page. Because the page is chosen
 * while signing in and syncing, each test sets that state first and then opens the app through
 * openOn, passwordChangedElsewhere or openAcceptTerms. page reads the main screen's current
 * fragment, and the tests wait on it to follow each step. Checks go to three places: the server
 * stub, the local database, and the mysettings preferences, which hold the account's stored token.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TermsEndpoints;

/** The gates before an account page: the password asked again ("auth") and the user terms ("confirm", "confirm5", AcceptTermsActivity). */
@RunWith(RobolectricTestRunner.class)
public class TermsAndAuthGateTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * This is the same account number SignInTest signs in with, and every stored value, terms link
     * and stub-server entry here is looked up by it.
     */
    static final String ACCOUNT = "100200300";

    /**
     * findFragmentById gives null before any page is placed, so callers poll it with instanceof
     * checks instead of casting at once.
     */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the main screen and waits for the page of the given class. */
    static <T extends Fragment> T openOn(Class<T> type) {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        // The page appears only after the sign-in sync finishes, so the cast waits until the
        // container holds the wanted type.
        AppTestSupport.waitFor(() -> type.isInstance(page(main)));
        return type.cast(page(main));
    }

    /** A "user terms" button opens the terms page for the account in the browser. */
    static Intent opensTheTerms(Activity activity, View button) {
        // Clearing earlier starts makes nextStarted return the intent from this click, not one
        // queued while the screen was set up.
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        Intent page = AppTestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the prefix is checked: the server root from R.string.server, then
        // lk/terms/?account=100200300&. Whatever follows the ampersand may vary. The data string
        // doubles as the failure message.
        assertTrue(page.getDataString(), page.getDataString().startsWith(activity.getString(R.string.server) + "lk/terms/?account=" + ACCOUNT + "&"));
        return page;
    }

    /**
     * This is the value stored under the account number. The tests pass it to
     * DatabaseHelper.parseAccountData to read its password field.
     */
    static String storedToken(Context context) {
        return context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(ACCOUNT, null);
    }

    /** The password changed on another device: the next sync (code 6) shows the "auth" gate. */
    static AuthFragment passwordChangedElsewhere() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        AppTestSupport.waitFor(() -> page(main) instanceof MyAccountFragment);
        // Changing the password on the stub makes the saved one stale, so the refresh that follows
        // ends on the auth gate instead of the account page.
        TermsEndpoints.setPassword(ACCOUNT, "secret9");
        ((MyAccountFragment) page(main)).onRefresh();
        AppTestSupport.waitFor(() -> page(main) instanceof AuthFragment);
        return (AuthFragment) page(main);
    }

    static void enterPassword(AuthFragment gate, String password) {
        ((EditText) gate.getView().findViewById(R.id.editText2)).setText(password);
        gate.getView().findViewById(R.id.button1).performClick();
    }

    @Test
    public void passwordChangedOnTheServerIsAskedAgainAndTheNewOneOpensTheAccount() {
        AuthFragment gate = passwordChangedElsewhere();
        assertEquals("Неверный пароль для лицевого счёта 100200300. Введите пароль заново.",
                ((TextView) gate.getView().findViewById(R.id.textView1)).getText().toString());
        // Once the server refuses, the stored password field is emptied, so the old password no
        // longer stays on the device.
        assertEquals("", DatabaseHelper.parseAccountData(storedToken(gate.getActivity())).get("password"));

        MainActivity main = (MainActivity) gate.getActivity();
        enterPassword(gate, "secret9");
        AppTestSupport.waitFor(() -> page(main) instanceof MyAccountFragment);
        // The accepted password is stored as DatabaseHelper.md5 of its text, not as plain text.
        assertEquals(DatabaseHelper.md5("secret9"), DatabaseHelper.parseAccountData(storedToken(main)).get("password"));
    }

    @Test
    public void oldPasswordAtTheAuthGateIsRefused() {
        AuthFragment gate = passwordChangedElsewhere();
        // The gate's button is disabled before any password is typed.
        assertFalse(gate.getView().findViewById(R.id.button1).isEnabled());
        // The reset makes the wait below react to this attempt's toast, not to one left from
        // sign-in.
        ShadowToast.reset();
        enterPassword(gate, "secret1");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный номер лицевого счёта или пароль", ShadowToast.getTextOfLatestToast());
        // A refused password leaves the auth gate in place.
        assertTrue(page((MainActivity) gate.getActivity()) instanceof AuthFragment);
    }

    @Test
    public void status1GateAcceptsTheTermsOnceTheBoxIsTicked() {
        // Status 1 must be on the server before openOn signs in, because the TermsConfirmFragment
        // gate is picked from it then.
        TermsEndpoints.setStatus(ACCOUNT, 1);
        TermsConfirmFragment gate = openOn(TermsConfirmFragment.class);
        opensTheTerms(gate.getActivity(), gate.getView().findViewById(R.id.buttonUserTerms));
        Button next = gate.getView().findViewById(R.id.buttonNext1);
        assertFalse(next.isEnabled());
        ((CheckBox) gate.getView().findViewById(R.id.termsCheckBox)).setChecked(true);
        // Ticking the terms box is what enables the next button.
        assertTrue(next.isEnabled());

        MainActivity main = (MainActivity) gate.getActivity();
        next.performClick();
        AppTestSupport.waitFor(() -> page(main) instanceof MyAccountFragment);
        // Acceptance is checked in three places: the server status is back to 0, an agreement is
        // recorded for the account, and the local account row has status 0.
        assertEquals(0, TermsEndpoints.status(ACCOUNT));
        assertTrue(TermsEndpoints.AGREED.containsKey(ACCOUNT));
        assertEquals(0, main.dbHelper.getAccountInfo(main.database, ACCOUNT).status);
    }

    @Test
    public void status1GateRefusesAShortPhoneAndAcceptsTheTermsWithAFullOne() {
        TermsEndpoints.setStatus(ACCOUNT, 1);
        TermsConfirmFragment gate = openOn(TermsConfirmFragment.class);
        MainActivity main = (MainActivity) gate.getActivity();
        EditText phone = gate.getView().findViewById(R.id.editText1);
        Button confirm = gate.getView().findViewById(R.id.buttonNext2);
        assertFalse(confirm.isEnabled());

        // A seven-digit number is refused with a toast, and the gate stays open.
        phone.setText("8900123");
        ShadowToast.reset();
        confirm.performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный номер телефона", ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof TermsConfirmFragment);

        phone.setText("+7 900 555-66-77");
        confirm.performClick();
        AppTestSupport.waitFor(() -> page(main) instanceof MyAccountFragment);
        // Formatting is stripped before sending, so "+7 900 555-66-77" reaches the server as the
        // 11 digits 79005556677.
        assertEquals("79005556677", TermsEndpoints.PHONES.get(ACCOUNT));
        assertEquals(0, TermsEndpoints.status(ACCOUNT));
    }

    @Test
    public void status1GateOfAnAccountThatOwesReloadsItOnOpeningAndLeavesOnceAccepted() {
        TermsEndpoints.setStatus(ACCOUNT, 1);
        openOn(TermsConfirmFragment.class);
        // Accepted on another device; at the next start the gate reloads the account (1 520,40 ₽ due).
        TermsEndpoints.setStatus(ACCOUNT, 0);
        // The test passes only if the restarted app reaches MyAccountFragment instead of stopping
        // on the gate again.
        GatePagesTest.waitForPage(GatePagesTest.restartWithPin(), MyAccountFragment.class);
    }

    @Test
    public void status5GateShowsTheTermsAndAcceptsThem() {
        // Status 5 leads to the other gate, ConfirmTermsFragment, which has the same terms link
        // and the same checkbox-gated next button.
        TermsEndpoints.setStatus(ACCOUNT, 5);
        ConfirmTermsFragment gate = openOn(ConfirmTermsFragment.class);
        MainActivity main = (MainActivity) gate.getActivity();
        opensTheTerms(main, gate.getView().findViewById(R.id.buttonUserTerms));

        Button next = gate.getView().findViewById(R.id.buttonNext1);
        assertFalse(next.isEnabled());
        ((CheckBox) gate.getView().findViewById(R.id.termsCheckBox)).setChecked(true);
        next.performClick();
        AppTestSupport.waitFor(() -> page(main) instanceof MyAccountFragment);
        assertEquals(0, TermsEndpoints.status(ACCOUNT));
        assertTrue(TermsEndpoints.AGREED.containsKey(ACCOUNT));
    }

    /** The company changed the account's terms: the sign-in's sync badges them, and the terms preference opens AcceptTermsActivity. */
    static AcceptTermsActivity openAcceptTerms() {
        // The account is marked as having changed terms before sign-in, so the sign-in sync
        // already sets the settings badge checked below.
        TermsEndpoints.CHANGED_TERMS.add(ACCOUNT);
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        assertEquals("Н", main.settingsBadge.getText().toString());
        main.navigateTo("settings");
        AppTestSupport.waitFor(() -> page(main) instanceof SettingsFragment);
        Preference terms = ((SettingsFragment) page(main)).findPreference("terms_settings");
        // While the change is pending, the terms preference's summary shows update_terms2.
        assertEquals(main.getString(R.string.update_terms2), terms.getSummary());
        terms.performClick();
        Intent next = AppTestSupport.nextStarted(main);
        assertEquals(AcceptTermsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so the intent is built into an activity
        // here to drive the screen.
        AcceptTermsActivity accept = Robolectric.buildActivity(AcceptTermsActivity.class, next).setup().get();
        // The main screen's notification permission request is no part of this screen.
        shadowOf(accept).clearNextStartedActivities();
        return accept;
    }

    @Test
    public void updatedTermsAcceptedFromSettingsClearTheBadgeAndReturnToTheAccount() {
        AcceptTermsActivity accept = openAcceptTerms();
        accept.findViewById(R.id.buttonAccept).performClick();
        Intent back = AppTestSupport.nextStarted(accept);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("myaccount", back.getStringExtra("nav"));
        assertTrue(TermsEndpoints.AGREED.containsKey(ACCOUNT));
        // The per-account badge flag is named account + "_badge_terms_settings", and accepting
        // clears it.
        assertFalse(accept.prefs.getBoolean(ACCOUNT + "_badge_terms_settings", false));
    }

    @Test
    public void updatedTermsWithAnOutdatedSessionShowTheServersMessage() {
        AcceptTermsActivity accept = openAcceptTerms();
        // Forgetting the server's sessions makes the stored token stale, so the accept request
        // gets the session error.
        TermsEndpoints.forgetSessions();
        ShadowToast.reset();
        accept.findViewById(R.id.buttonAccept).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Сессия устарела, войдите снова", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accept).getNextStartedActivity());
        // With nothing started and the badge flag still set, the terms can still be accepted later
        // from settings.
        assertTrue(accept.prefs.getBoolean(ACCOUNT + "_badge_terms_settings", false));
    }
}
