/*
 * Drives the settings screen end to end under Robolectric. Each test signs in with a PIN through
 * PinAndMainTest, opens the main screen and selects settings in the bottom navigation. It then
 * clicks a preference and follows the screens that click starts, checking the values stored in the
 * "mysettings" preferences and where a fresh launcher start leads. Helpers read
 * AppCompatDelegate's static list of activity delegates by reflection, so the theme test can find
 * the main screen after a night mode change recreates it. The After method puts back the default
 * night mode, which is static and would otherwise carry into later tests in the same JVM.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Iterator;

import stubs.server.SettingsEndpoints;
import stubs.server.UpdateEndpoints;

/** Settings: app lock, PIN change, fingerprint, theme, version, terms, log out, debug. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * The signed-in account number: SettingsEndpoints is set up per account, and the terms URL and
     * log out checks compare against it.
     */
    static final String ACCOUNT = "100200300";

    @After
    public void forgetNightMode() throws Exception {
        // Stale activities are dropped before the night mode is reset, because changing the
        // default night mode recreates every activity still in the list.
        forgetEarlierActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * AppCompat keeps every activity it has seen in a static list, and a night mode change
     * recreates them all. Under Robolectric the activities of earlier tests in this JVM are never
     * destroyed and would be recreated with them, so they are dropped from the list first.
     */
    static void forgetEarlierActivities() throws Exception {
        // Entries are removed through the iterator so the list can be changed while it is walked.
        Iterator<?> delegates = activityDelegates().iterator();
        while (delegates.hasNext()) {
            Activity host = hostOf(delegates.next());
            // An entry is dropped when its reference was cleared, its host is not an activity, or
            // its activity belongs to an application object other than the current one.
            if (host == null || host.getApplication() != RuntimeEnvironment.getApplication()) delegates.remove();
        }
    }

    static Iterable<?> activityDelegates() throws Exception {
        // The field is private and static, so get(null) reads it; it is AppCompat's internal name,
        // and a rename there makes this throw NoSuchFieldException.
        Field list = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        list.setAccessible(true);
        return (Iterable<?>) list.get(null);
    }

    static Activity hostOf(Object reference) throws Exception {
        // Each list entry is a WeakReference to a delegate; a collected delegate gives null, which
        // callers treat as no activity.
        Object delegate = ((WeakReference<?>) reference).get();
        if (delegate == null) return null;
        // The field is looked up on the delegate's runtime class, since the list holds it only as
        // Object.
        Field host = delegate.getClass().getDeclaredField("mHost");
        host.setAccessible(true);
        // A host that is not an Activity yields null, the same as a cleared reference.
        return host.get(delegate) instanceof Activity ? (Activity) host.get(delegate) : null;
    }

    /** The main screen as it is now (a night mode change recreates it as a new instance). */
    static MainActivity liveMain() throws Exception {
        // The first undestroyed MainActivity in list order is returned; after recreation the old
        // instance is destroyed, so only the new one qualifies.
        for (Object reference : activityDelegates()) {
            Activity host = hostOf(reference);
            if (host instanceof MainActivity && !host.isDestroyed()) return (MainActivity) host;
        }
        throw new AssertionError("no main screen");
    }

    static SharedPreferences prefs() {
        // The assertions below assume this is the preference file the settings screen writes to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /** Opens the main screen from the intent and goes to settings through the bottom navigation. */
    static SettingsFragment openSettings(Intent main) {
        MainActivity activity = MainShellTest.open(main);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // The navigation change swaps fragments asynchronously, so the fragment is waited for
        // rather than read at once.
        return shownSettings(activity);
    }

    static SettingsFragment shownSettings(MainActivity activity) {
        // Polls until the container holds a SettingsFragment; reading it straight after navigation
        // could return the previous fragment.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        // The main screen's notification permission request is no part of settings.
        shadowOf(activity).clearNextStartedActivities();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static PinActivity pinScreen(Intent intent) {
        // Fails with a clear message when a click started some screen other than the PIN screen.
        assertEquals(PinActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen accepts typed digits.
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    /** The launcher's next screen at a new start of the app. */
    static Intent restartRoute() {
        // A freshly built IntroActivity stands for a cold launch; the screen it starts shows which
        // entry point the stored settings lead to.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = AppTestSupport.nextStarted(intro);
        return next;
    }

    // ---- app lock ----

    @Test
    public void lockGoesOffWithThePinAndOnWithANewPinTwice() {
        // A PIN sign in leaves the lock switch on.
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        SwitchPreferenceCompat lock = settings.findPreference("auth_settings");
        assertTrue(lock.isChecked());
        // Clicking the switch does not flip it; it starts a PIN screen that must confirm the
        // change.
        lock.performClick();
        PinActivity off = pinScreen(AppTestSupport.nextStarted(settings.getActivity()));
        assertEquals(5, (int) off.mode);
        // Typing the current PIN, 1234, confirms turning the lock off.
        PinAndMainTest.typePin(off, "1234");
        Intent back = AppTestSupport.nextStarted(off);
        // The PIN screen returns to the main screen with nav set to settings, so the user lands
        // back on this page.
        assertEquals("settings", back.getStringExtra("nav"));
        assertFalse(prefs().getBoolean("auth_settings", true));
        // With the lock off, a cold start goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), restartRoute().getComponent().getClassName());

        settings = openSettings(back);
        lock = settings.findPreference("auth_settings");
        assertFalse(lock.isChecked());
        // PIN change is disabled while the lock is off.
        assertFalse(settings.findPreference("pin_settings").isEnabled());
        lock.performClick();
        PinActivity on = pinScreen(AppTestSupport.nextStarted(settings.getActivity()));
        assertEquals(6, (int) on.mode);
        PinAndMainTest.typePin(on, "4321");
        // The first entry of the new PIN opens a second PIN screen where it must be repeated.
        PinActivity repeat = pinScreen(AppTestSupport.nextStarted(on));
        PinAndMainTest.typePin(repeat, "4321");
        assertEquals("settings", AppTestSupport.nextStarted(repeat).getStringExtra("nav"));
        assertTrue(prefs().getBoolean("auth_settings", false));

        // With the lock back on, a cold start asks for the PIN again, and the new 4321 lets the
        // user through.
        PinActivity restart = pinScreen(restartRoute());
        assertEquals(2, (int) restart.mode);
        PinAndMainTest.typePin(restart, "4321");
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(restart).getComponent().getClassName());
    }

    @Test
    public void aNewLockPinRepeatedWronglyIsAskedAgain() {
        Intent main = PinAndMainTest.signInWithPin();
        // The lock is switched off directly in storage, with commit so it is written before
        // settings opens, skipping the turn-off flow.
        prefs().edit().putBoolean("auth_settings", false).commit();
        SettingsFragment settings = openSettings(main);
        settings.findPreference("auth_settings").performClick();
        PinActivity on = pinScreen(AppTestSupport.nextStarted(settings.getActivity()));
        PinAndMainTest.typePin(on, "4321");
        PinActivity repeat = pinScreen(AppTestSupport.nextStarted(on));
        // 4322 differs from the 4321 typed first, so the repeat fails.
        PinAndMainTest.typePin(repeat, "4322");
        AlertDialog mismatch = AppTestSupport.shownAlert();
        assertEquals(repeat.getString(R.string.pin_repeat_err), ((TextView) mismatch.findViewById(android.R.id.message)).getText().toString());
        mismatch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the mismatch alert starts over with a fresh PIN screen that holds no first
        // entry.
        PinActivity again = pinScreen(AppTestSupport.nextStarted(repeat));
        assertEquals(6, (int) again.mode);
        assertNull(again.firstPin);
        // The stored hash is still that of the old PIN, so a mismatched repeat saves nothing.
        assertEquals(DatabaseHelper.md5("1234"), prefs().getString("pin_settings", ""));
    }

    /** The server's settings decide whether the lock may be used (DatabaseHelper.checkKey). */
    @Test
    public void lockIsOffWhereTheServerDoesNotAllowIt() {
        // The stub is set before sign in so the settings fetched for the account already forbid
        // the lock.
        SettingsEndpoints.allowAppLock(ACCOUNT, false);
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("auth_settings")).isChecked());
        assertFalse(settings.findPreference("pin_settings").isEnabled());
        assertFalse(settings.findPreference("fingerprint_settings").isEnabled());
        // Without the lock, a cold start skips the PIN screen.
        assertEquals(MainActivity.class.getName(), restartRoute().getComponent().getClassName());
    }

    // ---- change PIN ----

    @Test
    public void pinChangesAfterTheOldOne() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        settings.findPreference("pin_settings").performClick();
        PinActivity old = pinScreen(AppTestSupport.nextStarted(settings.getActivity()));
        // Changing the PIN first asks for the old one on its own PIN screen mode.
        assertEquals(3, (int) old.mode);
        PinAndMainTest.typePin(old, "1234");
        PinActivity fresh = pinScreen(AppTestSupport.nextStarted(old));
        assertEquals(4, (int) fresh.mode);
        // Only after the old PIN matches does a screen for the new PIN start, followed by a repeat
        // screen.
        PinAndMainTest.typePin(fresh, "5678");
        PinActivity repeat = pinScreen(AppTestSupport.nextStarted(fresh));
        PinAndMainTest.typePin(repeat, "5678");
        assertEquals("settings", AppTestSupport.nextStarted(repeat).getStringExtra("nav"));

        PinActivity restart = pinScreen(restartRoute());
        // After the change, the old PIN 1234 is refused with the error toast and the screen stays
        // open for another try.
        PinAndMainTest.typePin(restart, "1234");
        assertEquals(restart.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
        PinAndMainTest.typePin(restart, "5678");
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(restart).getComponent().getClassName());
    }

    @Test
    public void aWrongOldPinIsRefused() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        settings.findPreference("pin_settings").performClick();
        PinActivity old = pinScreen(AppTestSupport.nextStarted(settings.getActivity()));
        PinAndMainTest.typePin(old, "4321");
        assertEquals(old.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
        // A wrong old PIN starts nothing, and the entered digit count goes back to zero so the
        // user types again from the start.
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals(0, old.enteredCount);
    }

    // ---- fingerprint ----

    @Test
    public void fingerprintTurnsOnOnceConfirmedAndThenOpensTheApp() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        SwitchPreferenceCompat finger = settings.findPreference("fingerprint_settings");
        assertTrue(finger.isVisible());
        assertFalse(finger.isChecked());
        finger.performClick();
        // The switch stays off until the biometric prompt succeeds.
        assertFalse(finger.isChecked());
        AppTestSupport.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success callback reaches the switch asynchronously, so the check waits for it.
        AppTestSupport.waitFor(finger::isChecked);
        assertTrue(prefs().getBoolean("fingerprint_settings", false));

        // Clearing the finished session makes the next wait see only the PIN screen's own prompt.
        ShadowBiometricPrompt.reset();
        PinActivity restart = pinScreen(restartRoute());
        assertEquals(View.VISIBLE, restart.findViewById(R.id.buttonBiometric).getVisibility());
        // Advances the main looper clock by 200 ms so tasks posted with a delay in that span run
        // before the prompt is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppTestSupport.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(restart).getComponent().getClassName());
    }

    @Test
    public void aCancelledFingerprintLeavesItOff() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        SwitchPreferenceCompat finger = settings.findPreference("fingerprint_settings");
        finger.performClick();
        AppTestSupport.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.cancelCurrentSession();
        // Lets the cancel callback run before the switch and stored flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finger.isChecked());
        assertFalse(prefs().getBoolean("fingerprint_settings", true));
    }

    // ---- theme ----

    static void chooseTheme(SettingsFragment settings, int item) {
        settings.findPreference("theme_settings").performClick();
        AlertDialog dialog = AppTestSupport.shownAlert();
        // The theme dialog must offer exactly three choices; the item index picks one by position.
        assertEquals(3, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, item, item);
        // Idling lets the recreation caused by a night mode change complete before callers look at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeGoesDarkAndBackToTheSystems() throws Exception {
        // Clearing first means liveMain finds only this test's main screen, and the recreation
        // touches no leftover activities.
        forgetEarlierActivities();
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        assertEquals(settings.getString(R.string.system_default), settings.findPreference("theme_settings").getSummary());
        // Item 1 sets MODE_NIGHT_YES, and the same int is stored under theme_settings.
        chooseTheme(settings, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs().getInt("theme_settings", 0));
        // The main screen comes back dark, still on settings.
        MainActivity main = liveMain();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(DatabaseHelper.isDarkTheme(main));
        // The earlier fragment belonged to the destroyed activity, so settings is fetched again
        // from the recreated screen.
        settings = shownSettings(main);
        assertEquals(settings.getString(R.string.dark), settings.findPreference("theme_settings").getSummary());

        // Item 2 sets MODE_NIGHT_FOLLOW_SYSTEM, and the summary returns to the system default
        // text.
        chooseTheme(settings, 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, prefs().getInt("theme_settings", 0));
        assertEquals(settings.getString(R.string.system_default), shownSettings(liveMain()).findPreference("theme_settings").getSummary());
        // The app's next start applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Running the application's onCreate again replays start-up, which must read the stored
        // choice and override the MODE_NIGHT_NO set just before.
        main.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    // ---- version ----

    @Test
    public void versionLineOpensTheStoreOnlyWhenANewVersionIsAnnounced() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        Preference version = settings.findPreference("version_settings");
        assertEquals("2.34", version.getSummary());
        version.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While no newer version is announced, clicking the version line starts nothing.
        assertNull(shadowOf(settings.getActivity()).getNextStartedActivity());

        // A newer version goes to the store: the next sync announces it.
        UpdateEndpoints.release(240);
        MainActivity main = PaymentTest.refreshed((MainActivity) settings.getActivity());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        settings = shownSettings(main);
        // An announced version also shows the badge on the settings tab.
        assertEquals(View.VISIBLE, main.settingsBadge.getVisibility());
        version = settings.findPreference("version_settings");
        // The summary gains a second line telling the user a new version is available, and the
        // line gets an icon.
        assertEquals("2.34\n" + settings.getString(R.string.new_version_available), version.getSummary());
        assertNotNull(version.getIcon());
        version.performClick();
        Intent store = AppTestSupport.nextStarted(settings.getActivity());
        // The click now starts a view intent for the store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No Play services here: the AppGallery page.
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://appgallery.cloud.huawei.com/"));
    }

    // ---- terms ----

    @Test
    public void termsOpenInTheBrowserForTheAccount() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        Preference terms = settings.findPreference("terms_settings");
        // The terms line has an empty summary.
        assertEquals("", terms.getSummary());
        terms.performClick();
        Intent page = AppTestSupport.nextStarted(settings.getActivity());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("com.android.chrome", page.getPackage());
        // The URL is the server string, the terms path and the account parameter, followed by
        // further parameters after the ampersand.
        assertTrue(page.getDataString(), page.getDataString().startsWith(settings.getString(R.string.server) + "lk/terms/?account=" + ACCOUNT + "&"));
    }

    // ---- settings badge on the bottom navigation ----

    @Test
    public void upgradeFromAnOldVersionBadgesTheThemeUntilSettingsIsOpened() throws Exception {
        forgetEarlierActivities();
        PinAndMainTest.signInWithPin();
        // An older stored version code makes the next launch treat the start as an upgrade.
        prefs().edit().putInt("version_code", 50).commit();
        PinActivity pin = pinScreen(restartRoute());
        // The launch alone, before any PIN is typed, sets the theme badge flag.
        assertTrue(prefs().getBoolean("badge_theme_settings", false));
        PinAndMainTest.typePin(pin, "1234");
        MainActivity main = MainShellTest.open(AppTestSupport.nextStarted(pin));
        assertEquals(View.VISIBLE, main.settingsBadge.getVisibility());
        // The badge shows this exact letter.
        assertEquals("Н", main.settingsBadge.getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        SettingsFragment settings = shownSettings(main);
        assertNotNull(settings.findPreference("theme_settings").getIcon());
        // Opening settings hides the badge asynchronously, so the test waits for it.
        AppTestSupport.waitFor(() -> main.settingsBadge.getVisibility() == View.GONE);
        // The flag is removed outright, not just set to false.
        assertFalse(prefs().contains("badge_theme_settings"));
    }

    // ---- log out ----

    @Test
    public void logOutAsksThenClearsTheDataAndOpensSignIn() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        MainActivity main = (MainActivity) settings.getActivity();
        settings.findPreference("exit_settings").performClick();
        AlertDialog ask = AppTestSupport.shownAlert();
        // Declining keeps the user signed in: nothing starts and the account is still in the
        // database.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(ACCOUNT, DatabaseHelper.getFirstAccountNo(main.database));

        // Clearing recorded dialogs makes the next lookup find only the dialog opened by the
        // second click.
        ShadowDialog.reset();
        settings.findPreference("exit_settings").performClick();
        AppTestSupport.shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.nextStarted(main);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Confirming opens the sign-in screen with mode 1 and clears the stored account.
        assertEquals(1, next.getIntExtra("mode", 0));
        assertNull(DatabaseHelper.getFirstAccountNo(main.database));
    }

    // ---- hidden debug mode ----

    @Test
    public void hiddenDebugToggleSwitchesDebugModeAndLeavesTheLockAlone() {
        SettingsFragment settings = openSettings(PinAndMainTest.signInWithPin());
        MainActivity main = (MainActivity) settings.getActivity();
        SwitchPreferenceCompat debug = settings.findPreference("debug_settings");
        // The debug switch is hidden, yet performClick still toggles it.
        assertFalse(debug.isVisible());
        debug.performClick();
        // The flag is checked after moving to another section of the main screen.
        main.navigateTo("company");
        assertTrue(main.debugMode);

        main.navigateTo("settings");
        settings = shownSettings(main);
        debug = settings.findPreference("debug_settings");
        // Reopening settings shows the switch as on, so the state persists across navigation.
        assertTrue(debug.isChecked());
        debug.performClick();
        main.navigateTo("company");
        assertFalse(main.debugMode);
        // Toggling debug mode leaves the lock setting on, so a cold start still goes to the PIN
        // screen.
        assertTrue(prefs().getBoolean("auth_settings", false));
        assertEquals(PinActivity.class.getName(), restartRoute().getComponent().getClassName());
    }
}
