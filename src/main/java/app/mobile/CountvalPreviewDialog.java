/*
 * Bottom sheet listing the meter entries in items, a list of CounterItem that the caller sets
 * before showing. The title shows the month of the first item's first entry. The total adds
 * quantity × coefficient × amount of each item's first entry. BalanceAdapter renders the rows.
 * Cancelling clears owner.loading.
 */
package app.mobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class CountvalPreviewDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public ArrayList items;
    /**
     * May be null; only onCancel reads it.
     */
    public BalanceFragment owner;

    public CountvalPreviewDialog() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (owner != null) owner.loading = false;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Show-listener mode 0 is used for this sheet; AddCountvalDialog passes 1.
        dialog.setOnShowListener(new DialogShowListener(0, this));
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = this.getLayoutInflater().inflate(R.layout.dialog_sheet_countvals, null);
        // With null or empty items, the sheet shows the inflated layout as is, with no title,
        // total or list.
        if (items != null && items.size() > 0) {
            // заголовок
            TextView textView = (TextView) rootView.findViewById(R.id.textViewTitle);
            // The month in the title comes from the first entry of the first item; when that item
            // has no counter entries the title is left as inflated.
            if (((CounterItem) items.get(0)).counters.size() > 0) {
                String date = AppUtils.formatDate(((CounterEntry) ((CounterItem) items.get(0)).counters.get(0)).date, "LLLL yyyy");
                // Upper-cases the first character and lower-cases the rest, so a lowercase
                // standalone month name comes out capitalised.
                date = date.substring(0, 1).toUpperCase() + date.substring(1).toLowerCase();
                textView.setText(date);
            }
            // итого
            int total = 0;
            Iterator i1 = items.iterator();

            while (i1.hasNext()) {
                CounterItem o = (CounterItem) i1.next();
                // Items without entries add nothing to the total.
                if (o.counters.size() > 0) {
                    total += o.quantity * o.coefficient * ((CounterEntry) o.counters.get(0)).amount;
                }
            }

            TextView textView1 = (TextView) rootView.findViewById(R.id.textViewTotal);
            // The total is formatted with the default locale's integer grouping.
            textView1.setText(NumberFormat.getIntegerInstance().format(total));
            // список
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCplug);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            ArrayList items = this.items;
            FragmentActivity activity = this.getActivity();
            recyclerView.setAdapter(new BalanceAdapter(items, activity));
        }

        return rootView;
    }
}
