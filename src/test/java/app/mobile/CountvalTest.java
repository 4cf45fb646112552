/*
 * Covers meter readings: the countval page with its meter pager and history, the add dialog and
 * its checks, contesting a reading that lowers consumption, and sending readings for a certificate
 * through CountvalAddActivity. Data comes from CountvalEndpoints, where cp1 starts with two
 * readings, so a count of three shows one reading stored and two shows none. waitForAlert idles
 * 100 ms and then polls the shown dialogs for a showing AlertDialog other than the one passed in.
 * History rows are UploadItem objects whose mimeType reads "0" for a reading just sent and "1"
 * once a later sync returns it.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import stubs.server.CountvalEndpoints;

/** Meters and readings: the "countval" page, one reading, contest, certificate readings. */
@RunWith(RobolectricTestRunner.class)
public class CountvalTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    static CountvalFragment openCountval(MainActivity main) {
        // Opens the meter page by its key rather than through a tab, then waits for the fragment
        // container to hold it.
        main.navigateTo("countval");
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CountvalFragment);
        return (CountvalFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String history(CountvalFragment page) {
        StringBuilder texts = new StringBuilder();
        // Each row is cast to UploadItem; the "name | title | mimeType" lines serve as assertion
        // messages.
        for (Object row : page.countvals) {
            UploadItem item = (UploadItem) row;
            texts.append(item.name).append(" | ").append(item.title).append(" | ").append(item.mimeType).append("\n");
        }
        return texts.toString();
    }

    static AddCountvalDialog openAddDialog(CountvalFragment page) {
        page.rootView.findViewById(R.id.addButton).performClick();
        // The dialog is a child fragment of the page tagged "CountvalAddFragment", found once the
        // button's transaction has run.
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("CountvalAddFragment") != null);
        return (AddCountvalDialog) page.getChildFragmentManager().findFragmentByTag("CountvalAddFragment");
    }

    static void submit(AddCountvalDialog dialog, String value) {
        dialog.countvalEdit.setText(value);
        // Setting the text goes through the dialog's input handling first, so the confirm button's
        // state and the amount are current when it is clicked.
        dialog.confirmButton.performClick();
    }

    static AlertDialog waitForAlert(AlertDialog before) {
        // Some warnings are shown 100 ms after the tap.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // A progress dialog may be shown after the alert, so the alert is looked up among all shown.
        AlertDialog[] shown = new AlertDialog[1];
        AppTestSupport.waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // The last matching dialog in the shown list is kept; passing the earlier alert as
                // before keeps it from being returned again.
                if (d instanceof AlertDialog && d != before && d.isShowing()) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    static MainActivity signedIn() {
        return MainShellTest.open(PinAndMainTest.signInWithPin());
    }

    @Test
    public void countvalPageShowsTheMetersHistoryNewestFirst() {
        CountvalFragment page = openCountval(signedIn());
        // One meter gives one pager page, and its id is cp1.
        assertEquals(1, page.viewPager.getAdapter().getCount());
        assertEquals("cp1", page.cplugId);
        String history = history(page);
        assertEquals(history, 2, page.countvals.size());
        // Newest first: the first row's title digits start with 1350, the second's with 1200.
        assertTrue(history, history.startsWith(((UploadItem) page.countvals.get(0)).name) && ((UploadItem) page.countvals.get(0)).title.replaceAll("\\D", "").startsWith("1350"));
        assertTrue(history, ((UploadItem) page.countvals.get(1)).title.replaceAll("\\D", "").startsWith("1200"));
        TextView info = page.headerView.findViewById(R.id.textViewPeriodInfo);
        // The stub's period runs from day 1 to 31, so the add button is visible whatever today's
        // date.
        assertEquals(String.format(page.getString(R.string.period_metrics), "1 - 31"), info.getText().toString());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.layoutButton).getVisibility());
    }

    @Test
    public void outsideTheAllowedDaysTheAddButtonIsHiddenAndTheDaysAreShown() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Picks a window that cannot hold today: on the 10th the window is 20 to 25, on the 20th
        // it is 1 to 5.
        int start = today <= 15 ? 20 : 1;
        int stop = today <= 15 ? 25 : 5;
        CountvalEndpoints.setPeriods("100200300", start, stop);
        CountvalFragment page = openCountval(signedIn());
        assertEquals(View.GONE, page.rootView.findViewById(R.id.layoutButton).getVisibility());
        TextView closed = page.headerView.findViewById(R.id.textViewPeriodClosed);
        assertEquals(View.VISIBLE, page.headerView.findViewById(R.id.layoutPeriodClosed).getVisibility());
        assertEquals(String.format(page.getString(R.string.period_metrics), start + " - " + stop), closed.getText().toString());
    }

    @Test
    public void aReadingIsSentSavedAndShownInTheHistoryAndTheNextSync() {
        MainActivity main = signedIn();
        CountvalFragment page = openCountval(main);
        AddCountvalDialog dialog = openAddDialog(page);
        // The dialog's previous value is the meter's last reading.
        assertEquals(1350.0, dialog.prevValue, 0.001);
        submit(dialog, "1410");
        AlertDialog accept = waitForAlert(null);
        // cp1 started with two readings, so exactly one was stored; it sits at index 2.
        assertEquals(1, CountvalEndpoints.readings("cp1").size() - 2);
        assertEquals(1410.0, CountvalEndpoints.readings("cp1").get(2).value, 0.001);
        // The server gets the date the dialog built, not one the test supplies.
        assertEquals(dialog.isoDate, CountvalEndpoints.readings("cp1").get(2).date);
        accept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert reloads the history, which then holds three rows.
        AppTestSupport.waitFor(() -> page.countvals.size() == 3);
        UploadItem newest = (UploadItem) page.countvals.get(0);
        assertTrue(history(page), newest.title.replaceAll("\\D", "").startsWith("1410"));
        assertEquals("0", newest.mimeType);
        // The next visit after a sync shows it as the company's reading.
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        MainActivity again = MainShellTest.open(new Intent(main.getIntent()));
        // Leaving the account page cancels its sync, so the page is left once the sync has ended.
        MyAccountFragment account = (MyAccountFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The account page's sync must end before the page is left, or the sync would be
        // cancelled.
        AppTestSupport.waitFor(() -> account.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        CountvalFragment second = openCountval(again);
        // After the sync the newest row carries "1", the flag for the company's reading.
        AppTestSupport.waitFor(() -> second.countvals.size() == 3 && "1".equals(((UploadItem) second.countvals.get(0)).mimeType));
    }

    @Test
    public void aReadingBelowThePreviousIsRefusedWithTheServersMessage() {
        CountvalFragment page = openCountval(signedIn());
        AddCountvalDialog dialog = openAddDialog(page);
        submit(dialog, "1000");
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal text is shown as is in the toast, and nothing was stored.
        assertEquals("Показание меньше предыдущего (1350.0)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CountvalEndpoints.readings("cp1").size());
    }

    @Test
    public void anEmptyValueCannotBeSentAndExtraDigitsAreCut() {
        CountvalFragment page = openCountval(signedIn());
        AddCountvalDialog dialog = openAddDialog(page);
        // The confirm button follows the field: off when empty, on with a value; an empty field
        // shows no error text.
        assertFalse(dialog.confirmButton.isEnabled());
        dialog.countvalEdit.setText("1400");
        assertTrue(dialog.confirmButton.isEnabled());
        dialog.countvalEdit.setText("");
        assertFalse(dialog.confirmButton.isEnabled());
        assertEquals("", dialog.errorView.getText().toString());
        // The meter has 5 digits.
        dialog.countvalEdit.setText("1234567");
        // Only five digits are kept, so "1234567" becomes "12345" and the amount follows the cut
        // text.
        assertEquals("12345", dialog.countvalEdit.getText().toString());
        assertEquals(12345.0, dialog.amount, 0.001);
    }

    static void addWaterMeter() {
        // Adds a second meter, cp10, for the account.
        CountvalEndpoints.addMeter("100200300", "cp10", "ХВС 55", 5, 10);
        // Gives cp10 a reading of 500 dated the first day of the previous month.
        CountvalEndpoints.addReading("cp10", LocalDate.now().withDayOfMonth(1).minusMonths(1).toString(), 500, 1);
    }

    @Test
    public void aNegativeConsumptionOffersToContestTheReading() {
        addWaterMeter();
        MainActivity main = signedIn();
        CountvalFragment page = openCountval(main);
        // Page 1 is cp10; selecting it updates cplugId, which the wait checks before the dialog
        // opens.
        page.viewPager.setCurrentItem(1);
        AppTestSupport.waitFor(() -> "cp10".equals(page.cplugId));
        AddCountvalDialog dialog = openAddDialog(page);
        // 400 is below the previous 500, so the warning offers to contest the reading instead of
        // refusing it.
        submit(dialog, "400");
        AlertDialog warning = waitForAlert(null);
        assertEquals(page.getString(R.string.controvert_countval), warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // Skips what the main screen started before (intents without a component).
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Intent request = started[0];
        assertEquals(RequestAddActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("cntst", request.getStringExtra("category"));
        assertEquals(page.getString(R.string.countval_controvertion), request.getStringExtra("theme"));
        assertTrue(request.getBooleanExtra("requireAttach", false));
        // The message extra carries the entered value, 400.
        assertTrue(request.getStringExtra("messagge"), request.getStringExtra("messagge").contains("400"));
        // Contesting stores no reading: cp10 keeps only its first one.
        assertEquals(1, CountvalEndpoints.readings("cp10").size());
        // The request form opens with the contest theme.
        RequestAddActivity form = Robolectric.buildActivity(RequestAddActivity.class, request).setup().get();
        // The request form accepts the intent's extras and stays open.
        assertFalse(form.isFinishing());
        StringBuilder texts = new StringBuilder();
        AppStart.collect(form.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains(page.getString(R.string.countval_controvertion)));
    }

    static CountvalAddActivity certificateReadings(String... cplugs) {
        MainActivity main = signedIn();
        Intent intent = new Intent(main, CountvalAddActivity.class);
        intent.putExtra("account", "100200300");
        intent.putExtra("description", "Для справки нужны показания");
        intent.putStringArrayListExtra("cplugList", new ArrayList<>(java.util.Arrays.asList(cplugs)));
        return Robolectric.buildActivity(CountvalAddActivity.class, intent).setup().get();
    }

    static EditText rowInput(CountvalAddActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listView);
        // Header first, then the drafts.
        View view = list.getAdapter().getView(row + 1, null, list);
        return view.findViewById(R.id.editTextCountval);
    }

    @Test
    public void certificateReadingsAreSentTogether() {
        CountvalAddActivity activity = certificateReadings("cp1");
        assertEquals(1, activity.countvalAdapter.items.size());
        rowInput(activity, 0).setText("1500");
        ListView list = activity.findViewById(R.id.listView);
        // The last adapter item is the footer holding the send button.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.button).performClick();
        AlertDialog done = waitForAlert(null);
        // One reading added to cp1's two, with the value typed in the row.
        assertEquals(3, CountvalEndpoints.readings("cp1").size());
        assertEquals(1500.0, CountvalEndpoints.readings("cp1").get(2).value, 0.001);
        assertNotNull(done);
    }

    @Test
    public void aCertificateReadingBelowThePreviousIsRejectedWithTheServersMessage() {
        CountvalAddActivity activity = certificateReadings("cp1");
        rowInput(activity, 0).setText("1000");
        ListView list = activity.findViewById(R.id.listView);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.button).performClick();
        AlertDialog rejected = waitForAlert(null);
        StringBuilder texts = new StringBuilder();
        AppStart.collect(rejected.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains(activity.getString(R.string.request_rejected)));
        // The rejection alert shows both the app's rejected text and the server's message, and
        // nothing is stored.
        assertTrue(texts.toString(), texts.toString().contains("Показание меньше предыдущего (1350.0)"));
        assertEquals(2, CountvalEndpoints.readings("cp1").size());
    }

    @Test
    public void certificateReadingsNeedEveryValue() {
        CountvalAddActivity activity = certificateReadings("cp1");
        ListView list = activity.findViewById(R.id.listView);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.button).performClick();
        // With a row left empty, a toast asks for every value and no request reaches the server.
        assertEquals(activity.getString(R.string.all_countvals_required), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CountvalEndpoints.readings("cp1").size());
    }
}
