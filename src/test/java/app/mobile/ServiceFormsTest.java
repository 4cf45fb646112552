/*
 * Drives each form of the services page end to end under Robolectric, against the
 * ServiceFormsEndpoints test server. openTheme signs in, finds a theme's row by its code and taps
 * it. Each test then fills its screen, attaches files through a faked content picker and sends.
 * accept checks the confirmation alert, checks that the request row is already in the local
 * database and that OK returns to the main screen. afterSync then refreshes the account page and
 * reads the request back as the server filed it, and lastFiled shows what the server recorded. The
 * refusal tests check the toast or alert and that nothing was filed or no next screen started.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.server.CountvalEndpoints;
import stubs.server.ServiceFormsEndpoints;

/**
 * The service forms of the services page: contract termination, the search for a lost payment,
 * the transfer of a payment, the power-quality complaint, the refund of an overpayment and the debt
 * restructuring agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFormsTest {
    /**
     * Gives the tests their server and the shared wait and dialog helpers.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * The account the server's themes and services are seeded for; each screen must carry it in
     * its account extra.
     */
    static final String ACCOUNT = "100200300";
    /**
     * The phone and email the forms are expected to show already filled in.
     */
    static final String PHONE = "+7 (900) 123-45-67";
    static final String EMAIL = "user00@mail.example";

    @Before
    public void forms() {
        // Seeds the server with this account's service themes before each test, so openTheme can
        // find their rows.
        ServiceFormsEndpoints.addThemes(ACCOUNT);
    }

    // ---- the way there ----

    /** Signs in and taps the theme's row (by its code) on the services page; the screen it starts. */
    static Intent openTheme(String code) {
        MainActivity main = PaymentTest.main();
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.servicesButton).performClick();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceMenuFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        ServiceMenuFragment page = (ServiceMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // -1 means not found; the loop keeps the last row whose group has this code and skips rows
        // that have no group.
        int position = -1;
        for (int i = 0; i < page.items.size(); i++) {
            if (page.items.get(i).group != null && page.items.get(i).group.code.equals(code)) position = i;
        }
        assertTrue("theme " + code + " on the services page", position >= 0);
        int row = position;
        // Only bound rows have a view holder, so the row is scrolled into view before it is looked
        // up.
        page.recyclerView.scrollToPosition(row);
        AppTestSupport.waitFor(() -> page.recyclerView.findViewHolderForAdapterPosition(row) != null);
        // Earlier starts are cleared, so nextStarted returns the screen the tap opens.
        shadowOf(main).clearNextStartedActivities();
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent screen = AppTestSupport.nextStarted(main);
        assertEquals(ACCOUNT, screen.getStringExtra("account"));
        return screen;
    }

    /** Picks a document in the file picker the button opens. */
    static void pickFile(Activity screen, View button, String name) {
        // A content URI under a test authority; registering a stream lets the app read a small
        // fake PDF from it.
        Uri uri = Uri.parse("content://app.mobile.test/docs/" + name);
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF-1.4 scan".getBytes(StandardCharsets.UTF_8)));
        button.performClick();
        // The button must start an ACTION_GET_CONTENT picker for a result; the test answers with
        // RESULT_OK and the registered URI, as if the user had chosen it.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static void select(Spinner spinner, int position) {
        // Idling the main looper delivers the selection callback, which screens such as
        // termination use to show dependent fields.
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into an amount field as a user does: it gets the focus, then the text. */
    static void type(EditText field, String text) {
        // Focus first and then text, in the order a user would act; idling then runs updates
        // posted by the edit, such as a recalculated sum.
        field.requestFocus();
        field.setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The "request accepted" alert with the server's number, the request stored for my requests;
     * its OK returns to the services page. Returns the intent of the main screen it starts.
     */
    static Intent accept(Activity screen, String number) {
        AlertDialog accepted = AppTestSupport.shownAlert();
        // The server's request number must appear in the alert text.
        String text = ((TextView) accepted.findViewById(R.id.textView1)).getText().toString();
        assertTrue(text, text.contains(number));
        // My requests shows it at once, before the next sync.
        try (Cursor row = new DatabaseHelper(screen).getWritableDatabase().rawQuery("select 1 from request where account_no = ? and reg_num = ?", new String[]{ACCOUNT, number})) {
            // Checked through a fresh DatabaseHelper on the screen's context: a row for this
            // account and number must exist before any sync runs.
            assertTrue("request " + number + " stored at once", row.moveToNext());
        }
        // Cleared, so the next started activity is the one the OK button triggers.
        shadowOf(screen).clearNextStartedActivities();
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = AppTestSupport.nextStarted(screen);
        // OK must start MainActivity with nav set to services and the same account.
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("services", back.getStringExtra("nav"));
        assertEquals(ACCOUNT, back.getStringExtra("account"));
        return back;
    }

    /** Back on the main screen, the account page's refresh syncs: the request as the server filed it. */
    static String[] afterSync(Intent back, String number) {
        // Opens the main screen from that intent; it must land on the services page, as the nav
        // extra asks.
        MainActivity main = MainShellTest.open(back);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceMenuFragment);
        main.navigateTo("myaccount");
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyAccountFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        MyAccountFragment page = (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Lets any sync started on opening finish first, so the manual refresh below runs a task
        // of its own.
        AppTestSupport.waitFor(() -> page.loadTask == null || page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // onRefresh starts a fresh load task; once it is FINISHED, the server's requests have been
        // written to the database.
        page.onRefresh();
        AppTestSupport.waitFor(() -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // Columns 0 to 2 are topic, status_id and text_request, and the returned array keeps that
        // order: callers read the topic at [0] and the text at [2].
        try (Cursor row = main.database.rawQuery("select topic, status_id, text_request from request where account_no = ? and reg_num = ?", new String[]{ACCOUNT, number})) {
            assertTrue("request " + number + " stored", row.moveToNext());
            // The server's row (with the request's text) has replaced the one stored at once.
            assertTrue("request " + number + " as the server filed it", !row.getString(2).isEmpty());
            return new String[]{row.getString(0), row.getString(1), row.getString(2)};
        }
    }

    static ServiceFormsEndpoints.Filed lastFiled() {
        // Takes the last recorded request as the one just sent; if nothing was filed, get throws
        // and the test fails.
        List<ServiceFormsEndpoints.Filed> filed = ServiceFormsEndpoints.filed(ACCOUNT);
        return filed.get(filed.size() - 1);
    }

    static String toast() {
        // Idles the main looper first, so a toast posted by the click has been shown before its
        // text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- contract termination ----

    @Test
    public void contractTerminationIsFiledWithItsCauseAndDocumentAndShowsInMyRequests() {
        // Theme code 000000020 leads to the termination screen, whose contact fields come filled
        // in.
        ContractTerminationActivity screen = ServicesTest.open(ContractTerminationActivity.class, openTheme("000000020"));
        assertEquals(PHONE, ((EditText) screen.findViewById(R.id.editTextPhone)).getText().toString());
        assertEquals(EMAIL, ((EditText) screen.findViewById(R.id.editTextEmail)).getText().toString());
        // Choosing the second cause makes the disconnection spinner appear, and it needs its own
        // choice.
        select(screen.findViewById(R.id.spinnerCause), 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spinnerDisconnecting).getVisibility());
        select(screen.findViewById(R.id.spinnerDisconnecting), 1);
        pickFile(screen, screen.findViewById(R.id.buttonAddFile), "deed.pdf");
        screen.findViewById(R.id.button).performClick();

        Intent back = accept(screen, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("terminate_contract", filed.endpoint);
        assertEquals(1, filed.files);
        // The phone is sent as digits only, with the +7 prefix turned into a leading 8: +7 (900)
        // 123-45-67 becomes 89001234567.
        assertEquals("89001234567", filed.form.get("phone"));
        assertEquals(EMAIL, filed.form.get("email"));
        // The text is two lines of the form label: choice, with each choice lower-cased and a
        // newline between them.
        assertEquals(screen.getString(R.string.termination_cause) + ": " + screen.getString(R.string.non_residential).toLowerCase()
                + "\n" + screen.getString(R.string.disconnecting) + ": " + screen.getString(R.string.without_disconnection).toLowerCase(), filed.form.get("text"));
        String[] request = afterSync(back, "З-70001");
        // After the sync the request's topic is the screen's title and its text is the text that
        // was sent.
        assertEquals(screen.title, request[0]);
        assertEquals(filed.form.get("text"), request[2]);
    }

    @Test
    public void contractTerminationWithoutADocumentIsNotSent() {
        ContractTerminationActivity screen = ServicesTest.open(ContractTerminationActivity.class, openTheme("000000020"));
        // Sent with no file attached: the doc_err toast shows and the server records nothing.
        screen.findViewById(R.id.button).performClick();
        assertEquals(screen.getString(R.string.doc_err), toast());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }

    // ---- search for a lost payment ----

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Rows exist only once scrolled into view, so the holder is polled after scrolling.
        list.scrollToPosition(position);
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void lostPaymentSearchSendsThePaymentsDateAndAmountWithTheReceipt() {
        PaymentSearchActivity screen = ServicesTest.open(PaymentSearchActivity.class, openTheme("000000021"));
        // Position 0 is the header with the contact fields, 1 the first payment row and 2 the
        // footer with the file and send buttons.
        View header = holder(screen.recyclerView, 0).itemView;
        assertEquals(PHONE, ((EditText) header.findViewById(R.id.editTextPhone)).getText().toString());
        DateFieldHolder payment = (DateFieldHolder) holder(screen.recyclerView, 1);
        // The amount is typed with a decimal comma, as users write it.
        type(payment.amountView, "1520,40");
        payment.dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 shows as 11 in the field's dd.MM.yyyy
        // text.
        picker.updateDate(2026, 10, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("25.11.2026", payment.dateView.getText().toString());
        View footer = holder(screen.recyclerView, 2).itemView;
        pickFile(screen, footer.findViewById(R.id.buttonAddFile), "receipt.pdf");
        footer.findViewById(R.id.buttonGo).performClick();

        Intent back = accept(screen, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("search_pay", filed.endpoint);
        assertEquals("Иванов Иван Иванович", filed.form.get("person"));
        // Payments go out as indexed fields; only row 0 was filled, so no index 1 is sent.
        assertEquals("25.11.2026", filed.form.get("date_pay_arr_0"));
        // Amounts are compared through amount(), because the app may send them with spaces and a
        // decimal comma.
        assertEquals(1520.40, amount(filed.form.get("amount_arr_0")), 0.001);
        assertEquals(null, filed.form.get("amount_arr_1"));
        assertEquals(1, filed.files);
        assertEquals(screen.title, afterSync(back, "З-70001")[0]);
    }

    @Test
    public void lostPaymentSearchWithoutAnAmountIsNotSent() {
        PaymentSearchActivity screen = ServicesTest.open(PaymentSearchActivity.class, openTheme("000000021"));
        // Sending from the footer with no payment filled gives the no_pay_to_search toast.
        holder(screen.recyclerView, 2).itemView.findViewById(R.id.buttonGo).performClick();
        assertEquals(screen.getString(R.string.no_pay_to_search), toast());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }

    // ---- transfer a payment ----

    /** The type screen (between services, as checked) and the account screen; its next button. */
    static PaymentTransferActivity transferScreen(int radio) {
        // Code 000000022 opens the type screen; the chosen radio decides the transfer mode that
        // the account screen receives.
        PaymentTransferTypeActivity type = ServicesTest.open(PaymentTransferTypeActivity.class, openTheme("000000022"));
        ((android.widget.RadioButton) type.findViewById(radio)).setChecked(true);
        type.findViewById(R.id.button).performClick();
        // The account screen is the activity the type screen's button starts.
        return ServicesTest.open(PaymentTransferActivity.class, AppTestSupport.nextStarted(type));
    }

    @Test
    public void paymentTransferBetweenServicesMovesTheOverpaymentToTheDebt() {
        // Adds a service with a balance of 600 to take the transfer from; the account's
        // electricity service shows up as the target.
        ServiceFormsEndpoints.addService(ACCOUNT, 2, 41, "Вывоз ТКО", 600);
        PaymentTransferActivity transfer = transferScreen(R.id.radio1);
        // The first radio gives mode 0, between services; the second radio gives mode 1.
        assertEquals(0, transfer.transferMode);
        assertEquals(PHONE, ((EditText) transfer.findViewById(R.id.editTextPhone)).getText().toString());
        transfer.findViewById(R.id.button).performClick();
        PaymentTransferFormActivity form = ServicesTest.open(PaymentTransferFormActivity.class, AppTestSupport.nextStarted(transfer));
        // Readings are taken on any day: they are due by the month's end.
        LocalDate today = LocalDate.now();
        // On this form readings are due by the current month's last day: any day of a 30-day month
        // gives day 30.
        assertEquals(String.format(form.getString(R.string.countval_info), dueDate(today.withDayOfMonth(today.lengthOfMonth()))),
                ((TextView) form.findViewById(R.id.textViewCountvalInfo)).getText().toString());
        // Only the service with an overpayment is offered as a source.
        assertEquals(1, form.rvServicesAdapter.getItemCount());
        RefundViewHolder from = (RefundViewHolder) holder(form.rvServices, 0);
        assertEquals("Вывоз ТКО", from.serviceView.getText().toString());
        type(from.refundEdit, "400");
        RefundViewHolder to = (RefundViewHolder) holder(form.rvServicesTo, 0);
        assertEquals("Электроэнергия", to.serviceView.getText().toString());
        type(to.refundEdit, "400");
        // The source service can't receive its own transfer.
        assertTrue(!((RefundViewHolder) holder(form.rvServicesTo, 1)).refundEdit.isEnabled());
        pickFile(form, form.findViewById(R.id.buttonAddFilePassport), "passport.pdf");
        form.findViewById(R.id.button).performClick();

        Intent back = accept(form, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("transfer_pay", filed.endpoint);
        // Mode 0 is sent as type_transfer one; the source and target services each go out with
        // their own indexed name and amount.
        assertEquals("one", filed.form.get("type_transfer"));
        assertEquals("Энергосбыт", filed.form.get("provider_from"));
        assertEquals("Вывоз ТКО", filed.form.get("service_from_arr_0"));
        assertEquals(400.00, amount(filed.form.get("amount_from_arr_0")), 0.001);
        assertEquals("Электроэнергия", filed.form.get("service_to_arr_0"));
        assertEquals(400.00, amount(filed.form.get("amount_to_arr_0")), 0.001);
        assertEquals(1, filed.files);
        // For transfers the stored topic is the form's theme rather than a title.
        assertEquals(form.theme, afterSync(back, "З-70001")[0]);
    }

    @Test
    public void paymentTransferWithoutAnEmailAsksForIt() {
        PaymentTransferActivity transfer = transferScreen(R.id.radio1);
        ((EditText) transfer.findViewById(R.id.editTextEmail)).setText("user00@");
        // An email cut off after the @ is refused with email_err, and no next screen starts.
        transfer.findViewById(R.id.button).performClick();
        assertEquals(transfer.getString(R.string.email_err), toast());
        assertEquals(null, shadowOf(transfer).getNextStartedActivity());
    }

    @Test
    public void paymentTransferWhoseSumsDifferIsNotSent() {
        ServiceFormsEndpoints.addService(ACCOUNT, 2, 41, "Вывоз ТКО", 600);
        PaymentTransferActivity transfer = transferScreen(R.id.radio1);
        transfer.findViewById(R.id.button).performClick();
        PaymentTransferFormActivity form = ServicesTest.open(PaymentTransferFormActivity.class, AppTestSupport.nextStarted(transfer));
        type(((RefundViewHolder) holder(form.rvServices, 0)).refundEdit, "400");
        // A target sum of 300 against a source sum of 400 doesn't balance, so the form refuses
        // with transfer_to_sum_error and marks the first target row.
        type(((RefundViewHolder) holder(form.rvServicesTo, 0)).refundEdit, "300");
        pickFile(form, form.findViewById(R.id.buttonAddFilePassport), "passport.pdf");
        form.findViewById(R.id.button).performClick();
        assertEquals(form.getString(R.string.transfer_to_sum_error), toast());
        assertEquals(View.VISIBLE, form.serviceErrorTo1View.getVisibility());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }

    @Test
    public void paymentTransferToALegalEntityNeedsItsDocumentAndSendsItsContract() {
        ServiceFormsEndpoints.addService(ACCOUNT, 2, 41, "Вывоз ТКО", 600);
        // The third radio is the legal-entity transfer; the entity's contract and name typed here
        // appear again on the form.
        PaymentTransferActivity transfer = transferScreen(R.id.radio3);
        ((EditText) transfer.findViewById(R.id.editTextEntityAccount)).setText("Д-4455");
        ((EditText) transfer.findViewById(R.id.editTextEntityName)).setText("ООО Ромашка");
        transfer.findViewById(R.id.button).performClick();
        PaymentTransferFormActivity form = ServicesTest.open(PaymentTransferFormActivity.class, AppTestSupport.nextStarted(transfer));
        assertEquals("Д-4455", ((TextView) form.findViewById(R.id.textViewEntityAccount)).getText().toString());
        type(((RefundViewHolder) holder(form.rvServices, 0)).refundEdit, "400");
        type(((RefundViewHolder) holder(form.rvServicesTo, 0)).refundEdit, "400");
        pickFile(form, form.findViewById(R.id.buttonAddFilePassport), "passport.pdf");
        pickFile(form, form.findViewById(R.id.buttonAddFileTenant), "tenant.pdf");
        pickFile(form, form.findViewById(R.id.buttonAddFileProperty), "property.pdf");
        // Three files are attached but not the entity's document, so the send is refused and the
        // entity error view shows.
        form.findViewById(R.id.button).performClick();
        assertEquals(form.getString(R.string.doc_err), toast());
        assertEquals(View.VISIBLE, form.entityErrorView.getVisibility());

        pickFile(form, form.findViewById(R.id.buttonAddFileEntity), "entity.pdf");
        form.findViewById(R.id.button).performClick();
        accept(form, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("entity", filed.form.get("type_transfer"));
        assertEquals("Д-4455", filed.form.get("ndog_entity"));
        assertEquals("ООО Ромашка", filed.form.get("name_entity"));
        assertEquals(form.getString(R.string.overpay_tv), filed.form.get("reason"));
        // Four files in all: the passport, tenant, property and entity documents.
        assertEquals(4, filed.files);
    }

    @Test
    public void paymentTransferToAnUnknownAccountIsRefusedWithTheServersMessage() {
        ServiceFormsEndpoints.addService(ACCOUNT, 2, 41, "Вывоз ТКО", 600);
        // The second radio gives mode 1, whose target is another account chosen in the spinner.
        PaymentTransferActivity transfer = transferScreen(R.id.radio2);
        assertEquals(1, transfer.transferMode);
        // The last choice of the target spinner is "another account", typed in.
        select(transfer.accountToSpinner, transfer.accountToSpinner.getCount() - 1);
        ((EditText) transfer.findViewById(R.id.editTextAnotherAccount)).setText("100200399");
        // The server does not know account 100200399 and its message comes back as a toast, so the
        // toast is polled until that text appears.
        transfer.findViewById(R.id.button).performClick();
        AppTestSupport.waitFor(() -> "Лицевой счёт 100200399 не найден".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(transfer).getNextStartedActivity());
    }

    @Test
    public void paymentTransferWithoutAnOverpaymentIsRejected() {
        PaymentTransferActivity transfer = transferScreen(R.id.radio1);
        transfer.findViewById(R.id.button).performClick();
        // No service has an overpayment here, so pressing the button shows the rejection alert
        // with its reason instead of a next screen.
        AlertDialog rejected = AppTestSupport.shownAlert();
        assertEquals(transfer.getString(R.string.request_rejected), ((TextView) rejected.findViewById(R.id.textView1)).getText().toString());
        assertEquals("По лицевому счёту нет переплаты для переноса", ((TextView) rejected.findViewById(R.id.textView2)).getText().toString());
        assertEquals(null, shadowOf(transfer).getNextStartedActivity());
    }

    // ---- power quality ----

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void powerQualityComplaintSendsThePersonAndTheViolation() {
        PowerQualityActivity screen = ServicesTest.open(PowerQualityActivity.class, openTheme("000000023"));
        fill(screen, R.id.editTextFio, "Иванов Иван Иванович");
        fill(screen, R.id.editTextAddress, "ул. Ленина, д. 1, кв. 5");
        // The birth date is typed as eight digits of day, month and year and is sent reordered as
        // year-month-day with dashes.
        fill(screen, R.id.editTextDateOfBirth, "01021980");
        fill(screen, R.id.editTextBirthPlace, "Москва");
        fill(screen, R.id.editTextPassport, "4510123456");
        fill(screen, R.id.editTextDeviceAddress, "щит на площадке");
        fill(screen, R.id.editTextViolationsTime, "по вечерам с 18 до 22");
        fill(screen, R.id.editTextRequirements, "Напряжение падает до 180 В");
        fill(screen, R.id.editTextResponseWay, "по почте");
        screen.findViewById(R.id.button).performClick();

        Intent back = accept(screen, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("quality_power", filed.endpoint);
        assertEquals("1980-02-01", filed.form.get("date_birth"));
        assertEquals("4510123456", filed.form.get("ser_number_tm"));
        assertEquals("Иванов Иван Иванович", filed.form.get("person"));
        assertEquals("по вечерам с 18 до 22", filed.form.get("time_violation"));
        assertEquals("Напряжение падает до 180 В", filed.form.get("text"));
        String[] request = afterSync(back, "З-70001");
        assertEquals(screen.title, request[0]);
        assertEquals("Напряжение падает до 180 В", request[2]);
    }

    @Test
    public void powerQualityComplaintWithoutTheDateOfBirthIsNotSent() {
        PowerQualityActivity screen = ServicesTest.open(PowerQualityActivity.class, openTheme("000000023"));
        // Seven digits are not a full date, so the form asks for the date of birth and sends
        // nothing.
        fill(screen, R.id.editTextDateOfBirth, "3102198");
        screen.findViewById(R.id.button).performClick();
        assertEquals(screen.getString(R.string.enter_date_of_birth), toast());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }

    // ---- refund an overpayment ----

    /** The refund form's footer (the reason, the six file groups and the send button). */
    static View footer(ListView list) {
        // The footer is the adapter's last item; getView with a null convertView builds a fresh
        // view of it, independent of scrolling.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The list's row whose service is named so, scrolled into view. */
    static View row(ListView list, String service) {
        // Each position is selected and laid out in turn, because a ListView only has children for
        // visible rows; the first child that shows the service is returned.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.textViewService);
                if (name != null && name.getText().toString().equals(service)) return list.getChildAt(i);
            }
        }
        // Reached only when no position shows the service.
        throw new AssertionError("no row " + service);
    }

    /** Unticks the row's service. */
    static void uncheck(View row) {
        ((android.widget.CheckBox) row.findViewById(R.id.checkBox)).setChecked(false);
        // Idling runs the recalculation posted by the checkbox change before the test reads the
        // sum.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** An amount as the app sends it ("1 520,40", "400"). */
    static double amount(String text) {
        // Keeps the digits and commas, then makes the comma a point: 1 520,40 becomes 1520,40 and
        // then 1520.40, while 400 stays 400.
        return Double.parseDouble(text.replaceAll("[^0-9,]", "").replace(',', '.'));
    }

    static String dueDate(LocalDate date) {
        // The same day.month.year pattern as the due date the forms show.
        return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    static RefundFormActivity refundForm() {
        // Seeds the 600 overpayment before opening the refund theme, so the first screen lets the
        // user go on to the form.
        ServiceFormsEndpoints.addService(ACCOUNT, 2, 41, "Вывоз ТКО", 600);
        RefundActivity screen = ServicesTest.open(RefundActivity.class, openTheme("000000024"));
        screen.findViewById(R.id.button).performClick();
        return ServicesTest.open(RefundFormActivity.class, AppTestSupport.nextStarted(screen));
    }

    @Test
    public void refundOfTheOverpaymentIsFiledWithItsSixDocumentGroups() {
        // Readings are taken on the 1st only: once it has passed, they are due on next month's.
        CountvalEndpoints.setPeriods(ACCOUNT, 1, 1);
        RefundFormActivity form = refundForm();
        ListView list = form.findViewById(R.id.listView);
        LocalDate today = LocalDate.now();
        // With readings on the 1st only, the due date is today when today is the 1st, and
        // otherwise the 1st of next month.
        assertEquals(String.format(form.getString(R.string.countval_info), dueDate(today.getDayOfMonth() == 1 ? today : today.plusMonths(1).withDayOfMonth(1))),
                ((TextView) footer(list).findViewById(R.id.textViewCountvalInfo)).getText().toString());
        // Asks for 500 of the 600 overpayment; the sum view shows it with two decimals, a comma
        // and the ruble sign.
        type(row(list, "Вывоз ТКО").findViewById(R.id.editTextRefund), "500");
        assertEquals("500,00 ₽", form.sumView.getText().toString());
        View footer = footer(list);
        int[] buttons = {R.id.buttonAddFilePassport, R.id.buttonAddFileTenant, R.id.buttonAddFileProperty, R.id.buttonAddFileBank,
                R.id.buttonAddFileReceipt, R.id.buttonAddFileAgreement};
        // One file for each group, named document0 to document5; the server must count six.
        for (int i = 0; i < buttons.length; i++) pickFile(form, footer.findViewById(buttons[i]), "document" + i + ".pdf");
        footer.findViewById(R.id.button).performClick();

        Intent back = accept(form, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("refund", filed.endpoint);
        assertEquals("Энергосбыт", filed.form.get("provider"));
        assertEquals(form.getString(R.string.overpay_tv), filed.form.get("reason"));
        assertEquals("Вывоз ТКО", filed.form.get("service_arr_0"));
        assertEquals(500.00, amount(filed.form.get("amount_arr_0")), 0.001);
        assertEquals(6, filed.files);
        assertEquals(form.title, afterSync(back, "З-70001")[0]);
    }

    @Test
    public void refundWithAnIncompletePhoneAsksForIt() {
        RefundActivity screen = ServicesTest.open(RefundActivity.class, openTheme("000000024"));
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText("+7 (900) 123");
        // A phone that lacks its last digits fails with phone_err before any next screen starts.
        screen.findViewById(R.id.button).performClick();
        assertEquals(screen.getString(R.string.phone_err), toast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void refundAboveTheServicesOverpaymentIsNotSent() {
        RefundFormActivity form = refundForm();
        ListView list = form.findViewById(R.id.listView);
        // 700 is more than the service's 600 overpayment, so the send is refused with a toast that
        // names the service.
        type(row(list, "Вывоз ТКО").findViewById(R.id.editTextRefund), "700");
        footer(list).findViewById(R.id.button).performClick();
        assertEquals(String.format(form.getString(R.string.refund_service_limit), "Вывоз ТКО"), toast());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }

    @Test
    public void refundWithoutAnOverpaymentIsRejected() {
        RefundActivity screen = ServicesTest.open(RefundActivity.class, openTheme("000000024"));
        // No overpayment was seeded, so the first screen's button shows a rejection instead of the
        // form.
        screen.findViewById(R.id.button).performClick();
        AlertDialog rejected = AppTestSupport.shownAlert();
        assertEquals("По лицевому счёту нет переплаты для возврата", ((TextView) rejected.findViewById(R.id.textView2)).getText().toString());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    // ---- debt restructuring ----

    static RestructuringFormActivity restructuringForm() {
        // Adds a debt of 900 (a negative balance) next to the account's electricity debt, which
        // the sums below put at 1520.40.
        ServiceFormsEndpoints.addService(ACCOUNT, 3, 42, "Отопление", -900);
        RestructuringActivity screen = ServicesTest.open(RestructuringActivity.class, openTheme("000000025"));
        screen.findViewById(R.id.button).performClick();
        return ServicesTest.open(RestructuringFormActivity.class, AppTestSupport.nextStarted(screen));
    }

    @Test
    public void restructuringAgreementSendsTheChosenServicesTermAndOffice() {
        RestructuringFormActivity form = restructuringForm();
        ListView list = form.findViewById(R.id.listView);
        // Both debts are chosen at first: 30 % of each is due at once.
        assertEquals("726,12 ₽", form.sumTextView.getText().toString());
        uncheck(row(list, "Отопление"));
        assertEquals("456,12 ₽", form.sumTextView.getText().toString());
        // The header is item 0, and its seek bar sets the term: progress 6 is sent as period 6.
        View header = list.getAdapter().getView(0, null, list);
        ((android.widget.SeekBar) header.findViewById(R.id.seekBar)).setProgress(6);
        View footer = footer(list);
        // Office position 1 is sent by its name.
        select(footer.findViewById(R.id.spinnerOffice), 1);
        pickFile(form, footer.findViewById(R.id.buttonAddFile), "income.pdf");
        footer.findViewById(R.id.button).performClick();

        Intent back = accept(form, "З-70001");
        ServiceFormsEndpoints.Filed filed = lastFiled();
        assertEquals("restructuring", filed.endpoint);
        assertEquals("6", filed.form.get("period"));
        assertEquals("Центральный офис", filed.form.get("office"));
        assertEquals("Электроэнергия", filed.form.get("check_service_arr_0"));
        // summ_arr is the chosen service's whole debt and amount_arr its 30 % share; the unticked
        // service sends no index 1.
        assertEquals(1520.40, amount(filed.form.get("summ_arr_0")), 0.001);
        assertEquals(456.12, amount(filed.form.get("amount_arr_0")), 0.001);
        assertEquals(null, filed.form.get("check_service_arr_1"));
        assertEquals(456.12, amount(filed.form.get("total_sum")), 0.001);
        assertEquals(1, filed.files);
        assertEquals(form.theme, afterSync(back, "З-70001")[0]);
    }

    @Test
    public void restructuringWithAWrongEmailAsksForIt() {
        RestructuringActivity screen = ServicesTest.open(RestructuringActivity.class, openTheme("000000025"));
        ((EditText) screen.findViewById(R.id.editTextEmail)).setText("user00.mail.example");
        // An email without an @ fails with email_err.
        screen.findViewById(R.id.button).performClick();
        assertEquals(screen.getString(R.string.email_err), toast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restructuringWithNoServiceChosenIsNotSent() {
        RestructuringFormActivity form = restructuringForm();
        ListView list = form.findViewById(R.id.listView);
        // With both services unticked nothing is chosen, so restr_service is shown even though a
        // file is attached.
        uncheck(row(list, "Отопление"));
        uncheck(row(list, "Электроэнергия"));
        View footer = footer(list);
        pickFile(form, footer.findViewById(R.id.buttonAddFile), "income.pdf");
        footer.findViewById(R.id.button).performClick();
        assertEquals(form.getString(R.string.restr_service), toast());
        assertTrue(ServiceFormsEndpoints.filed(ACCOUNT).isEmpty());
    }
}
