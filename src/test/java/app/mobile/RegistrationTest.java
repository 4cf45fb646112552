/*
 * Drives registration end to end under Robolectric. open() starts on the sign-in screen and hands
 * the intent that screen starts to a real RegistrationActivity. firstPage() fills the first page,
 * pick() walks the address pickers level by level, and acceptTerms() sends the request that leads
 * to the code page. Each test then checks visible layouts, toasts, and the requests and SMS texts
 * recorded by RegistrationEndpoints, whose answers the tests expect to depend on the account
 * typed. Calls must follow the screen order, since a page appears only after the previous one
 * succeeds.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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

import java.io.ByteArrayInputStream;
import java.util.Map;

import stubs.server.RegistrationEndpoints;

/** Registering a new account from the sign-in screen's registration toggle. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Spinner positions for the region list; selecting EL makes the recorded request carry db
     * "el", as the first test asserts.
     */
    static final int CHES = 0, EL = 2;

    /** The sign-in screen: the registration toggle, the account typed there, "register". */
    static RegistrationActivity open(String account) {
        // setup() runs the whole create/start/resume cycle, so the views exist before any click.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        auth.findViewById(R.id.buttonRegToggle).performClick();
        // The toggle must reveal the registration layout first, or the account field and
        // "register" button would not be in view.
        assertEquals(View.VISIBLE, auth.regLayout.getVisibility());
        ((EditText) auth.findViewById(R.id.editText1)).setText(account);
        auth.findViewById(R.id.buttonReg).performClick();
        // Registration is built from the very intent the sign-in screen started, so the typed
        // account reaches it; the terms URL later contains it.
        Intent next = AppTestSupport.nextStarted(auth);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    }

    /** The first page: region, phone, e-mail, consent, "next" (onClickNext from the layout). */
    static void firstPage(RegistrationActivity reg, int region, String phone) {
        ((Spinner) reg.findViewById(R.id.spinnerRegion)).setSelection(region);
        ((EditText) reg.findViewById(R.id.editText2)).setText(phone);
        ((EditText) reg.findViewById(R.id.editText3)).setText("new@mail.example");
        ((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
        // The e-mail is always the same fixed address, so tests differ only in region and phone.
        reg.findViewById(R.id.button).performClick();
    }

    /**
     * Sets text directly, which fires the field's text watchers as typing would; the promo test
     * relies on that to clear its error.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Many pages appear only after a background answer, so asserting before this wait would see
     * the old page.
     */
    static void waitVisible(Activity activity, int id) {
        AppTestSupport.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /**
     * Waits only for some toast to exist; once one has been shown, later calls return at once, so
     * tests reset or read the latest text directly.
     */
    static String toast() {
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an address line and picks the row with the given text in the picker it opens. */
    static void pick(RegistrationActivity reg, TextView line, String choice) {
        // Remembered so the check below can prove the tap opened a new picker and did not just
        // find an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        line.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the identity check and isShowing are needed: a dismissed earlier picker would pass
        // the first alone.
        assertTrue(dialog != before && dialog.isShowing());
        ListView list = dialog.findViewById(R.id.List);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by UploadItem.name, so the choice must equal the shown text
            // exactly.
            if (((UploadItem) list.getAdapter().getItem(i)).name.equals(choice)) {
                // A fresh row view is built for the click, because the list may not have laid out
                // its children under Robolectric.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The next level's choices load in the background.
                java.util.List<?> next = line == reg.cityView ? reg.streetList : line == reg.streetView ? reg.houseList
                        : line == reg.houseView ? reg.flatList : null;
                // Without this wait the next pick would open an empty picker and fail with "not
                // offered"; a flat pick has no next level and returns at once.
                if (next != null) AppTestSupport.waitFor(() -> !next.isEmpty());
                return;
            }
        }
        // Reached only when no row's name matches, which also covers an empty list.
        throw new AssertionError(choice + " is not offered");
    }

    /** The terms page: accept, "get the code" (onClickNext2), the code page. */
    static void acceptTerms(RegistrationActivity reg) {
        ((CheckBox) reg.findViewById(R.id.checkBox2)).setChecked(true);
        // The "get the code" button is enabled only once the terms box is ticked; asserting it
        // makes a silent no-op click impossible.
        assertTrue(reg.findViewById(R.id.button2).isEnabled());
        reg.findViewById(R.id.button2).performClick();
    }

    /** Region "el": the address from the books, the personal data with a passport scan, the code; then sign-in. */
    @Test
    public void newAccountRegistersWithAddressPersonalDataAndFilesThenSignsIn() {
        // This account, with region EL, leads to the address page instead of straight to the
        // terms.
        RegistrationActivity reg = open("300100200");
        firstPage(reg, EL, "9001112233");
        waitVisible(reg, R.id.layoutAddress);
        // The first page must be hidden once the address page shows.
        assertEquals(View.GONE, reg.inputLayout.getVisibility());

        pick(reg, reg.cityView, "Элиста");
        pick(reg, reg.streetView, "ул. Ленина");
        pick(reg, reg.houseView, "10");
        // House "10" has flats, so the address cannot be confirmed until a flat is chosen.
        assertFalse(reg.confirmButton.isEnabled());
        pick(reg, reg.flatView, "5");
        assertTrue(reg.confirmButton.isEnabled());
        reg.confirmButton.performClick();
        waitVisible(reg, R.id.layoutPersonalData);

        type(reg, R.id.editTextLastName, "Бадмаев");
        type(reg, R.id.editTextFirstName, "Очир");
        type(reg, R.id.editTextMiddleName, "Санджиевич");
        // Dates are typed as plain digits, day-month-year: "05031990" is sent below as
        // "1990-03-05".
        type(reg, R.id.editTextDateOfBirth, "05031990");
        type(reg, R.id.editTextBirthPlace, "г. Элиста");
        type(reg, R.id.editTextPassport, "8510123456");
        type(reg, R.id.editTextIssuedBy, "МВД по Республике Калмыкия");
        type(reg, R.id.editDateOfIssue, "12042010");

        // "Attach a file": the chooser answers with one scan.
        reg.findViewById(R.id.buttonAddFile).performClick();
        // The file button starts a chooser for a result; taking it here also removes it from the
        // pending results.
        Intent chooser = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The same intent is also the next plain started activity, so nothing else was started in
        // between.
        assertEquals(chooser, shadowOf(reg).getNextStartedActivity());
        Uri scan = Uri.parse("content://media/passport.jpg");
        // Registers content for the URI so the app can open and read the chosen file through its
        // content resolver.
        shadowOf(reg.getContentResolver()).registerInputStream(scan, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(reg).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(scan));
        // One chooser answer adds one attachment, and the attachment list becomes visible once it
        // is non-empty.
        assertEquals(1, reg.attachedFiles.size());
        assertEquals(View.VISIBLE, reg.attachmentList.getVisibility());

        reg.findViewById(R.id.buttonPersonNext).performClick();
        assertEquals(View.VISIBLE, reg.userTermsLayout.getVisibility());
        // "User terms" (onClickTerms) opens the terms page for this account in the browser.
        reg.userTermsLayout.getChildAt(0).performClick();
        Intent terms = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The URL carries both the account typed on the sign-in screen and the region code from
        // the spinner.
        assertTrue(terms.getDataString(), terms.getDataString().contains("lk/terms/?account=300100200&")
                && terms.getDataString().contains("&org=el&"));
        acceptTerms(reg);
        waitVisible(reg, R.id.confirmLayout);

        // The first recorded request is the registration one; the failing tests below assert
        // nothing was recorded.
        Map<String, String> sent = RegistrationEndpoints.RECEIVED.get(0);
        // The ten digits typed are sent with a leading 7: "9001112233" becomes "79001112233".
        assertEquals("79001112233", sent.get("phone"));
        assertEquals("el", sent.get("db"));
        assertEquals("8510123456", sent.get("passport_number"));
        assertEquals("1990-03-05", sent.get("date_of_birth"));
        // The attachment goes as field file0.
        assertEquals("<file>", sent.get("file0"));

        // The confirmation code is the last SMS the stub sent to this phone.
        type(reg, R.id.editText4, RegistrationEndpoints.lastSms("79001112233"));
        reg.findViewById(R.id.button3).performClick();
        // The success alert must be confirmed before the app returns to the sign-in screen.
        AlertDialog done = AppTestSupport.shownAlert();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = AppTestSupport.nextStarted(reg);
        assertEquals(AuthActivity.class.getName(), back.getComponent().getClassName());
        // The new account travels back as "inputAccount" so sign-in can prefill it.
        assertEquals("300100200", back.getStringExtra("inputAccount"));

        // The password came by SMS; with it the new account signs in.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, back).setup().get();
        assertEquals("300100200", auth.loginField.getText().toString());
        // After confirmation the last SMS to the phone holds the password, which replaces the
        // earlier code.
        SignInTest.enter(auth, "300100200", RegistrationEndpoints.lastSms("79001112233"));
        // A successful sign-in goes on to the PIN screen.
        assertEquals(PinActivity.class.getName(), AppTestSupport.nextStarted(auth).getComponent().getClassName());
    }

    @Test
    public void emptyAccountAndShortPhoneAreRefusedOnTheFirstPage() {
        // An empty account passes the sign-in screen but is refused on the registration page.
        RegistrationActivity reg = open("");
        firstPage(reg, CHES, "9001112233");
        assertEquals("Введите номер лицевого счёта", toast());
        // The registration page has its own account field, so the account can be corrected there.
        type(reg, R.id.editText1, "200100100");
        type(reg, R.id.editText2, "90011");
        reg.findViewById(R.id.button).performClick();
        // The earlier toast already exists, so toast() would not wait; reading the latest text
        // directly holds only because this refusal happens within the click.
        assertEquals("Введите номер телефона полностью", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before anything is sent.
        assertTrue(RegistrationEndpoints.RECEIVED.isEmpty());
        assertEquals(View.VISIBLE, reg.inputLayout.getVisibility());
    }

    @Test
    public void anAccountAlreadyRegisteredIsRefusedWithTheServersMessage() {
        // The test expects this account to be refused as already registered.
        RegistrationActivity reg = open("100200300");
        firstPage(reg, CHES, "9001112233");
        assertEquals("Лицевой счёт уже зарегистрирован. Войдите с паролем или восстановите его", toast());
        assertEquals(View.VISIBLE, reg.inputLayout.getVisibility());
        // The flow stays on the first page; the terms never show.
        assertEquals(View.GONE, reg.userTermsLayout.getVisibility());
    }

    @Test
    public void wrongConfirmationCodeIsRefusedAndCreatesNoAccount() {
        RegistrationActivity reg = open("200100100");
        firstPage(reg, CHES, "9005556677");
        // Region CHES skips the address and personal data pages and goes straight to the terms.
        waitVisible(reg, R.id.userTermsLayout);
        // No promo field for this account; the promo test's account shows one.
        assertEquals(View.GONE, reg.promocodeLayout.getVisibility());
        acceptTerms(reg);
        waitVisible(reg, R.id.confirmLayout);
        String code = RegistrationEndpoints.lastSms("79005556677");
        // Picks a code guaranteed to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        type(reg, R.id.editText4, code.equals("0000") ? "1111" : "0000");
        reg.findViewById(R.id.button3).performClick();
        assertEquals("Неверный код подтверждения", toast());
        // No success alert appears after a wrong code.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A wrong code sends no new SMS: the last message is still the code.
        assertEquals(code, RegistrationEndpoints.lastSms("79005556677"));
        // Cleared so toast() below waits for the sign-in answer and not the earlier refusal.
        ShadowToast.reset();
        SignInTest.signIn("200100100", code);
        // The code does not work as a password: no account was created.
        assertEquals("Неверный номер лицевого счёта или пароль", toast());
    }

    @Test
    public void anUnknownPromoCodeIsShownUnderItsField() {
        RegistrationActivity reg = open("200100101");
        firstPage(reg, CHES, "9007778899");
        waitVisible(reg, R.id.userTermsLayout);
        assertEquals(View.VISIBLE, reg.promocodeLayout.getVisibility());
        type(reg, R.id.editTextPromocode, "ЛЕТО");
        acceptTerms(reg);
        waitVisible(reg, R.id.textViewPromoError);
        assertEquals("Промокод не найден или акция завершена", reg.promoErrorView.getText().toString());
        // An unknown promo code stops the flow before the code page.
        assertEquals(View.GONE, reg.confirmLayout.getVisibility());
        // Editing the code clears the message; the right code gets the confirmation page.
        type(reg, R.id.editTextPromocode, RegistrationEndpoints.PROMO_CODE);
        // Editing the field hides the error at once, through its text watcher.
        assertEquals(View.GONE, reg.promoErrorView.getVisibility());
        // The terms box is still ticked, so the button can be pressed directly.
        reg.findViewById(R.id.button2).performClick();
        waitVisible(reg, R.id.confirmLayout);
    }

    @Test
    public void anAddressOtherThanTheBooksShowsTheCheckFailedPage() {
        // The test expects this account's address on record to differ from the one finally chosen
        // below.
        RegistrationActivity reg = open("300100201");
        firstPage(reg, EL, "9001112233");
        waitVisible(reg, R.id.layoutAddress);
        pick(reg, reg.cityView, "Элиста");
        pick(reg, reg.streetView, "ул. Пушкина");
        // A house without flats hides the flat line and lets the address go.
        pick(reg, reg.houseView, "3");
        // House "3" has no flats, so the flat line is hidden and the address can be confirmed
        // without one.
        assertEquals(View.GONE, reg.flatLayout.getVisibility());
        // Picking a new city replaces the earlier choices, since each level is reloaded from the
        // one above.
        pick(reg, reg.cityView, "Лагань");
        pick(reg, reg.streetView, "ул. Мира");
        pick(reg, reg.houseView, "7");
        pick(reg, reg.flatView, "1");
        reg.confirmButton.performClick();
        // A mismatch shows the check-failed page instead of the personal data page.
        waitVisible(reg, R.id.layoutCheckFaled);
        assertEquals(View.GONE, reg.personalDataLayout.getVisibility());
        // "Start again" goes back to the sign-in screen.
        reg.findViewById(R.id.buttonResume).performClick();
        assertEquals(AuthActivity.class.getName(), AppTestSupport.nextStarted(reg).getComponent().getClassName());
    }

    @Test
    public void missingPersonalDataIsNamedBeforeTheTermsPage() {
        RegistrationActivity reg = open("300100201");
        firstPage(reg, EL, "9001112233");
        waitVisible(reg, R.id.layoutAddress);
        pick(reg, reg.cityView, "Элиста");
        pick(reg, reg.streetView, "ул. Пушкина");
        pick(reg, reg.houseView, "3");
        // Confirm works without a flat because house "3" has none.
        reg.confirmButton.performClick();
        waitVisible(reg, R.id.layoutPersonalData);
        type(reg, R.id.editTextLastName, "Манджиева");
        type(reg, R.id.editTextFirstName, "Инна");
        // 31 February does not exist, so the date is refused with the "enter date of birth"
        // message.
        type(reg, R.id.editTextDateOfBirth, "31021990");
        reg.findViewById(R.id.buttonPersonNext).performClick();
        // 31.02 is no date.
        assertEquals("Введите дату рождения", toast());
        type(reg, R.id.editTextDateOfBirth, "28021990");
        type(reg, R.id.editTextBirthPlace, "г. Элиста");
        // Only eight digits; the ten-digit number in the first test is accepted.
        type(reg, R.id.editTextPassport, "85101234");
        reg.findViewById(R.id.buttonPersonNext).performClick();
        assertEquals("Введите серию и номер паспорта", ShadowToast.getTextOfLatestToast());
        // Refusals keep the flow on the personal data page.
        assertEquals(View.GONE, reg.userTermsLayout.getVisibility());
    }
}
