/*
 * Walks the gate pages the main screen shows in place of the account page, driving each one
 * through its release condition. Each test changes the seeded account's state on the stub server
 * with GateEndpoints, signs in, and waits for the expected fragment. It then acts through the
 * page's views and checks both what the server received and what the local database holds.
 * waitForPage, retry and askCode poll with AppTestSupport.waitFor because the pages load over
 * background tasks. restartWithPin rebuilds the app from its intro screen, for cases the app only
 * re-checks at startup.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.GateEndpoints;

/** The gate pages: documents (status 2), phone (status 3), out of service and account disabled. */
@RunWith(RobolectricTestRunner.class)
public class GatePagesTest {
    /**
     * The seeded account whose server-side status, organisation and disabled flag each test
     * changes.
     */
    static final String ACCOUNT = "100200300";

    @Rule
    public AppTestSupport support = new AppTestSupport();

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The page must be both of the expected type and resumed, so a fragment still mid-transaction
     * does not count.
     */
    static void waitForPage(MainActivity main, Class<?> type) {
        try {
            AppTestSupport.waitFor(() -> type.isInstance(page(main)) && page(main).isResumed());
        } catch (AssertionError e) {
            // When waitFor gives up with an AssertionError, it is rethrown naming the fragment
            // actually shown and the last toast. That usually tells why the gate was not reached.
            throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + page(main) + ", last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    static AlertDialog waitForAlert() {
        return AppTestSupport.shownAlert();
    }

    /** Signs in with the seeded account as it stands on the server, and opens the main screen. */
    static MainActivity signInAndOpen() {
        return MainShellTest.open(PinAndMainTest.signInWithPin());
    }

    /** A new start of the app: the PIN, then the main screen. */
    static MainActivity restartWithPin() {
        // The intro screen sends a signed-in user to the PIN screen; typing the stored PIN "1234"
        // starts the main screen.
        PinActivity pin = MainShellTest.restart();
        PinAndMainTest.typePin(pin, "1234");
        return MainShellTest.open(AppTestSupport.nextStarted(pin));
    }

    static void pickDocument(MainActivity main, DocumentUploadFragment docs, String name) {
        // The content URI is made up, and nothing resolves it except the stream registered on the
        // next line. That stream serves a few bytes beginning with a PDF header, so the page can
        // read a file without a real document provider.
        Uri uri = Uri.parse("content://app.mobile.test/docs/" + name);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF-1.4 scan".getBytes(StandardCharsets.UTF_8)));
        docs.rootView.findViewById(R.id.buttonAddFile).performClick();
        // The add button starts a GET_CONTENT picker for a result. Feeding back RESULT_OK with the
        // URI stands in for the user choosing a file.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void statusTwoAsksForDocumentsSendsThemAndLeavesOnceAccepted() {
        // Status 2 makes the main screen open on the document page right after sign-in.
        GateEndpoints.setStatus(ACCOUNT, 2);
        MainActivity main = signInAndOpen();
        waitForPage(main, DocumentUploadFragment.class);
        DocumentUploadFragment docs = (DocumentUploadFragment) page(main);

        pickDocument(main, docs, "passport.pdf");
        assertEquals(View.VISIBLE, docs.fileLayout.getVisibility());
        assertEquals(1, docs.files.size());
        // Earlier dialogs are cleared so the alert awaited next is the one raised by this click.
        ShadowDialog.reset();
        docs.rootView.findViewById(R.id.buttonNext1).performClick();
        AlertDialog accepted = waitForAlert();
        assertEquals(main.getString(R.string.doc_accept), ((TextView) accepted.findViewById(R.id.textView1)).getText().toString());
        // The first recorded submission for the account must carry one file and the contact
        // details stored for the seeded account.
        GateEndpoints.Submission sent = GateEndpoints.DOCUMENTS.get(ACCOUNT).get(0);
        assertEquals(1, sent.files);
        assertEquals("user00@mail.example", sent.email);
        assertEquals("89001234567", sent.phone);
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert empties the picked-file list; the page stays on the gate until the
        // server accepts the documents.
        AppTestSupport.waitFor(() -> docs.files.isEmpty());

        // Staff accept the documents; at the next start the page reloads the account and leaves.
        assertTrue(GateEndpoints.acceptDocuments(ACCOUNT));
        // The app does not poll for acceptance; only a fresh start reloads the account and moves
        // the document page out of the way.
        waitForPage(restartWithPin(), MyAccountFragment.class);
    }

    @Test
    public void documentPageRefusesToSendWithoutADocument() {
        GateEndpoints.setStatus(ACCOUNT, 2);
        MainActivity main = signInAndOpen();
        waitForPage(main, DocumentUploadFragment.class);
        // The terms link carries the account holder's full name as a "name" query parameter.
        Intent terms = TermsAndAuthGateTest.opensTheTerms(main, page(main).getView().findViewById(R.id.buttonUserTerms));
        assertEquals("Иванов Иван Иванович", terms.getData().getQueryParameter("name"));
        page(main).getView().findViewById(R.id.buttonNext1).performClick();
        assertEquals(main.getString(R.string.doc_err), ShadowToast.getTextOfLatestToast());
        // Null, not an empty list: with no file picked, the send button only shows the error toast
        // and never reaches the server.
        assertEquals(null, GateEndpoints.DOCUMENTS.get(ACCOUNT));
        assertTrue(page(main) instanceof DocumentUploadFragment);
    }

    /** Types the phone, accepts the terms and asks for a code; returns the page on the code step. */
    static PhoneAuthFragment askCode(MainActivity main, String digits) {
        waitForPage(main, PhoneAuthFragment.class);
        PhoneAuthFragment phone = (PhoneAuthFragment) page(main);
        // The page reloads the account on opening (an amount is due) and then clears the form.
        AppTestSupport.waitFor(() -> phone.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        phone.phoneEditText.setText(digits);
        // The typed text is the failure message, showing what the field held if the first button
        // stayed disabled.
        assertTrue(phone.phoneEditText.getText().toString(), phone.firstButton.isEnabled());
        phone.firstButton.performClick();
        assertEquals(View.VISIBLE, phone.userTermsLayout.getVisibility());
        TermsAndAuthGateTest.opensTheTerms(main, phone.getView().findViewById(R.id.buttonUserTerms));
        // The send-code button stays disabled until the terms checkbox is ticked.
        assertEquals(false, phone.thirdButton.isEnabled());
        phone.termsCheckBox.setChecked(true);
        phone.thirdButton.performClick();
        AppTestSupport.waitFor(() -> phone.confirmLayout.getVisibility() == View.VISIBLE);
        assertTrue(phone.confirmTextView.getText().toString().startsWith(main.getString(R.string.confirm_code_sent)));
        return phone;
    }

    @Test
    public void statusThreeReplacesThePhoneWithTheCodeSentAndLeaves() {
        GateEndpoints.setStatus(ACCOUNT, 3);
        MainActivity main = signInAndOpen();
        PhoneAuthFragment phone = askCode(main, "9161112233");

        // The stub server remembers the last code it issued for the account, so the test can type
        // the right one.
        phone.codeEditText.setText(GateEndpoints.lastCode(ACCOUNT));
        ShadowDialog.reset();
        phone.secondButton.performClick();
        AlertDialog saved = waitForAlert();
        assertEquals(main.getString(R.string.edit_succes), ((TextView) saved.findViewById(android.R.id.message)).getText().toString());
        // The ten typed digits are stored with a leading 7: "9161112233" becomes "79161112233".
        assertEquals("79161112233", main.dbHelper.getAccountInfo(main.database, ACCOUNT).phone);
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPage(main, MyAccountFragment.class);
        // Status 0 locally after confirming is what lets the account page replace the phone gate.
        assertEquals(0, main.dbHelper.getAccountInfo(main.database, ACCOUNT).status);
    }

    @Test
    public void phonePageRefusesAWrongCode() {
        GateEndpoints.setStatus(ACCOUNT, 3);
        MainActivity main = signInAndOpen();
        PhoneAuthFragment phone = askCode(main, "9161112233");
        String right = GateEndpoints.lastCode(ACCOUNT);
        // Picks a code that cannot match: "1111" if the issued code is "0000", otherwise "0000".
        phone.codeEditText.setText(right.equals("0000") ? "1111" : "0000");
        phone.secondButton.performClick();
        AppTestSupport.waitFor(() -> "Неверный код подтверждения".equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected code, the stored phone is still the one seeded for the account.
        assertEquals("79001234567", main.dbHelper.getAccountInfo(main.database, ACCOUNT).phone);
        assertTrue(page(main) instanceof PhoneAuthFragment);
    }

    static void retry(OutOfServiceFragment gate) {
        // The retry button disables itself while the check runs.
        gate.retryButton.performClick();
        assertEquals(false, gate.retryButton.isEnabled());
        // The check ends in one of two ways: the button comes back on, meaning still gated, or the
        // fragment stops being resumed because it was replaced.
        AppTestSupport.waitFor(() -> gate.retryButton.isEnabled() || !gate.isResumed());
    }

    @Test
    public void inactiveOrganisationShowsOutOfServiceUntilTheServerResumes() {
        GateEndpoints.setOrgActive(ACCOUNT, false);
        MainActivity main = signInAndOpen();
        waitForPage(main, OutOfServiceFragment.class);
        OutOfServiceFragment gate = (OutOfServiceFragment) page(main);
        // The same fragment class serves both gates; mode 1 with the out-of-service title here,
        // mode 2 with the other title for a disabled account.
        assertEquals(1, gate.mode);
        assertEquals(main.getString(R.string.out_of_service), gate.titleTextView.getText().toString());

        retry(gate);
        // Identity, not just type: a failed retry keeps the same fragment instance instead of
        // recreating it.
        assertTrue(page(main) == gate);
        GateEndpoints.setOrgActive(ACCOUNT, true);
        retry(gate);
        waitForPage(main, MyAccountFragment.class);
    }

    @Test
    public void disabledAccountShowsTheBlockedPageUntilTheServerEnablesIt() {
        GateEndpoints.setDisabled(ACCOUNT, true);
        MainActivity main = signInAndOpen();
        waitForPage(main, OutOfServiceFragment.class);
        OutOfServiceFragment gate = (OutOfServiceFragment) page(main);
        assertEquals(2, gate.mode);
        assertEquals(main.getString(R.string.dear_user), gate.titleTextView.getText().toString());

        // Retrying while the account is still disabled keeps the page.
        retry(gate);
        assertTrue(page(main) == gate);
        GateEndpoints.setDisabled(ACCOUNT, false);
        retry(gate);
        waitForPage(main, MyAccountFragment.class);
    }

    @Test
    public void outOfServicePageOfAnAccountThatOwesReloadsItOnOpening() {
        GateEndpoints.setOrgActive(ACCOUNT, false);
        // Only the opening is needed here; the point is what a later start does once service
        // resumes.
        waitForPage(signInAndOpen(), OutOfServiceFragment.class);
        // Service resumes; at the next start the page reloads the account (1 520,40 ₽ due) and leaves.
        GateEndpoints.setOrgActive(ACCOUNT, true);
        waitForPage(restartWithPin(), MyAccountFragment.class);
    }

    @Test
    public void outOfServiceOutranksTheDocumentGateWhichFollowsOnResuming() {
        // Both gates are set at once; the out-of-service page wins, and the document page appears
        // only after service resumes and a retry succeeds.
        GateEndpoints.setStatus(ACCOUNT, 2);
        GateEndpoints.setOrgActive(ACCOUNT, false);
        MainActivity main = signInAndOpen();
        waitForPage(main, OutOfServiceFragment.class);
        GateEndpoints.setOrgActive(ACCOUNT, true);
        retry((OutOfServiceFragment) page(main));
        waitForPage(main, DocumentUploadFragment.class);
    }
}
