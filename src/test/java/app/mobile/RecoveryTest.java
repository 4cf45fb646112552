/*
 * Exercises the helper screens reached from the sign-in screen against the stub recovery server.
 * openFromSignIn builds AuthActivity in mode 1, fills the login field, presses one helper button
 * and builds the activity that button started. alert and toast wait for a task's dialog or toast,
 * and RecoveryEndpoints.lastSent reads what the stub sent for an account: method, recipient and
 * secret. The reset test ends by signing in with the old password and then the new one.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.RecoveryEndpoints;

/** The sign-in screen's helpers: recover the login, find an account, reset the password, new contract. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Opens the sign-in screen (mode 1), types the login, presses a helper button and opens what it starts. */
    static <T extends Activity> T openFromSignIn(int button, String login, Class<T> screen) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        // The typed login travels on to some helpers: the reset screen opened with an account
        // shows it in its field.
        auth.loginField.setText(login);
        auth.findViewById(button).performClick();
        Intent next = AppTestSupport.nextStarted(auth);
        // Checking the component first makes a wrong target fail here, not later when the screen
        // is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The alert dialog a task shows (not its loading dialog), waiting for it. */
    static AlertDialog alert() {
        return AppTestSupport.shownAlert();
    }

    static String toast() {
        // The answer arrives from a background call, so the helper waits until some toast exists
        // before reading its text.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used for dialogs, whose views live in the dialog's window rather than in the activity.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Recover the login

    @Test
    public void recoverLoginShowsTheLoginAndCopiesIt() {
        ProblemActivity problem = openFromSignIn(R.id.buttonProblem, "", ProblemActivity.class);
        ((EditText) problem.findViewById(R.id.editText1)).setText("100200301");
        // Sending looks the account up on the stub server, and the login row appears only when the
        // lookup succeeds.
        problem.sendButton.performClick();
        AppTestSupport.waitFor(() -> problem.loginView.getVisibility() == View.VISIBLE);
        assertEquals("Ваш логин: 100200301", problem.loginView.getText().toString());

        // Tapping the login row copies only the number, without the "Ваш логин: " prefix.
        problem.loginView.performClick();
        ClipboardManager clipboard = (ClipboardManager) problem.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100200301", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void recoverLoginKeepsSendingOffForABlankAccount() {
        ProblemActivity problem = openFromSignIn(R.id.buttonProblem, "", ProblemActivity.class);
        ((EditText) problem.findViewById(R.id.editText1)).setText("   ");
        // Text made only of spaces counts as blank, so the send button stays disabled.
        assertFalse(problem.sendButton.isEnabled());
    }

    @Test
    public void recoverLoginOfAnUnknownAccountShowsTheServersMessage() {
        ProblemActivity problem = openFromSignIn(R.id.buttonProblem, "", ProblemActivity.class);
        ((EditText) problem.findViewById(R.id.editText1)).setText("999");
        problem.sendButton.performClick();
        // The server's not-found text is shown as a toast, and the login row stays hidden.
        assertEquals("Лицевой счёт не найден", toast());
        assertEquals(View.GONE, problem.loginView.getVisibility());
    }

    // Find an account by region and phone

    @Test
    public void findAccountByPhoneSendsTheAccountsAndReturnsToSignIn() {
        FindAccountActivity find = openFromSignIn(R.id.buttonFindAccount, "", FindAccountActivity.class);
        ((EditText) find.findViewById(R.id.editText2)).setText("9001234567");
        find.findViewById(R.id.button).performClick();

        AlertDialog dialog = alert();
        // This dialog uses its own layout, so its texts are read by id from the window's root
        // view.
        assertEquals("Запрос выполнен", text(dialog.getWindow().getDecorView().getRootView(), R.id.textView1));
        assertTrue(text(dialog.getWindow().getDecorView().getRootView(), R.id.textView2).contains("100200300, 100200301"));
        // The stub records a message sent to the typed number with 7 in front of it.
        assertEquals("79001234567", RecoveryEndpoints.lastSent("100200300").to);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.nextStarted(find);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Going back passes mode 1 to the sign-in screen.
        assertEquals(1, next.getIntExtra("mode", 0));
    }

    @Test
    public void findAccountWithAnIncompletePhoneAsksForTheWholeNumber() {
        FindAccountActivity find = openFromSignIn(R.id.buttonFindAccount, "", FindAccountActivity.class);
        ((EditText) find.findViewById(R.id.editText2)).setText("900123");
        find.findViewById(R.id.button).performClick();
        // Six digits are not a whole number, so the screen stops before any request and lastSent
        // stays null.
        assertEquals("Введите номер телефона полностью", toast());
        assertNull(RecoveryEndpoints.lastSent("100200300"));
    }

    @Test
    public void findAccountInAnotherRegionIsRejected() {
        FindAccountActivity find = openFromSignIn(R.id.buttonFindAccount, "", FindAccountActivity.class);
        ((Spinner) find.findViewById(R.id.spinnerRegion)).setSelection(1);
        ((EditText) find.findViewById(R.id.editText2)).setText("9001234567");
        find.findViewById(R.id.button).performClick();

        View dialog = alert().getWindow().getDecorView().getRootView();
        assertEquals("Запрос отклонён", text(dialog, R.id.textView1));
        assertTrue(text(dialog, R.id.textView2).contains("не найдены"));
    }

    // Reset the password

    @Test
    public void resetByEmailChecksTheSentCodeAndTheNewPasswordSignsIn() {
        ResetPassActivity reset = openFromSignIn(R.id.buttonForgot, "100200300", ResetPassActivity.class);
        // bt1 asks the server for a confirmation code, which goes to the account's email address
        // when no other method is chosen.
        reset.bt1.performClick();
        AppTestSupport.waitFor(() -> reset.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        assertEquals("Код подтверждения отправлен.\nВведите код подтверждения", text(reset, R.id.confirmTextView));
        RecoveryEndpoints.Sent code = RecoveryEndpoints.lastSent("100200300");
        // The code went to the email stored for account 100200300.
        assertEquals("user00@mail.example", code.to);

        ((EditText) reset.findViewById(R.id.editText4)).setText(code.secret);
        reset.bt2.performClick();
        AlertDialog dialog = alert();
        // A plain AlertDialog, so its text is read from android.R.id.message.
        assertEquals("Новый пароль отправлен", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.nextStarted(reset);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // inputAccount carries the account back, so the sign-in field comes prefilled.
        assertEquals("100200300", next.getStringExtra("inputAccount"));

        // After the reset, the last secret the stub sent for the account is the new password.
        String password = RecoveryEndpoints.lastSent("100200300").secret;
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        assertEquals("100200300", auth.loginField.getText().toString());
        SignInTest.enter(auth, "100200300", "secret1");
        // The old password is refused and the new one leads on to the PIN screen, so the reset
        // replaced it.
        assertEquals("Неверный номер лицевого счёта или пароль", toast());
        SignInTest.enter(auth, "100200300", password);
        assertEquals(PinActivity.class.getName(), AppTestSupport.nextStarted(auth).getComponent().getClassName());
    }

    @Test
    public void resetWithAWrongCodeIsRefused() {
        ResetPassActivity reset = openFromSignIn(R.id.buttonForgot, "100200300", ResetPassActivity.class);
        reset.bt1.performClick();
        AppTestSupport.waitFor(() -> reset.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        String sent = RecoveryEndpoints.lastSent("100200300").secret;
        ((EditText) reset.findViewById(R.id.editText4)).setText(sent.equals("0000") ? "1111" : "0000");
        reset.bt2.performClick();
        assertEquals("Неверный код подтверждения", toast());
    }

    @Test
    public void resetKeepsNextOffWithoutAnAccount() {
        ResetPassActivity reset = openFromSignIn(R.id.buttonForgot, "", ResetPassActivity.class);
        // bt1 stays disabled while the account field is empty and becomes enabled as soon as text
        // is set.
        assertFalse(reset.bt1.isEnabled());
        reset.inputAccount.setText("100200300");
        assertTrue(reset.bt1.isEnabled());
    }

    @Test
    public void resetByEmailAddressOffersTheLoginAndSendsTheCodeBySms() {
        ResetPassActivity reset = openFromSignIn(R.id.buttonForgot, "", ResetPassActivity.class);
        // An email address in place of an account number: the server answers with the login that
        // owns it.
        reset.inputAccount.setText("user01@mail.example");
        // radioPhone chooses SMS delivery of the code instead of email.
        reset.rg.check(R.id.radioPhone);
        reset.bt1.performClick();

        AlertDialog dialog = alert();
        // The dialog names login 100200301. Confirming it fills that login into the account field
        // and sends the code.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Ваш логин для входа: 100200301"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> reset.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        assertEquals("100200301", reset.inputAccount.getText().toString());
        RecoveryEndpoints.Sent code = RecoveryEndpoints.lastSent("100200301");
        // The code went by phone to the number of account 100200301.
        assertEquals("phone", code.method);
        assertEquals("79001234567", code.to);
    }

    @Test
    public void resetInAnotherRegionIsRefused() {
        ResetPassActivity reset = openFromSignIn(R.id.buttonForgot, "100200300", ResetPassActivity.class);
        // Region index 2 is not the account's region, so a toast refuses the reset and nothing is
        // sent.
        reset.regionSpinner.setSelection(2);
        reset.bt1.performClick();
        assertEquals("Лицевой счёт не найден в выбранном регионе", toast());
        assertNull(RecoveryEndpoints.lastSent("100200300"));
    }

    // The new-contract link

    @Test
    public void newContractOpensTheServicePageInABrowser() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        // The toggle expands newLayout, which holds the new-contract button.
        auth.findViewById(R.id.buttonNewToggle).performClick();
        assertEquals(View.VISIBLE, auth.newLayout.getVisibility());
        auth.findViewById(R.id.buttonNewAccount).performClick();

        Intent browser = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        // The address opened is the new_contract_service string resource.
        assertEquals(auth.getString(R.string.new_contract_service), page.toString());
        // The address is fetched over HTTP, and the test fails unless the page contains the form's
        // heading.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Заявка на заключение договора"));
        }
    }
}
