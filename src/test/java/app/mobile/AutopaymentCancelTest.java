/*
 * Tests cancelling a card autopayment from the account page against the stub server. askToCancel
 * sets an autopayment on the server, signs in, opens the autopayment dialog, presses its remove
 * button and leaves the confirmation alert in the static confirm field. Each test then answers
 * that alert and checks the server, the page and the local recurrent table. Server data for the
 * account is cleared after every test.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountExtrasEndpoints;

/** Cancelling the card autopayment from the account page (payhub settings/ then delete_autopayment/). */
@RunWith(RobolectricTestRunner.class)
public class AutopaymentCancelTest {
    /**
     * Set by each askToCancel call and read by the test right after it; it is static because
     * askToCancel is static.
     */
    static AlertDialog confirm;

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @After
    public void clearServerData() {
        // Removes the account's autopayment from the stub server after every test so it cannot
        // carry over into the next one.
        AccountExtrasEndpoints.clear("100200300");
    }

    /** Opens the account page with an autopayment, its dialog, and presses "cancel autopayment". */
    static MyAccountFragment askToCancel() {
        // The page shows only the last four digits of the masked card, which gives "•• 3456".
        AccountExtrasEndpoints.setAutopayment("100200300", "220012******3456", 1500, "2027-02-09");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        MyAccountFragment page = (MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount");
        View recurrent = page.getView().findViewById(R.id.layoutRecurrent);
        assertEquals(View.VISIBLE, recurrent.getVisibility());
        assertEquals("•• 3456", page.cardNumberView.getText().toString());
        recurrent.performClick();
        assertTrue(page.dialog.isShowing());
        // Plain, no-break and narrow no-break spaces are all turned into plain spaces, because the
        // amount's grouping separator depends on formatting: 1500 must read "1 500 ₽" whichever
        // space is used.
        assertEquals("1 500 ₽", page.recurrentEdit3.getText().toString().replaceAll("[\\s\\u00A0\\u202F]", " "));
        // Clears the list of shown dialogs, so the search below can only find an alert shown after
        // the remove button is pressed.
        ShadowDialog.reset();
        page.dialog.findViewById(R.id.buttonRemoveRecurrent).performClick();
        AlertDialog[] shown = new AlertDialog[1];
        AppTestSupport.waitFor(() -> {
            // When more than one alert is in the list, the loop keeps the last one.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        confirm = shown[0];
        assertEquals("Отключить автоплатёж по лицевому счёту 100200300?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        return page;
    }

    @Test
    public void confirmedCancelEndsTheAutopaymentOnTheServerAndOnThePage() {
        MyAccountFragment page = askToCancel();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel request runs in the background, so the test waits on the looper until its
        // toast appears.
        AppTestSupport.waitFor(() -> "Изменения сохранены".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountExtrasEndpoints.hasAutopayment("100200300"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.layoutRecurrent).getVisibility());
        // The cancellation empties the local recurrent table too, not just the server and the
        // page.
        assertEquals(0, DatabaseHelper.count(page.db, "select count(*) from recurrent", null));
    }

    @Test
    public void answeringNoKeepsTheAutopayment() {
        MyAccountFragment page = askToCancel();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no brings back the autopayment dialog, and the test waits for it to show
        // again.
        AppTestSupport.waitFor(() -> page.dialog.isShowing());
        assertTrue(AccountExtrasEndpoints.hasAutopayment("100200300"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layoutRecurrent).getVisibility());
    }

    @Test
    public void serverRefusalIsShownAndThePageKeepsTheAutopayment() {
        MyAccountFragment page = askToCancel();
        // Meanwhile the autopayment ended on the server (say, from another device).
        AccountExtrasEndpoints.clear("100200300");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "Автоплатёж по лицевому счёту не подключён".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layoutRecurrent).getVisibility());
        // After the server's refusal the local row stays, so the count is still 1.
        assertEquals(1, DatabaseHelper.count(page.db, "select count(*) from recurrent", null));
    }

    @Test
    public void withoutAValidSessionPayhubRefusesTheTokenAndNothingIsCancelled() {
        MyAccountFragment page = askToCancel();
        // commit() writes synchronously, so the account's stored session string already carries
        // the changed key when the confirm button is pressed.
        page.prefs.edit().putString("100200300", "login=100200300&password=x&key=revoked").commit();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "Не удалось выполнить запрос".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountExtrasEndpoints.hasAutopayment("100200300"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layoutRecurrent).getVisibility());
    }
}
