/*
 * Robolectric tests that drive the app's online-services area end to end against stub server
 * endpoints: the services page, request forms, the request list and detail screens with rating,
 * four report screens, the identity check and the meter-documents notice. Static helpers sign in,
 * open the services page, tap a row by its title and capture the Intent the tap starts. Each
 * target activity is then built from that Intent, so a screen runs with the extras it really
 * receives. Tests change stub state in ServicesEndpoints, AccountEndpoints or CountvalEndpoints
 * before signing in, then check both the UI and the records the stubs keep, such as stored
 * requests and sent mails. Every test works on account 100200300, which starts with two stored
 * requests, as the repeated size checks of 2 show.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AccountEndpoints;
import stubs.server.CountvalEndpoints;
import stubs.server.ServicesEndpoints;

/** Online services: the services page, requests, reports, identity check, meter documents. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Signs in with the seeded account and opens the main screen. */
    static MainActivity signedIn() {
        // Delegates to the Intent overload below with the intent the PIN sign-in returns, so
        // callers get a main screen whose account-page sync is no longer running.
        return signedIn(PinAndMainTest.signInWithPin());
    }

    /**
     * Navigation swaps fragments asynchronously, so the helper polls until the container holds a
     * ServiceMenuFragment; casting earlier could meet the account fragment and throw
     * ClassCastException.
     */
    static ServiceMenuFragment openServices(MainActivity main) {
        main.navigateTo("services");
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceMenuFragment);
        return (ServiceMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads the titles from the fragment's item model, not from views, so rows that are off screen
     * and the "Header" and "Footer" items are included; tap treats an index in this list as the
     * adapter position.
     */
    static List<String> titles(ServiceMenuFragment page) {
        List<String> titles = new ArrayList<>();
        for (ServiceItem item : page.items) titles.add(item.title);
        return titles;
    }

    /** The row of the page at this position, scrolled into view and bound. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the viewport and findViewHolderForAdapterPosition
        // returns null for unbound positions, so the list is scrolled first and the holder is
        // polled for.
        list.scrollToPosition(position);
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the row with this title and returns the screen it starts. */
    static Intent tap(MainActivity main, ServiceMenuFragment page, String title) {
        // A missing title gives -1, and the assertion message then prints the whole title list to
        // show what the page offered.
        int position = titles(page).indexOf(title);
        assertTrue(title + " in " + titles(page), position >= 0);
        // Clearing first means getNextStartedActivity returns only what this click starts, or null
        // when the row shows a dialog instead, as the meter-documents test expects.
        shadowOf(main).clearNextStartedActivities();
        row(page.recyclerView, position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void servicesPageListsTheShownThemeGroupsAndFixedItemsAndRoutesEachTheme() {
        MainActivity main = signedIn();
        ServiceMenuFragment page = openServices(main);
        List<String> titles = titles(page);
        // Group titles such as "Обращения" or "Отчёты и справки" sit in the list as items of their
        // own, between the rows they group; with the seeded access every owner-only form and
        // report is present.
        assertEquals(List.of("Header", "Новое обращение", "Мои заявки",
                "Обращения", "Вопрос по начислениям", "Замена прибора учёта",
                "Договор и платежи", "Расторжение договора", "Поиск платежа", "Перенос платежа", "Качество электроэнергии", "Возврат переплаты", "Реструктуризация задолженности",
                "Отчёты и справки", "Квитанция", "Справка об отсутствии задолженности", "Детализация ОДН", "Отчёт о платежах", "Документы по приборам учёта",
                "Помощь", "Частые вопросы", "Footer"), titles);

        // getBooleanExtra defaults to true here, so assertFalse passes only if the extra is really
        // present and false; the same reasoning applies to the int default of 0 for fileLimit.
        Intent plain = tap(main, page, "Вопрос по начислениям");
        assertEquals(RequestAddActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("Вопрос по начислениям", plain.getStringExtra("theme"));
        assertEquals("Прошу проверить начисления за ", plain.getStringExtra("messagge"));
        assertEquals("Укажите период и услугу.", plain.getStringExtra("annotation"));
        assertEquals(5, plain.getIntExtra("fileLimit", 0));
        assertFalse(plain.getBooleanExtra("requireAttach", true));
        // The meter theme differs from the plain one in a larger file limit of 10 and a required
        // attachment; the default of false makes assertTrue prove the extra was set.
        Intent meter = tap(main, page, "Замена прибора учёта");
        assertEquals(10, meter.getIntExtra("fileLimit", 0));
        assertTrue(meter.getBooleanExtra("requireAttach", false));

        // Each pair is a row title and the simple name of the activity it must start; the loop
        // prefixes the app package before comparing class names.
        String[][] forms = {{"Расторжение договора", "ContractTerminationActivity"}, {"Поиск платежа", "PaymentSearchActivity"},
                {"Перенос платежа", "PaymentTransferTypeActivity"}, {"Качество электроэнергии", "PowerQualityActivity"},
                {"Возврат переплаты", "RefundActivity"}, {"Реструктуризация задолженности", "RestructuringActivity"}};
        for (String[] form : forms) {
            Intent screen = tap(main, page, form[0]);
            assertEquals(form[0], "app.mobile." + form[1], screen.getComponent().getClassName());
            assertEquals(form[0], screen.getStringExtra("theme"));
            // Form screens receive the signed-in account number as an extra, in addition to the
            // theme, which equals the row title.
            assertEquals("100200300", screen.getStringExtra("account"));
        }
        // Reports share ReportActivity and differ only by the mode extra; the default of -1 makes
        // a missing extra fail instead of matching mode 0 of the invoice.
        String[][] reports = {{"Квитанция", "0"}, {"Справка об отсутствии задолженности", "1"}, {"Детализация ОДН", "2"}, {"Отчёт о платежах", "3"}};
        for (String[] report : reports) {
            Intent screen = tap(main, page, report[0]);
            assertEquals(ReportActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(report[0], Integer.parseInt(report[1]), screen.getIntExtra("mode", -1));
        }
        assertEquals(FaqActivity.class.getName(), tap(main, page, "Частые вопросы").getComponent().getClassName());
    }


    /** The services page, opened from its tile on the account page. */
    static ServiceMenuFragment servicesOf(MainActivity main) {
        // The cast assumes the account page is the current fragment, which holds right after
        // signedIn; calling this after navigating elsewhere would throw ClassCastException.
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        account.getView().findViewById(R.id.servicesButton).performClick();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceMenuFragment);
        return (ServiceMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The toast can appear after a background call ends, so this polls until a toast text exists
     * and returns the latest one.
     */
    static String toast() {
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target class first makes wrong routing fail with both class names shown,
        // rather than with an error from building the wrong activity; setup() then drives the
        // activity through create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a file in the system picker the screen opens with the button. */
    static void pickFile(Activity screen, int button, String name) {
        // Clearing the started activities afterwards drops the picker intent, so a later check of
        // started activities sees what the screen starts next and not the file picker.
        ServiceFormsTest.pickFile(screen, screen.findViewById(button), name);
        shadowOf(screen).clearNextStartedActivities();
    }

    /** The dialog's title and text (dialog_icon_text). */
    static String dialogText(AlertDialog dialog) {
        // Joining title and text with " | " lets a test compare both parts of the dialog in one
        // string.
        return text(dialog.getWindow().getDecorView(), R.id.textView1) + " | " + text(dialog.getWindow().getDecorView(), R.id.textView2);
    }

    /** The intent as another process receives it. */
    static Intent parceled(Intent intent) {
        // Writing the intent to a Parcel and reading it back makes every extra go through real
        // marshalling, as it would between processes.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start where the write began; without rewinding, createFromParcel would
        // read from the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The Parcelable RequestItem extra is unmarshalled lazily on first access, and it needs a
        // class loader that can find app classes, so the app's loader is set on the copy.
        copy.setExtrasClassLoader(RequestItem.class.getClassLoader());
        return copy;
    }

    static String download(String url) throws Exception {
        // URL.openStream fetches the document the stub server serves at the address the view
        // intent carries.
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps every byte to exactly one char, so binary PDF content survives and
            // ASCII markers such as "%PDF-1.4" and "(Account ...)" can be searched as plain text.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    // ---- the services page ----

    @Test
    public void withoutTheOwnersServicesTheCertificateReportAndEnabledFormsAreHidden() {
        // Access is changed before sign-in so that the services page is built from the reduced
        // state.
        ServicesEndpoints.setExtendedAccess("100200300", false);
        ServiceMenuFragment page = servicesOf(signedIn());
        List<String> titles = titles(page);
        // Forms and reports without the owner requirement stay on the page: payment search, power
        // quality, the invoice and the ODN detail.
        assertTrue(titles.toString(), titles.containsAll(List.of("Поиск платежа", "Качество электроэнергии", "Квитанция", "Детализация ОДН")));
        for (String hidden : new String[]{"Расторжение договора", "Перенос платежа", "Возврат переплаты", "Реструктуризация задолженности",
                "Справка об отсутствии задолженности", "Отчёт о платежах"}) {
            assertFalse(hidden, titles.contains(hidden));
        }
    }

    @Test
    public void anOwnerStillToBeVerifiedIsSentToTheIdentityCheckFromOwnersServices() {
        ServicesEndpoints.setExtendedAccess("100200300", false);
        // With account field "type" set to 4 and no extended access, the owner-only rows stay on
        // the page but route to the identity check instead of their forms.
        ServicesEndpoints.setAccountField("100200300", "type", 4);
        MainActivity main = signedIn();
        ServiceMenuFragment page = servicesOf(main);
        assertEquals(VerifyActivity.class.getName(), tap(main, page, "Реструктуризация задолженности").getComponent().getClassName());
        assertEquals(VerifyActivity.class.getName(), tap(main, page, "Справка об отсутствии задолженности").getComponent().getClassName());
        assertEquals(VerifyActivity.class.getName(), tap(main, page, "Отчёт о платежах").getComponent().getClassName());
        // Forms that need no check and the invoice open as for anyone.
        assertEquals(PaymentSearchActivity.class.getName(), tap(main, page, "Поиск платежа").getComponent().getClassName());
        assertEquals(ReportActivity.class.getName(), tap(main, page, "Квитанция").getComponent().getClassName());
    }

    @Test
    public void headerCountsRequestsInProgressAndDoneWithTheNewAnswersBadge() {
        MainActivity main = signedIn();
        ServiceMenuFragment page = servicesOf(main);
        // Position 0 is the "Header" item; the seeded requests give one in progress, one done and
        // one new answer.
        View header = row(page.recyclerView, 0).itemView;
        assertEquals("1", text(header, R.id.textViewProgress));
        assertEquals("1", text(header, R.id.textViewDone));
        assertEquals("1", text(header, R.id.textViewBadge));
        shadowOf(main).clearNextStartedActivities();
        // The done counter opens the request list in mode 1, while the progress counter opens it
        // in mode 0.
        header.findViewById(R.id.layoutDone).performClick();
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestListActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("mode", -1));
        header.findViewById(R.id.layoutProgress).performClick();
        // getNextStartedActivity consumes the intent it returns, so this second call, made with no
        // clearing, sees only the progress click.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("mode", -1));
    }

    // ---- send a request ----

    @Test
    public void aThemedRequestWithAFileIsSentAndComesBackInMyRequestsAfterTheSync() {
        MainActivity main = signedIn();
        RequestAddActivity form = open(RequestAddActivity.class, tap(main, servicesOf(main), "Замена прибора учёта"));
        assertEquals("Приложите акт ввода прибора учёта в эксплуатацию.", text(form.rootLayout, R.id.textViewAnnotation));
        // The theme picker is hidden because the tapped row already fixes the theme.
        assertEquals(View.GONE, form.findViewById(R.id.themeLayout).getVisibility());
        form.messageEdit.setText("Прошу заменить счётчик, акт приложен");
        pickFile(form, R.id.buttonAddFile, "act.pdf");
        assertEquals(View.VISIBLE, form.fileList.getVisibility());
        form.findViewById(R.id.addButton).performClick();

        AlertDialog accepted = AppTestSupport.shownAlert();
        List<ServicesEndpoints.Request> sent = ServicesEndpoints.requests("100200300");
        // The request just sent is the last one the stub stored; the dialog title is expected to
        // carry its registration number.
        ServicesEndpoints.Request request = sent.get(sent.size() - 1);
        assertEquals("Обращение № " + request.number + " принято", text(accepted.getWindow().getDecorView(), R.id.textView1));
        assertEquals("Замена прибора учёта", request.topic);
        assertEquals("Прошу заменить счётчик, акт приложен", request.text);
        // Phone and email were never typed into the form, so they come from the account's profile
        // data.
        assertEquals("89001234567", request.phone);
        assertEquals("user00@mail.example", request.email);
        assertEquals(1, request.files);
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the dialog returns to MainActivity with nav "services", which reopens the services
        // page instead of the account page.
        Intent back = AppTestSupport.nextStarted(form);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("services", back.getStringExtra("nav"));

        // Back on the services page the request counts as in progress at once.
        MainActivity services = MainShellTest.open(back);
        ServiceMenuFragment page = (ServiceMenuFragment) services.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Two requests in progress are the seeded one plus the new one, counted locally before any
        // sync with the server.
        assertEquals("2", text(row(page.recyclerView, 0).itemView, R.id.textViewProgress));

        // The next visit syncs; my requests then show the company's copy, text included.
        MainActivity again = signedIn(new Intent(main.getIntent()));
        RequestListActivity list = open(RequestListActivity.class, tap(again, servicesOf(again), "Мои заявки"));
        RequestItem newest = null;
        // The match is on registration number; if nothing matches, newest stays null and the next
        // line fails with NullPointerException.
        for (Object item : list.requests) if (request.number.equals(((RequestItem) item).registrationNumber)) newest = (RequestItem) item;
        assertEquals("Прошу заменить счётчик, акт приложен", newest.textRequest);
        assertEquals("В работе", newest.statusName);
    }

    @Test
    public void aFreeFormRequestTakesTheThemePickedInTheForm() {
        MainActivity main = signedIn();
        RequestAddActivity form = open(RequestAddActivity.class, tap(main, servicesOf(main), "Новое обращение"));
        Spinner themes = form.findViewById(R.id.spinnerTheme);
        // The first spinner entry is a prompt, not a theme; submitting with it selected only shows
        // a toast, and the stub still holds its two seeded requests.
        assertEquals("Выберите тему обращения", themes.getSelectedItem());
        form.findViewById(R.id.addButton).performClick();
        assertEquals("Выберите тему обращения", toast());
        assertEquals(2, ServicesEndpoints.requests("100200300").size());

        // Position 1 is the first real theme; idling the main looper runs the spinner's posted
        // selection callback, which fills in the message template and the annotation.
        themes.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Вопрос по начислениям", themes.getSelectedItem());
        assertEquals("Прошу проверить начисления за ", form.messageEdit.getText().toString());
        assertEquals("Укажите период и услугу.", text(form.rootLayout, R.id.textViewAnnotation));
        // Appending keeps the template, so the text sent is the template followed by the typed
        // word.
        form.messageEdit.append("ноябрь");
        form.findViewById(R.id.addButton).performClick();
        AlertDialog accepted = AppTestSupport.shownAlert();
        // Index 2 is the first request after the two seeded ones.
        ServicesEndpoints.Request request = ServicesEndpoints.requests("100200300").get(2);
        assertTrue(dialogText(accepted), dialogText(accepted).contains(request.number));
        assertEquals("Вопрос по начислениям", request.topic);
        assertEquals("Прошу проверить начисления за ноябрь", request.text);
    }

    @Test
    public void aThemeThatNeedsDocumentsIsNotSentWithoutThem() {
        MainActivity main = signedIn();
        RequestAddActivity form = open(RequestAddActivity.class, tap(main, servicesOf(main), "Замена прибора учёта"));
        // The text is present but no file is attached, which the required-attachment theme refuses
        // with a toast before anything is stored.
        form.messageEdit.setText("Прошу заменить счётчик");
        form.findViewById(R.id.addButton).performClick();
        assertEquals("Прикрепите необходимые документы", toast());
        assertEquals(2, ServicesEndpoints.requests("100200300").size());
    }

    @Test
    public void anEmptyRequestTextIsRefusedWithTheServersMessage() {
        MainActivity main = signedIn();
        RequestAddActivity form = open(RequestAddActivity.class, tap(main, servicesOf(main), "Вопрос по начислениям"));
        // A whitespace-only text gives this toast and no new stored request.
        form.messageEdit.setText("  ");
        form.findViewById(R.id.addButton).performClick();
        assertEquals("Не указан текст обращения", toast());
        assertEquals(2, ServicesEndpoints.requests("100200300").size());
    }

    /**
     * Opens the main screen once the account page's sync has ended (leaving the page cancels it;
     * the page syncs on opening only when there is an amount to pay).
     */
    static MainActivity signedIn(Intent intent) {
        MainActivity main = MainShellTest.open(intent);
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A null task means no sync was started; any status other than RUNNING ends the wait.
        AppTestSupport.waitFor(() -> account.loadTask == null || account.loadTask.getStatus() != AsyncTask.Status.RUNNING);
        return main;
    }

    // ---- my requests ----

    static RequestListActivity myRequests(MainActivity main) {
        return open(RequestListActivity.class, tap(main, servicesOf(main), "Мои заявки"));
    }

    static int positionOf(RequestListActivity list, String number) {
        // This is a linear search by registration number; a miss throws AssertionError naming the
        // number, so the failure is clear.
        for (int i = 0; i < list.requests.size(); i++) if (number.equals(((RequestItem) list.requests.get(i)).registrationNumber)) return i;
        throw new AssertionError(number);
    }

    @Test
    public void myRequestsListTheRequestsAndADoneOneShowsItsAnswerAndIsRated() {
        RequestListActivity list = myRequests(signedIn());
        // The first row is the request still in progress, so it has no rate button; the second is
        // a done one with an unread dot and a rate button.
        assertEquals(3, list.requests.size());
        View open = row(list.requestList, 0).itemView;
        assertEquals("Л-0950", text(open, R.id.textViewRegNum));
        assertEquals("В работе", text(open, R.id.textViewStatusName));
        assertEquals(View.GONE, open.findViewById(R.id.buttonRate).getVisibility());
        View done = row(list.requestList, 1).itemView;
        assertEquals("Л-0901", text(done, R.id.textViewRegNum));
        assertTrue(text(done, R.id.textViewStatusName), text(done, R.id.textViewStatusName).startsWith("Выполнена "));
        assertEquals(View.VISIBLE, done.findViewById(R.id.imageViewDot).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.buttonRate).getVisibility());

        shadowOf(list).clearNextStartedActivities();
        // Clicking the card starts the detail screen; parceled checks that the request survives
        // the trip through a Parcel.
        done.findViewById(R.id.cardView).performClick();
        // The request travels to the detail screen inside the intent, written to a parcel.
        RequestDetailActivity detail = open(RequestDetailActivity.class, parceled(shadowOf(list).getNextStartedActivity()));
        View page = detail.findViewById(R.id.scrollView);
        assertEquals("Л-0901", text(page, R.id.textViewRegNum));
        assertEquals("Вопрос по начислениям", text(page, R.id.textViewTopic));
        assertEquals("Прошу проверить начисления за октябрь", text(page, R.id.textViewTextRequest));
        assertEquals("Начисления проверены, ошибок нет.", text(page, R.id.textViewTextResult));
        assertEquals(View.VISIBLE, detail.rateButton.getVisibility());
        detail.rateButton.performClick();
        AlertDialog rate = AppTestSupport.shownAlert();
        Button send = rate.getButton(DialogInterface.BUTTON_POSITIVE);
        // Send stays disabled until a mark is chosen; the top mark needs no comment, so one click
        // is enough to enable it.
        assertFalse(send.isEnabled());
        rate.findViewById(R.id.buttonGreat).performClick();
        send.performClick();
        AppTestSupport.waitFor(() -> detail.rateButton.getVisibility() == View.GONE);
        // Index 0 of the stub store holds the rated request; rate 0 is also the value the
        // refused-rating test sets to make a request count as already rated.
        ServicesEndpoints.Request rated = ServicesEndpoints.requests("100200300").get(0);
        assertEquals("GREAT", rated.evaluation);
        assertEquals(0, rated.rate);
    }

    @Test
    public void aBadMarkNeedsACommentAndTheRatedRequestLosesItsRateButtonInTheList() {
        RequestListActivity list = myRequests(signedIn());
        row(list.requestList, positionOf(list, "Л-0901")).itemView.findViewById(R.id.buttonRate).performClick();
        AlertDialog rate = AppTestSupport.shownAlert();
        Button send = rate.getButton(DialogInterface.BUTTON_POSITIVE);
        // A bad mark shows the comment field; the short comment keeps send disabled and the longer
        // one enables it, so a minimum length is enforced between the two.
        rate.findViewById(R.id.buttonBad).performClick();
        EditText comment = rate.findViewById(R.id.editTextMessage);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.commentLayout).getVisibility());
        comment.setText("долго");
        assertFalse(send.isEnabled());
        comment.setText("Ответили только через неделю");
        assertTrue(send.isEnabled());
        send.performClick();
        // The wait follows the model's allowRate flag, and the re-bound row is then expected to
        // hide its rate button.
        AppTestSupport.waitFor(() -> !((RequestItem) list.requests.get(positionOf(list, "Л-0901"))).allowRate);
        assertEquals(View.GONE, row(list.requestList, positionOf(list, "Л-0901")).itemView.findViewById(R.id.buttonRate).getVisibility());
        ServicesEndpoints.Request rated = ServicesEndpoints.requests("100200300").get(0);
        assertEquals("BAD", rated.evaluation);
        assertEquals("Ответили только через неделю", rated.comment);
    }

    @Test
    public void aRequestRatedElsewhereIsRefusedWithTheServersMessage() {
        RequestListActivity list = myRequests(signedIn());
        // The stub is changed after the list has loaded, so the client still offers rating while
        // the server refuses it; the stored evaluation then stays null.
        ServicesEndpoints.requests("100200300").get(0).rate = 0;
        row(list.requestList, positionOf(list, "Л-0901")).itemView.findViewById(R.id.buttonRate).performClick();
        AlertDialog rate = AppTestSupport.shownAlert();
        rate.findViewById(R.id.buttonFine).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Оценка этой заявки уже получена", toast());
        assertEquals(null, ServicesEndpoints.requests("100200300").get(0).evaluation);
    }

    @Test
    public void anAnswerGivenByTheCompanyArrivesWithTheNextSync() {
        MainActivity main = signedIn();
        // The answer is stored on the server before the list opens, yet the first list still shows
        // the old status because it shows the state from before the sync.
        ServicesEndpoints.answer("Л-0950", "Прибор заменён 10 декабря.");
        RequestListActivity before = myRequests(main);
        assertEquals("В работе", ((RequestItem) before.requests.get(positionOf(before, "Л-0950"))).statusName);
        // A new MainActivity syncs, and the answered request comes back done with its answer text,
        // marked unread and open for rating.
        MainActivity again = signedIn(new Intent(main.getIntent()));
        RequestListActivity done = open(RequestListActivity.class, tap(again, servicesOf(again), "Мои заявки"));
        RequestItem answered = (RequestItem) done.requests.get(positionOf(done, "Л-0950"));
        assertEquals("Выполнена", answered.statusName);
        assertEquals("Прибор заменён 10 декабря.", answered.textResult);
        assertTrue(answered.unread);
        assertTrue(answered.allowRate);
    }

    // ---- the invoice ----

    static ReportActivity report(String title) {
        MainActivity main = signedIn();
        return open(ReportActivity.class, tap(main, servicesOf(main), title));
    }

    static void choose(ReportActivity report, int spinner, String label) {
        Spinner s = report.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Items are matched by their label; setSelection is followed by a looper idle so that
            // the selection listener runs before the caller goes on.
            if (label.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown label fails with the label itself as the message.
        throw new AssertionError(label);
    }

    static void byMail(ReportActivity report, String email) {
        RadioGroup method = report.findViewById(R.id.radioGroupMethod);
        // The second radio button selects delivery by mail; clicking it checks it and fires the
        // group's change listener.
        method.getChildAt(1).performClick();
        ((EditText) report.findViewById(R.id.editTextEmail)).setText(email);
    }

    @Test
    public void theInvoiceOfAPeriodOpensAsAPdfOfTheAccountsData() throws Exception {
        ReportActivity report = report("Квитанция");
        assertEquals("ул. Ленина, д. 1, кв. 5", text(report.getWindow().getDecorView(), R.id.textViewAddress));
        choose(report, R.id.spinnerPeriod, "ноябрь 2026");
        // In view mode the action starts ACTION_VIEW on a PDF served by the stub server, not a
        // mail request.
        report.actionButton.performClick();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        String pdf = download(view.getData().toString());
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.trim().endsWith("%%EOF"));
        // The PDF is expected to carry the account, the first day of the chosen period and the
        // amount to pay as text strings.
        assertTrue(pdf, pdf.contains("(Account 100200300)") && pdf.contains("(Period 2026-11-01)") && pdf.contains("(To pay 760.20 RUB)"));
    }

    @Test
    public void theInvoiceIsSentByMail() {
        ReportActivity report = report("Квитанция");
        choose(report, R.id.spinnerPeriod, "октябрь 2026");
        byMail(report, "owner@mail.example");
        // Switching to mail changes the action button's label.
        assertEquals("Отправить на почту", report.actionButton.getText().toString());
        report.actionButton.performClick();
        AlertDialog sent = AppTestSupport.shownAlert();
        assertTrue(dialogText(sent), dialogText(sent).endsWith(" | Квитанция отправлена на электронную почту owner@mail.example."));
        // The stub records each mail with a kind, the address and details; for the invoice the
        // details are the first day of the chosen period.
        ServicesEndpoints.Mail mail = ServicesEndpoints.MAILS.get(0);
        assertEquals("bill", mail.kind);
        assertEquals("owner@mail.example", mail.email);
        assertEquals("2026-10-01", mail.details);
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(report).getComponent().getClassName());
    }

    @Test
    public void aReportIsNotMailedToAWrongAddress() {
        ReportActivity report = report("Квитанция");
        // An address without a domain dot is refused with a toast, and no mail is recorded.
        byMail(report, "owner@mail");
        report.actionButton.performClick();
        assertEquals("Неверный адрес электронной почты", toast());
        assertTrue(ServicesEndpoints.MAILS.isEmpty());
    }

    // ---- the no-debt certificate ----

    @Test
    public void theNoDebtCertificateIsSentWhenThereIsNoDebtAndTheReadingsAreIn() {
        // A zero balance plus a reading dated today for meter cp1 meets both conditions for the
        // certificate.
        AccountEndpoints.setLastBalance("100200300", 0);
        CountvalEndpoints.addReading("cp1", LocalDate.now().toString(), 1400, 1);
        ReportActivity report = report("Справка об отсутствии задолженности");
        assertEquals("Иванов Иван Иванович", ((Spinner) report.findViewById(R.id.spinnerPerson)).getSelectedItem());
        ((EditText) report.findViewById(R.id.editTextEmail)).setText("owner@mail.example");
        report.actionButton.performClick();
        AlertDialog sent = AppTestSupport.shownAlert();
        assertEquals("Запрос выполнен | Справка об отсутствии задолженности отправлена на owner@mail.example", dialogText(sent));
        assertEquals("cert_debt", ServicesEndpoints.MAILS.get(0).kind);
        // The details end with " P" followed by the account number.
        assertTrue(ServicesEndpoints.MAILS.get(0).details.endsWith(" P100200300"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(report).getComponent().getClassName());
    }

    @Test
    public void missingReadingsOpenTheReadingsFormForTheCertificate() {
        // The balance is zero but no reading exists for this month, so the action opens the
        // readings form for the account's meters instead of mailing.
        AccountEndpoints.setLastBalance("100200300", 0);
        ReportActivity report = report("Справка об отсутствии задолженности");
        ((EditText) report.findViewById(R.id.editTextEmail)).setText("owner@mail.example");
        report.actionButton.performClick();
        Intent readings = AppTestSupport.nextStarted(report);
        assertEquals(CountvalAddActivity.class.getName(), readings.getComponent().getClassName());
        assertEquals(List.of("cp1"), readings.getStringArrayListExtra("cplugList"));
        assertEquals("Для справки передайте показания приборов учёта за текущий месяц", readings.getStringExtra("description"));
        assertTrue(ServicesEndpoints.MAILS.isEmpty());
    }

    @Test
    public void aDebtRefusesTheCertificateWithTheServersMessage() {
        // With the seeded balance left in place, the debt refuses the certificate, and OK on the
        // refusal starts nothing.
        ReportActivity report = report("Справка об отсутствии задолженности");
        ((EditText) report.findViewById(R.id.editTextEmail)).setText("owner@mail.example");
        report.actionButton.performClick();
        AlertDialog refused = AppTestSupport.shownAlert();
        assertEquals("Запрос отклонён | Справка не выдана: задолженность 1520.40 ₽", dialogText(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(null, shadowOf(report).getNextStartedActivity());
        assertTrue(ServicesEndpoints.MAILS.isEmpty());
    }

    // ---- the ODN detail ----

    @Test
    public void theOdnDetailOfAPeriodOpensAsAPdfOrGoesByMail() throws Exception {
        ReportActivity report = report("Детализация ОДН");
        choose(report, R.id.spinnerPeriod, "ноябрь 2026");
        report.actionButton.performClick();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        String pdf = download(view.getData().toString());
        // The ODN PDF carries the period's first day and its volume in kWh as text.
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.contains("(Period 2026-11-01)") && pdf.contains("(Volume 14.0 kWh)"));

        // Mail is switched on in the same screen after the PDF was viewed, so one screen serves
        // both delivery methods.
        byMail(report, "owner@mail.example");
        report.actionButton.performClick();
        AlertDialog sent = AppTestSupport.shownAlert();
        assertEquals("Запрос выполнен | Детализация ОДН за 2026-11-01 отправлена на owner@mail.example", dialogText(sent));
        assertEquals("odn", ServicesEndpoints.MAILS.get(0).kind);
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(report).getComponent().getClassName());
    }

    @Test
    public void aPeriodWithoutOdnIsRefusedWithTheServersMessage() {
        ReportActivity report = report("Детализация ОДН");
        // The later period has no ODN data, so the server refuses and nothing is mailed.
        choose(report, R.id.spinnerPeriod, "декабрь 2026");
        byMail(report, "owner@mail.example");
        report.actionButton.performClick();
        AlertDialog refused = AppTestSupport.shownAlert();
        assertEquals("Запрос отклонён | За 2026-12-01 детализации ОДН нет", dialogText(refused));
        assertTrue(ServicesEndpoints.MAILS.isEmpty());
    }

    // ---- the payment report ----

    @Test
    public void thePaymentReportForTheDateRangeIsSentByMail() {
        ReportActivity report = report("Отчёт о платежах");
        // The default range runs from the first period to today in dd.MM.yyyy form, so today is
        // formatted the same way for comparison.
        String today = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertEquals("01.10.2026 - " + today, ((EditText) report.findViewById(R.id.dateRangeEditText)).getText().toString());
        // The range picker opens on it, from the first period to today, and gives it back on OK.
        report.findViewById(R.id.dateRangeEditText).performClick();
        // Fragment transactions commit asynchronously, so the looper is idled before looking up
        // the picker by its tag; another idle after confirm lets the result reach the field.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) report.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("01.10.2026 - " + today, ((EditText) report.findViewById(R.id.dateRangeEditText)).getText().toString());
        assertEquals("Энергосбыт", ((Spinner) report.findViewById(R.id.spinnerProvider)).getSelectedItem());
        ((EditText) report.findViewById(R.id.editTextEmail)).setText("owner@mail.example");
        report.actionButton.performClick();
        AlertDialog sent = AppTestSupport.shownAlert();
        assertEquals("Запрос выполнен | Отчёт о платежах за 2026-10-01 – " + LocalDate.now() + " отправлен на owner@mail.example", dialogText(sent));
        // The mail details join the range with "..", then " P" with the account number, then the
        // trailing field the stub records.
        assertEquals("2026-10-01.." + LocalDate.now() + " P100200300 1", ServicesEndpoints.MAILS.get(0).details);
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(report).getComponent().getClassName());
    }

    // ---- identity check ----

    @Test
    public void anOwnerVerifiesTheAccountWithDocumentsFromTheAccountPage() {
        // With account field "verify_status" set to 4, the account page shows the verify block
        // with its button.
        ServicesEndpoints.setAccountField("100200300", "verify_status", 4);
        MainActivity main = signedIn();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutVerify).getVisibility());
        shadowOf(main).clearNextStartedActivities();
        page.findViewById(R.id.buttonVerify).performClick();
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) verify.findViewById(R.id.editText3)).setText("owner@mail.example");
        // Without an attached file the next step is refused with a toast and nothing is sent.
        verify.findViewById(R.id.buttonNext1).performClick();
        assertEquals("Прикрепите необходимые документы", toast());
        pickFile(verify, R.id.buttonAddFile, "passport.jpg");
        assertEquals(View.VISIBLE, verify.fileLayout.getVisibility());
        verify.findViewById(R.id.buttonNext1).performClick();

        AlertDialog accepted = AppTestSupport.shownAlert();
        // Index 2 is the first request after the two seeded ones; the check is sent as a request
        // with the verify theme and a fixed text.
        ServicesEndpoints.Request request = ServicesEndpoints.requests("100200300").get(2);
        assertTrue(dialogText(accepted), dialogText(accepted).contains(request.number));
        assertEquals(ServicesEndpoints.VERIFY_THEME, request.topic);
        assertEquals("Прошу проверить документы, подтверждающие права на лицевой счёт.", request.text);
        assertEquals("89001234567", request.phone);
        // The phone comes from the profile, while the email is the one typed into the form.
        assertEquals("owner@mail.example", request.email);
        assertEquals(1, request.files);
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(verify).getComponent().getClassName());
    }

    // ---- meter documents ----

    @Test
    public void meterDocumentsExplainWhereTheyAreAndOpenTheCompanysSite() {
        MainActivity main = signedIn();
        ServiceMenuFragment page = servicesOf(main);
        // The row opens a dialog instead of an activity, so tap returns null.
        assertEquals(null, tap(main, page, "Документы по приборам учёта"));
        AlertDialog info = AppTestSupport.shownAlert();
        assertEquals("Документы по приборам учёта | Документы по приборам учёта доступны на сайте компании.", dialogText(info));
        // OK on the dialog leaves the app through ACTION_VIEW on the company site's address.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent site = AppTestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://portal.example/docs/acts/", site.getDataString());
    }
}
