/*
 * Tests the bonus programme end to end against the stub server: the bonus page reached from the
 * account page, joining from the about screen, spending points on fines, transferring points to
 * another account, and the partners list. Each test sets the account's bonus state with
 * BonusEndpoints, navigates by tapping, and follows started intents with nextScreen. Each target
 * activity is built from that intent, so extras such as "mode" and "nav" carry the route. Results
 * are checked both on screen and through the server's stored points and fines, and refusals are
 * matched against the toast or alert text the server sends back.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.BonusEndpoints;

/** The bonus programme: the bonus page, joining, spending on fines, transfers and partners. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Account number given to every BonusEndpoints set-up and check; 100200301 serves as the
     * second, receiving account in the transfer tests.
     */
    static final String ACCOUNT = "100200300";

    /** Signs in with a PIN and taps the bonus line of the account page, once its sync has ended. */
    static MainActivity signInAndTapBonus() {
        MainActivity activity = MainShellTest.open(PinAndMainTest.signInWithPin());
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("myaccount") != null);
        MyAccountFragment account = (MyAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("myaccount");
        // The bonus line's visibility and text are set by the account page's load task, so the tap
        // waits until that task has finished.
        AppTestSupport.waitFor(() -> account.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        View line = account.getView().findViewById(R.id.layoutBonus);
        assertEquals(View.VISIBLE, line.getVisibility());
        line.performClick();
        return activity;
    }

    /** The bonus page, reached from the account page. */
    static BonusFragment openBonus() {
        return bonusPageOf(signInAndTapBonus());
    }

    /** The bonus page the main screen shows, waiting for it. */
    static BonusFragment bonusPageOf(MainActivity main) {
        // Opening the bonus page is asynchronous, so this waits until the container holds a
        // BonusFragment.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BonusFragment);
        return (BonusFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The next screen the app starts, past the permission requests the main screen makes. */
    static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // Drains the queue of started activities, dropping permission-request intents. It
            // returns the first other intent and leaves any later ones queued. Dropped permission
            // intents are gone for later calls.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Fails when the app started a screen, once its background tasks have ended and posted their results. */
    static void assertNoScreenStarted(Activity activity) {
        // Waits until the AsyncTask pool has no running task, so a screen started when a task ends
        // is already queued. Then every intent left in the queue must be a permission request.
        AppTestSupport.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
    }

    /** The row view the bonus page shows at the position, laid out. */
    static View row(BonusFragment page, int position) {
        RecyclerView list = page.recyclerView;
        // Measuring and laying out at fixed 1080 × 6000 makes the RecyclerView create and bind
        // holders. Without a layout pass, findViewHolderForAdapterPosition has no holder to find,
        // and the tall height keeps every row in range.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bonusPageShowsTheBalanceTheEventsAndTheCardsBarcode() throws Exception {
        // enrol puts the account in the programme with 750 points.
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusFragment page = openBonus();
        View header = row(page, 0);
        assertEquals("750", text(header, R.id.textViewBonusSaldo));
        assertEquals("баллов", text(header, R.id.textViewPoints));
        assertEquals("2990002003001", text(header, R.id.textViewBonusId));
        assertEquals("Энергосбыт", text(header, R.id.textViewOrgName));
        // 30 of the points burn at the end of the month
        assertTrue(text(header, R.id.textViewBonusExpire).startsWith("30 баллов сгорят "));
        // newest first, between the header and the footer
        assertEquals(4, page.adapter.getItemCount());
        // Row 1 is the newest event, above the welcome points in row 2.
        assertEquals("Своевременная оплата", text(row(page, 1), R.id.textViewDescr));
        assertEquals("+650", text(row(page, 1), R.id.textViewAmount));
        assertEquals("Приветственные баллы", text(row(page, 2), R.id.textViewDescr));

        // The barcode icon in the header opens a dialog with the card number and its barcode
        // image.
        header.findViewById(R.id.imageViewBarScan).performClick();
        assertTrue(page.dialog.isShowing());
        assertEquals("2990002003001", page.barCodeText.getText().toString());
        Bitmap barcode = ((BitmapDrawable) page.barCodeView.getDrawable()).getBitmap();
        // getPixels copies the bitmap into ARGB ints row by row, with a stride of one width. ZXing
        // then binarises them and decodes them as EAN-13, which checks that the image itself
        // encodes the number and not only the caption.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("2990002003001", new EAN13Reader().decode(read).getText());
    }

    @Test
    public void joiningFromTheAccountPageEnrolsTheAccountAndOpensItsBonusPage() {
        // offer leaves the account outside the programme: the account page shows the promo text,
        // and tapping the line starts the join screen instead of the bonus page.
        BonusEndpoints.offer(ACCOUNT);
        MainActivity main = signInAndTapBonus();
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount");
        assertEquals(main.getString(R.string.bonus_program_prormo), text(account.getView(), R.id.textViewBonusInfo));
        Intent join = nextScreen(main);
        assertEquals(BonusAboutActivity.class.getName(), join.getComponent().getClassName());
        // The default passed to getIntExtra is the opposite of the expected mode, so a missing
        // extra fails; the about test below does the same the other way round.
        assertEquals(1, join.getIntExtra("mode", 0));

        BonusAboutActivity about = Robolectric.buildActivity(BonusAboutActivity.class, join).setup().get();
        View button = about.findViewById(R.id.button);
        // the terms must be accepted first
        assertFalse(button.isEnabled());
        ((CheckBox) about.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // Checking the terms box is what enables the join button.
        assertTrue(button.isEnabled());
        button.performClick();
        // The alert appears once the join request has returned.
        AlertDialog done = AppTestSupport.shownAlert();
        assertEquals(about.getString(R.string.joined_program), ((TextView) done.findViewById(R.id.textView2)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bonus = nextScreen(about);
        // Confirming the alert starts the main screen with nav set to "bonus", which leads to the
        // bonus page.
        assertEquals("bonus", bonus.getStringExtra("nav"));

        MainActivity again = MainShellTest.open(bonus);
        BonusFragment page = bonusPageOf(again);
        // The new member holds the 100 welcome points, and the welcome event is the only history
        // row.
        assertEquals("100", text(row(page, 0), R.id.textViewBonusSaldo));
        assertEquals("Приветственные баллы", text(row(page, 1), R.id.textViewDescr));
    }

    @Test
    public void joiningTwiceIsRefusedWithTheServersMessage() {
        BonusEndpoints.offer(ACCOUNT);
        MainActivity main = signInAndTapBonus();
        // The about screen is built before the server enrols the account, so the join request
        // reaches an account that has already joined.
        BonusAboutActivity about = Robolectric.buildActivity(BonusAboutActivity.class, nextScreen(main)).setup().get();
        // meanwhile the account joined on another device
        BonusEndpoints.enrol(ACCOUNT, 100);
        ((CheckBox) about.findViewById(R.id.checkBoxTerms)).setChecked(true);
        about.findViewById(R.id.button).performClick();
        AppTestSupport.waitFor(() -> "Вы уже участвуете в бонусной программе".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no screen opens, not even the bonus page.
        assertNoScreenStarted(about);
    }

    @Test
    public void aboutPageShowsTheRulesTheirDocumentsAndLinksThePartners() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusFragment page = openBonus();
        // The header's about row uses the id layoutAbount.
        row(page, 0).findViewById(R.id.layoutAbount).performClick();
        Intent info = nextScreen(page.getActivity());
        // Mode 0 opens the about screen for reading, and mode 1 opens it for joining.
        assertEquals(0, info.getIntExtra("mode", 1));
        BonusAboutActivity about = Robolectric.buildActivity(BonusAboutActivity.class, info).setup().get();
        // In mode 0 the terms checkbox block is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.linearLayoutTerms).getVisibility());
        // Each accrual rule fills one line, and each line ends with a newline.
        assertEquals("1 балл за каждые 10 ₽, оплаченные до 10 числа\n100 приветственных баллов за вступление\n", text(about.getWindow().getDecorView(), R.id.textViewBonusAccrual));

        about.findViewById(R.id.layoutButtonAgreement).performClick();
        // The agreement button opens a view intent whose data is the bonus_agreement string
        // resource.
        Intent pdf = nextScreen(about);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(about.getString(R.string.bonus_agreement), pdf.getData().toString());

        Spanned usage = (Spanned) ((TextView) about.findViewById(R.id.textViewBonusUsage)).getText();
        ClickableSpan[] links = usage.getSpans(0, usage.length(), ClickableSpan.class);
        // The first clickable span covers exactly the word that links to the partners.
        assertEquals("партнёров", usage.subSequence(usage.getSpanStart(links[0]), usage.getSpanEnd(links[0])).toString());
        // The span's onClick is called directly with its text view, and it starts the partners
        // screen.
        links[0].onClick(about.findViewById(R.id.textViewBonusUsage));
        assertEquals(BonusPartnersActivity.class.getName(), nextScreen(about).getComponent().getClassName());
    }

    @Test
    public void bonusLinkWithoutAProgrammeShowsThePlaceholderAndOffersToJoin() {
        BonusEndpoints.offer(ACCOUNT);
        // The nav extra on the sign-in intent makes the main screen open straight on the bonus
        // page.
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin().putExtra("nav", "bonus"));
        BonusFragment page = bonusPageOf(main);
        // Without a programme, the bonus page shows its placeholder and starts the join screen in
        // mode 1 by itself, without a tap.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.noBonusProgram).getVisibility());
        Intent join = nextScreen(main);
        assertEquals(BonusAboutActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(1, join.getIntExtra("mode", 0));
    }

    /** Opens the fines screen from the bonus page's fines row. */
    static BonusFinesActivity openFines() {
        BonusFragment page = openBonus();
        // The fines row uses the id layountFines.
        row(page, 0).findViewById(R.id.layountFines).performClick();
        Intent fines = nextScreen(page.getActivity());
        assertEquals(BonusFinesActivity.class.getName(), fines.getComponent().getClassName());
        return Robolectric.buildActivity(BonusFinesActivity.class, fines).setup().get();
    }

    @Test
    public void pointsPayTheFinesAndTheBalanceDrops() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        // The account owes 120.30 in fines.
        BonusEndpoints.addFines(ACCOUNT, 120.30);
        BonusFinesActivity fines = openFines();
        assertEquals("750 баллов", text(fines.getWindow().getDecorView(), R.id.textViewBonusSaldo));
        assertEquals("120,30 ₽", text(fines.getWindow().getDecorView(), R.id.textViewFinesSaldo));
        // 750 points at 10 a ruble cover 75 of the 121 rubles
        assertEquals(75, fines.seekBar.getMax());
        // Each seek bar step is one ruble of fines, paid with 10 points, so 50 steps cost 500
        // points.
        fines.seekBar.setProgress(50);
        assertEquals("500 баллов (50 ₽)", text(fines.getWindow().getDecorView(), R.id.textViewPoints));
        fines.findViewById(R.id.button).performClick();

        // The alert appears after the server has applied the payment, so the server's state can be
        // read right away.
        AlertDialog paid = AppTestSupport.shownAlert();
        assertTrue(paid.isShowing());
        // 750 − 500 = 250 points remain.
        assertEquals(250, BonusEndpoints.points(ACCOUNT));
        // 120.30 − 50 = 70.30 of fines remain, compared within 0.001 because the value is a
        // double.
        assertEquals(70.30, BonusEndpoints.fines(ACCOUNT), 0.001);
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bonus = nextScreen(fines);
        assertEquals("bonus", bonus.getStringExtra("nav"));
        MainActivity again = MainShellTest.open(bonus);
        BonusFragment page = bonusPageOf(again);
        assertEquals("250", text(row(page, 0), R.id.textViewBonusSaldo));
        assertEquals("Оплата пеней", text(row(page, 1), R.id.textViewDescr));
        // The newest event records the 500 points spent.
        assertEquals("-500", text(row(page, 1), R.id.textViewAmount));
    }

    @Test
    public void finesPayButtonWaitsForPointsToBeChosen() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusEndpoints.addFines(ACCOUNT, 120.30);
        BonusFinesActivity fines = openFines();
        View pay = fines.findViewById(R.id.button);
        // The pay button is off at progress 0, turns on at any positive progress and turns off
        // again back at 0.
        assertFalse(pay.isEnabled());
        fines.seekBar.setProgress(5);
        assertTrue(pay.isEnabled());
        fines.seekBar.setProgress(0);
        assertFalse(pay.isEnabled());
    }

    @Test
    public void spendingPointsSpentElsewhereIsRejectedWithTheServersReason() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusEndpoints.addFines(ACCOUNT, 120.30);
        BonusFinesActivity fines = openFines();
        // The server balance drops to 100 after the screen has read 750, so the seek bar still
        // allows 50 rubles, that is 500 points.
        BonusEndpoints.setPoints(ACCOUNT, 100);
        fines.seekBar.setProgress(50);
        fines.findViewById(R.id.button).performClick();
        AlertDialog rejected = AppTestSupport.shownAlert();
        // The alert's first text view holds the fixed title, and the second holds the server's
        // reason.
        assertEquals(fines.getString(R.string.request_rejected), ((TextView) rejected.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Недостаточно баллов: на счёте 100", ((TextView) rejected.findViewById(R.id.textView2)).getText().toString());
        // The rejected payment changed neither the points nor the fines.
        assertEquals(100, BonusEndpoints.points(ACCOUNT));
        assertEquals(120.30, BonusEndpoints.fines(ACCOUNT), 0.001);
    }

    @Test
    public void bonusInfoRefusedShowsTheMessageAndOpensNothing() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusFragment page = openBonus();
        // The account leaves the programme after its page is shown, so the server refuses the
        // request the transfer row makes.
        BonusEndpoints.withdraw(ACCOUNT);
        row(page, 0).findViewById(R.id.layountTransfer).performClick();
        AppTestSupport.waitFor(() -> "Лицевой счёт не участвует в бонусной программе".equals(ShadowToast.getTextOfLatestToast()));
        assertNoScreenStarted(page.getActivity());
    }

    /** Opens the transfer screen from the bonus page's transfer row. */
    static BonusTransferActivity openTransfer() {
        BonusFragment page = openBonus();
        row(page, 0).findViewById(R.id.layountTransfer).performClick();
        Intent transfer = nextScreen(page.getActivity());
        assertEquals(BonusTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // The transfer screen is built from the intent the bonus page started.
        return Robolectric.buildActivity(BonusTransferActivity.class, transfer).setup().get();
    }

    /** Types the receiver's account number and taps "find". */
    static void check(BonusTransferActivity transfer, String receiver) {
        ((EditText) transfer.findViewById(R.id.editTextAnotherAccount)).setText(receiver);
        // The apply button asks the server to check the typed receiver account.
        transfer.findViewById(R.id.buttonApply).performClick();
    }

    @Test
    public void pointsGoToAnotherAccountAfterItsCheck() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        // The receiving account starts with 40 points.
        BonusEndpoints.enrol("100200301", 40);
        BonusTransferActivity transfer = openTransfer();
        assertEquals("750 баллов", text(transfer.getWindow().getDecorView(), R.id.textViewBonusSaldo));
        check(transfer, "100200301");
        // The transfer section becomes visible only after the receiver check has returned.
        AppTestSupport.waitFor(() -> transfer.transferLayout.getVisibility() == View.VISIBLE);
        assertEquals("пр. Мира, д. 12, кв. 40", transfer.addressToView.getText().toString());
        ((EditText) transfer.findViewById(R.id.editTextWriteOff)).setText("100");
        // the receiver gets 90 percent, the other 10 are the commission
        assertTrue(text(transfer.getWindow().getDecorView(), R.id.transferInfo).startsWith("Получатель получит 90 процентов"));
        // Of the 100 points written off, 10 go as commission.
        assertEquals("10 баллов", text(transfer.getWindow().getDecorView(), R.id.textViewAmountTo));
        assertTrue(transfer.transferButton.isEnabled());
        transfer.transferButton.performClick();

        AlertDialog done = AppTestSupport.shownAlert();
        // The sender loses the full 100 points: 750 − 100 = 650.
        assertEquals(650, BonusEndpoints.points(ACCOUNT));
        // The receiver gets 90 of them: 40 + 90 = 130.
        assertEquals(130, BonusEndpoints.points("100200301"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bonus = nextScreen(transfer);
        MainActivity again = MainShellTest.open(bonus);
        BonusFragment page = bonusPageOf(again);
        assertEquals("650", text(row(page, 0), R.id.textViewBonusSaldo));
        assertEquals("Передача баллов", text(row(page, 1), R.id.textViewDescr));
        assertEquals("Перевод на лицевой счёт 100200301", text(row(page, 1), R.id.textViewTransferAccount));
        assertEquals("-90", text(row(page, 1), R.id.textViewTransferAmount));
        // The sender's history shows the 90 transferred and the 10 fee as separate amounts.
        assertEquals("-10", text(row(page, 1), R.id.textViewTransferFee));
    }

    @Test
    public void anUnknownReceiverIsRefusedWithTheServersMessage() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusTransferActivity transfer = openTransfer();
        check(transfer, "999999999");
        AppTestSupport.waitFor(() -> "Лицевой счёт 999999999 не найден".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the transfer section stays hidden and no points move.
        assertEquals(View.GONE, transfer.transferLayout.getVisibility());
        assertEquals(750, BonusEndpoints.points(ACCOUNT));
    }

    @Test
    public void transferAmountBelowTheMinimumOrOverTheBalanceIsNotOffered() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusEndpoints.enrol("100200301", 40);
        BonusTransferActivity transfer = openTransfer();
        check(transfer, "100200301");
        AppTestSupport.waitFor(() -> transfer.transferLayout.getVisibility() == View.VISIBLE);
        EditText amount = transfer.findViewById(R.id.editTextWriteOff);
        // 5 is below the 10-point minimum, so the button stays off and the minimum is shown as the
        // error.
        amount.setText("5");
        assertFalse(transfer.transferButton.isEnabled());
        assertEquals("Минимальное количество для передачи — 10 баллов", transfer.amountErrorView.getText().toString());
        // 1000 is over the 750-point balance, which gives the overflow error.
        amount.setText("1000");
        assertFalse(transfer.transferButton.isEnabled());
        assertEquals(transfer.getString(R.string.transfer_sum_overflow), transfer.amountErrorView.getText().toString());
    }

    @Test
    public void partnersListTheActiveOnesAndOpenTheirSites() {
        BonusEndpoints.enrol(ACCOUNT, 750);
        BonusFragment page = openBonus();
        row(page, 0).findViewById(R.id.layountPartners).performClick();
        BonusPartnersActivity partners = Robolectric.buildActivity(BonusPartnersActivity.class, nextScreen(page.getActivity())).setup().get();
        // The partners adapter holds 3 rows.
        assertEquals(3, partners.partnersAdapter.getItemCount());
        RecyclerView list = partners.findViewById(R.id.rvPartners);
        // A fixed measure and layout give the list holders to find, as in row().
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // Position 1 holds the cafe partner.
        View cafe = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Кафе «Уют»", text(cafe, R.id.textViewName));
        cafe.performClick();
        // Tapping a partner starts a view intent for its site.
        Intent site = nextScreen(partners);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://cafe.example/bonus", site.getDataString());
    }
}
