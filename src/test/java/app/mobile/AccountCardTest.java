/*
 * Robolectric tests of the account card against a stub server. Each test signs in, opens the card
 * from the account page's pencil, then drives its list rows to do one of these: rename the
 * account, change the phone or e-mail with a sent code, open password reset, remove the account
 * from the device or delete it on the server. openCard builds the card from the intent the main
 * screen started, row finds a list entry by its caption, tap clicks it, and next and edit turn
 * each started intent into the following activity. The assertions check the screen text and also
 * what was stored in preferences, the local database and the stub endpoints.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.AccountCardEndpoints;
import stubs.server.GateEndpoints;
import stubs.server.StubServer;

/** The account card and changing the name, phone or e-mail on it. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardTest {
    /**
     * The account the stub server signs in with. It is also the preferences key and the key for
     * looking up sent codes and removals in the stub.
     */
    static final String ACCOUNT = "100200300";

    /**
     * Sets up the app and its stub server for each test. The expired-session test replaces the
     * server field with a freshly started one.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Signs in and taps the pencil on the account page: the account card. */
    static EditAccountActivity openCard() {
        MainActivity main = GatePagesTest.signInAndOpen();
        GatePagesTest.waitForPage(main, MyAccountFragment.class);
        GatePagesTest.page(main).getView().findViewById(R.id.imageViewEdit).performClick();
        // next skips starts that have no component, so this is the first explicit screen started
        // after the click.
        Intent card = next(main);
        // setup drives the activity through create, start and resume, so its list is filled before
        // rows are read.
        return Robolectric.buildActivity(EditAccountActivity.class, card).setup().get();
    }

    /** The card's row with this caption: {position in the list, the value it shows}. */
    static Object[] row(EditAccountActivity card, int caption) {
        ListView list = card.findViewById(R.id.listView);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Each row is a map whose text1 is the caption and text2 the value. The caption
            // resource is compared as its resolved string, not as the id.
            if (item instanceof Map && card.getString(caption).equals(((Map<?, ?>) item).get("text1"))) {
                return new Object[] {i, ((Map<?, ?>) item).get("text2")};
            }
        }
        // The message names the missing caption's text, which shows which row the card lacked.
        throw new AssertionError("no row " + card.getString(caption));
    }

    static void tap(EditAccountActivity card, int caption) {
        ListView list = card.findViewById(R.id.listView);
        // Passes a null view and id 0, so the click reaches the list's listener by position alone.
        list.performItemClick(null, (Integer) row(card, caption)[0], 0);
    }

    /** The next screen of the app started (the main screen's notification permission request left out). */
    static Intent next(android.app.Activity activity) {
        Intent intent;
        do {
            // Starts with no component, such as the notification permission request, are passed
            // over. The loop needs an explicit start to follow, because a null intent would fail
            // on getComponent.
            intent = AppTestSupport.nextStarted(activity);
        } while (intent.getComponent() == null);
        return intent;
    }

    /** Taps the row and opens the edit screen it starts. */
    static EditActivity edit(EditAccountActivity card, int caption) {
        tap(card, caption);
        return Robolectric.buildActivity(EditActivity.class, next(card)).setup().get();
    }

    static AlertDialog answerYes(EditAccountActivity card, int caption, String question) {
        // Clearing first makes getLatestDialog return the dialog this tap shows, not one left from
        // earlier.
        ShadowDialog.reset();
        tap(card, caption);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the action the question asked about.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    static String saved(String account) {
        // Reads the mysettings preferences the app keeps per account. null means nothing is stored
        // for that account.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(account, null);
    }

    @Test
    public void renameShowsTheNewNameOnTheCardAndABlankNameBringsBackTheAddress() {
        EditAccountActivity card = openCard();
        assertEquals("ул. Ленина, д. 1, кв. 5", row(card, R.string.account_name)[1]);
        EditActivity edit = edit(card, R.string.account_name);
        ((EditText) edit.findViewById(R.id.editText1)).setText("  Дача   у реки ");
        // Saving starts a fresh card. The name was trimmed and its inner run of spaces collapsed
        // to one, so the padded input shows as the plain three-word name.
        edit.button1.performClick();
        EditAccountActivity renamed = Robolectric.buildActivity(EditAccountActivity.class, next(edit)).setup().get();
        assertEquals("Дача у реки", row(renamed, R.string.account_name)[1]);

        EditActivity again = edit(renamed, R.string.account_name);
        ((EditText) again.findViewById(R.id.editText1)).setText("   ");
        // An all-blank name clears the custom name, and the card falls back to showing the
        // address.
        again.button1.performClick();
        EditAccountActivity back = Robolectric.buildActivity(EditAccountActivity.class, next(again)).setup().get();
        assertEquals("ул. Ленина, д. 1, кв. 5", row(back, R.string.account_name)[1]);
    }

    @Test
    public void newPhoneIsStoredOnceTheCodeSentToItIsEntered() {
        EditAccountActivity card = openCard();
        assertEquals("+7 (900) 123-45-67", row(card, R.string.phone)[1]);
        EditActivity edit = edit(card, R.string.phone);
        ((EditText) edit.findViewById(R.id.editText1)).setText("9161112233");
        // Ten digits without the country code are enough to enable sending.
        assertTrue(edit.button1.isEnabled());
        edit.button1.performClick();
        // A phone change first shows the terms; the unchecked box keeps button3 disabled until it
        // is ticked.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.userTermsLayout).getVisibility());
        TermsAndAuthGateTest.opensTheTerms(edit, edit.findViewById(R.id.buttonUserTerms));
        assertFalse(edit.button3.isEnabled());
        ((CheckBox) edit.findViewById(R.id.checkBoxTerms)).setChecked(true);
        edit.button3.performClick();
        AppTestSupport.waitFor(() -> edit.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) edit.findViewById(R.id.confirmTextView)).getText().toString().startsWith(edit.getString(R.string.confirm_code_sent)));

        ((EditText) edit.findViewById(R.id.editText2)).setText(GateEndpoints.lastCode(ACCOUNT));
        // Reset so the latest dialog is the result of this confirmation and not an earlier one.
        ShadowDialog.reset();
        edit.button2.performClick();
        AlertDialog done = GatePagesTest.waitForAlert();
        assertEquals(edit.getString(R.string.edit_succes), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Stored as digits with the country code, so 9161112233 becomes 79161112233, while the
        // card shows it formatted.
        assertEquals("79161112233", edit.dbHelper.getAccountInfo(edit.db, ACCOUNT).phone);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditAccountActivity after = Robolectric.buildActivity(EditAccountActivity.class, next(edit)).setup().get();
        assertEquals("+7 (916) 111-22-33", row(after, R.string.phone)[1]);
    }

    @Test
    public void emailScreenRefusesAMalformedAddressAndAWrongCode() {
        EditAccountActivity card = openCard();
        EditActivity edit = edit(card, R.string.email);
        EditText address = edit.findViewById(R.id.editText1);
        address.setText("anna@");
        // A partial address keeps the send button disabled; a complete one sends a code.
        assertFalse(edit.button1.isEnabled());
        address.setText("anna@mail.example");
        edit.button1.performClick();
        AppTestSupport.waitFor(() -> edit.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);

        // The wrong code is chosen to always differ from the right one: 1111 when the sent code is
        // 0000, otherwise 0000.
        String right = GateEndpoints.lastCode(ACCOUNT);
        ((EditText) edit.findViewById(R.id.editText2)).setText(right.equals("0000") ? "1111" : "0000");
        edit.button2.performClick();
        AppTestSupport.waitFor(() -> "Неверный код подтверждения".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the stored e-mail unchanged; only the right code below replaces
        // it.
        assertEquals("user00@mail.example", edit.dbHelper.getAccountInfo(edit.db, ACCOUNT).email);

        ((EditText) edit.findViewById(R.id.editText2)).setText(right);
        edit.button2.performClick();
        GatePagesTest.waitForAlert();
        assertEquals("anna@mail.example", edit.dbHelper.getAccountInfo(edit.db, ACCOUNT).email);
    }

    @Test
    public void resetPasswordOpensTheResetScreenForThisAccount() {
        EditAccountActivity card = openCard();
        tap(card, R.string.reset_pass);
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, next(card)).setup().get();
        assertEquals(2, (int) reset.mode);
        // The reset screen is filled with this card's account, so the user need not type it.
        assertEquals(ACCOUNT, reset.inputAccount.getText().toString());
    }

    @Test
    public void removeFromThisDeviceForgetsTheOnlyAccountAndReturnsToSignIn() {
        EditAccountActivity card = openCard();
        // The question is the string resource with the account number filled in, so the assertion
        // also checks which account is being removed.
        answerYes(card, R.string.remove_account, card.getString(R.string.remove_account_device_question, ACCOUNT));
        Intent next = next(card);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", 0));
        // The stub records each removal as an array whose first element is the account.
        assertEquals(ACCOUNT, AccountCardEndpoints.REMOVED.get(0)[0]);
        // Removing from the device clears both the saved preference and the local database entry.
        assertEquals(null, saved(ACCOUNT));
        assertFalse(card.dbHelper.accountExists(card.db, ACCOUNT));
    }

    @Test
    public void deleteAccountRemovesItFromTheServerSoItNoLongerSignsIn() {
        EditAccountActivity card = openCard();
        answerYes(card, R.string.delete_account, card.getString(R.string.remove_account_question, ACCOUNT));
        Intent next = next(card);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // DELETED in the stub lists the accounts deleted on the server.
        assertEquals(ACCOUNT, AccountCardEndpoints.DELETED.get(0));
        assertEquals(null, saved(ACCOUNT));

        // Signing in again with the old password is refused, which shows the server no longer
        // knows the account.
        SignInTest.signIn(ACCOUNT, "secret1");
        AppTestSupport.waitFor(() -> "Неверный номер лицевого счёта или пароль".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteWithAnExpiredSessionShowsTheServersMessageAndKeepsTheAccount() throws Exception {
        EditAccountActivity card = openCard();
        // The server restarts: the session the app holds is no longer known.
        support.server.stop();
        // A fresh stub on the same port has no record of the app's session, so the delete request
        // below is refused.
        support.server = StubServer.startAll(StubServer.DEFAULT_PORT);
        answerYes(card, R.string.delete_account, card.getString(R.string.remove_account_question, ACCOUNT));
        AppTestSupport.waitFor(() -> "Сессия устарела, войдите снова".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete changes nothing: no server deletion, and the preference and database
        // entry both stay.
        assertTrue(AccountCardEndpoints.DELETED.isEmpty());
        assertTrue(saved(ACCOUNT) != null);
        assertTrue(card.dbHelper.accountExists(card.db, ACCOUNT));
    }
}
