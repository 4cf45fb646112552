/*
 * Tests the balance page opened from the account page: its chips filtering rows by provider, and
 * the readings sheet opened from a period's accruals button. openBalance gives the account a
 * second provider with readings on the stub server, signs in and navigates to the page. The
 * helpers read the page's rows list and bind row views straight from its adapter. They check row
 * contents by name and index, and no layout pass is needed.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BalanceEndpoints;

/** The balance page and the readings behind a balance period, reached from the account page. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Signs in with a PIN (the account has a second provider and readings) and taps "more" under the balance. */
    static BalanceFragment openBalance() {
        // With the second provider added, the page shows three chips: all rows and one chip per
        // provider.
        BalanceEndpoints.addWaterProviderAndReadings("100200300");
        MainActivity activity = MainShellTest.open(PinAndMainTest.signInWithPin());
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("myaccount") != null);
        activity.getSupportFragmentManager().findFragmentByTag("myaccount").getView().findViewById(R.id.buttonSaldoMore).performClick();
        // Navigation to the balance page finishes later, so the test waits until the container
        // holds a BalanceFragment.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BalanceFragment);
        return (BalanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String names(BalanceFragment page) {
        // Row names are each followed by '|', so a period reads
        // "itog|Энергосбыт|Электроэнергия|Водоканал|Холодная вода|" and an empty list gives "".
        StringBuilder out = new StringBuilder();
        for (UploadItem row : page.rows) out.append(row.name).append('|');
        return out.toString();
    }

    /** The row view the list shows for rows[index]. */
    static View rowView(BalanceFragment page, int index) {
        // A null convertView makes the adapter build and bind a fresh row. The FrameLayout only
        // serves as the parent argument, and the row is never attached to the page.
        return page.adapter.getView(index, null, new FrameLayout(page.getActivity()));
    }

    static int firstRowWithReadings(BalanceFragment page, String period) {
        for (int i = 0; i < page.rows.size(); i++) {
            // Matches the first row whose preview is "1" and whose note equals the period string,
            // such as "2026-12-01".
            if ("1".equals(page.rows.get(i).preview) && period.equals(page.rows.get(i).note)) return i;
        }
        // The failure message lists every row name so the row order can be seen.
        throw new AssertionError("no row with readings in " + period + ": " + names(page));
    }

    @Test
    public void balanceShowsEachProviderAndItsChipFiltersTheRows() {
        BalanceFragment page = openBalance();
        ChipGroup chips = page.rootView.findViewById(R.id.chipGroup);
        // Chip 0 shows every row, and chips 1 and 2 each stand for one provider.
        assertEquals(3, chips.getChildCount());
        assertEquals("Водоканал", ((Chip) chips.getChildAt(2)).getText().toString());
        // three periods, each: the month's total first, then each provider's subtotal and services
        assertEquals(15, page.rows.size());
        String eachPeriod = "itog|Энергосбыт|Электроэнергия|Водоканал|Холодная вода|";
        assertEquals(eachPeriod + eachPeriod + eachPeriod, names(page));
        assertEquals("Декабрь 2026", page.rows.get(0).title);
        // The formatted total may group digits with a no-break space, which is replaced before
        // comparing; row 0 holds the latest month's total.
        assertEquals("-1 700,00", page.rows.get(0).comment.replace('\u00a0', ' '));
        // Each period takes 5 rows, so the second period starts at index 5.
        assertEquals("Ноябрь 2026", page.rows.get(5).title);

        ((Chip) chips.getChildAt(1)).performClick();
        // Under one provider's chip, each period keeps its total row and that provider's service,
        // and the provider subtotal is dropped: 3 periods times 2 rows.
        assertEquals("itog|Электроэнергия|itog|Электроэнергия|itog|Электроэнергия|", names(page));

        ((Chip) chips.getChildAt(2)).performClick();
        assertEquals("itog|Холодная вода|itog|Холодная вода|itog|Холодная вода|", names(page));
        // Row 0's total now covers the one provider only, -300,00 instead of -1 700,00.
        assertEquals("-300,00", page.rows.get(0).comment.replace('\u00a0', ' '));

        ((Chip) chips.getChildAt(0)).performClick();
        // Chip 0 restores all 15 rows.
        assertEquals(15, page.rows.size());
    }

    @Test
    public void tappingAPeriodsAccrualsShowsItsReadings() {
        BalanceFragment page = openBalance();
        int index = firstRowWithReadings(page, "2026-12-01");
        // The accruals button's listener is set when the row is bound, so clicking it on the
        // detached row view still starts the load.
        rowView(page, index).findViewById(R.id.layoutButtonAccruals).performClick();
        // The sheet is added to the child fragment manager later, and the test also waits for its
        // view to be created before reading from it.
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment") != null
                && page.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment").getView() != null);
        View sheet = page.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment").getView();
        assertEquals("Декабрь 2026", ((android.widget.TextView) sheet.findViewById(R.id.textViewTitle)).getText().toString());
        // 150 kWh on the day meter (ratio 1) and 40 on the night meter (ratio 2)
        assertEquals("230", ((android.widget.TextView) sheet.findViewById(R.id.textViewTotal)).getText().toString());
        RecyclerView list = sheet.findViewById(R.id.rvCplug);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // A holder of view type 0 is bound to position 1, the second reading, without laying out
        // the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        ItemViewHolder row = (ItemViewHolder) holder;
        assertTrue(row.titleView.getText().toString().startsWith("№ E-5522"));
        assertEquals("Ночь", row.subtitleView.getText().toString());
        // Expected numbers go through the default integer format so grouping separators match what
        // the row shows.
        assertEquals(java.text.NumberFormat.getIntegerInstance().format(4040), row.startView.getText().toString());
        assertEquals(java.text.NumberFormat.getIntegerInstance().format(4080), row.endView.getText().toString());
        // 4080 − 4040 = 40 on the night meter, times ratio 2, gives 80.
        assertEquals("80", row.amountView.getText().toString());
    }

    @Test
    public void aPeriodTheServerHasNoReadingsForGivesItsMessageAndCanBeTappedAgain() {
        BalanceFragment page = openBalance();
        // Readings are removed on the server after the page has loaded, so the row still offers
        // the tap but the request finds nothing.
        BalanceEndpoints.forgetReadings("100200300", "2026-11-01");
        int index = firstRowWithReadings(page, "2026-11-01");
        rowView(page, index).findViewById(R.id.layoutButtonAccruals).performClick();
        AppTestSupport.waitFor(() -> "Показаний за этот период нет".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap must come only after the first request has ended and loading is false
        // again.
        AppTestSupport.waitFor(() -> !page.loading);
        // No readings sheet was opened for the empty period.
        assertEquals(null, page.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment"));

        // A tap on another period still opens the sheet, which shows the page recovers after the
        // refusal.
        rowView(page, firstRowWithReadings(page, "2026-12-01")).findViewById(R.id.layoutButtonAccruals).performClick();
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("PaymentDetailFragment") != null);
    }

    @Test
    public void aRowWithoutReadingsOffersNoTap() {
        BalanceFragment page = openBalance();
        for (int i = 0; i < page.rows.size(); i++) {
            // Checks the rows with reference "2" in the October period; if no row matches, the
            // loop asserts nothing.
            if ("2".equals(page.rows.get(i).reference) && "2026-10-01".equals(page.rows.get(i).note)) {
                assertEquals(View.GONE, rowView(page, i).findViewById(R.id.layoutButtonAccruals).getVisibility());
            }
        }
        // No request began, so loading is still false.
        assertFalse(page.loading);
    }
}
