/*
 * Checks where the app's intro screen sends each launch, going only by the intent it starts. start
 * builds the activity with a given launch intent and returns the first intent it started. storePin
 * writes a PIN hash and lock flag into the "mysettings" preferences before the intro reads them.
 * With no stored PIN the intro goes to sign-in; with one, the lock flag chooses between the PIN
 * screen and the main screen, and a bonus link picks the bonus page.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Returns null if the intro started nothing.
     */
    static Intent start(Intent launch) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        return Shadows.shadowOf(intro).getNextStartedActivity();
    }

    static void storePin(boolean lock) {
        Context context = RuntimeEnvironment.getApplication();
        // commit, not apply, so the values are written before the intro built next reads them. The
        // hash is DatabaseHelper.md5 of "1234", the PIN the other tests type.
        context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("pin_settings", DatabaseHelper.md5("1234")).putBoolean("auth_settings", lock).commit();
    }

    @Test
    public void freshInstallOpensSignInInMode1OnceAndAgainWhenTheUserComesBack() {
        // No preferences are stored, as on a fresh install.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowActivity shadow = Shadows.shadowOf(intro.get());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", 0));
        // Exactly one start while resumed; a duplicate would show up here.
        assertNull(shadow.getNextStartedActivity());
        // Leaving and coming back to the intro (stop, restart, resume) starts sign-in again, and
        // again only once.
        intro.pause().stop().restart().start().resume();
        assertEquals(AuthActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void storedPinWithLockAsksForThePin() {
        storePin(true);
        // The account extra passes through to the PIN screen; the nav target defaults to
        // "myaccount".
        Intent next = start(new Intent(Intent.ACTION_MAIN).putExtra("account", "100200300"));
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("mode", 0));
        assertEquals("100200300", next.getStringExtra("account"));
        assertEquals("myaccount", next.getStringExtra("nav"));
    }

    @Test
    public void storedPinWithoutLockOpensTheMainScreenAndABonusLinkItsBonusPage() {
        storePin(false);
        // With the lock off, a VIEW intent on a bonus path skips the PIN and asks the main screen
        // for its "bonus" page.
        Intent next = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/bonus/")));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bonus", next.getStringExtra("nav"));
    }
}
