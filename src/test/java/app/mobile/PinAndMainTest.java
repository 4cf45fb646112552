/*
 * Drives sign-in all the way to the main screen and checks the account page that results.
 * signInWithPin chains four steps: the sign-in helper, a PIN screen, its confirmation screen and
 * the fingerprint prompt. Each step builds the activity that the previous one started. Other test
 * classes reuse both signInWithPin and typePin. The test waits for the account fragment, collects
 * its texts and looks in them for the server's balance, address and tariff.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinAndMainTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Indexed by digit value, so KEYS[3] is the id of the "3" key.
     */
    static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    static void typePin(PinActivity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, and a non-digit character would
            // index outside the array.
            View key = pin.findViewById(KEYS[c - '0']);
            // Only an ACTION_DOWN at (0, 0) is dispatched, with no ACTION_UP after it, so the keys
            // register on touch-down rather than on a click.
            key.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    /** Signs in with the seeded account, sets the PIN 1234 and returns the intent of the main screen. */
    static Intent signInWithPin() {
        Intent pinIntent = AppTestSupport.nextStarted(SignInTest.signIn("100200300", "secret1"));
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, pinIntent).setup().get();
        typePin(pin, "1234");
        // The first entry starts a second PinActivity, and typing the same 1234 there confirms the
        // PIN.
        PinActivity confirm = Robolectric.buildActivity(PinActivity.class, AppTestSupport.nextStarted(pin)).setup().get();
        typePin(confirm, "1234");
        // The host has a fingerprint sensor: the app offers it, the user declines.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the fingerprint offer is what makes the confirmation screen start the next
        // screen.
        return AppTestSupport.nextStarted(confirm);
    }

    @Test
    public void newPinTwiceOpensTheAccountPageWithTheServersData() {
        Intent main = signInWithPin();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The account page is added under the tag "myaccount" after setup returns, so the test
        // waits before reading its view.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("myaccount") != null);
        View page = activity.getSupportFragmentManager().findFragmentByTag("myaccount").getView();
        StringBuilder texts = new StringBuilder();
        AppStart.collect(page, texts);
        // The collected texts are the failure message, so a miss shows everything the page did
        // display.
        assertTrue(texts.toString(), texts.toString().contains("520,40 ₽"));
        assertTrue(texts.toString(), texts.toString().contains("ул. Ленина, д. 1, кв. 5"));
        assertTrue(texts.toString(), texts.toString().contains("Одноставочный"));
    }
}
