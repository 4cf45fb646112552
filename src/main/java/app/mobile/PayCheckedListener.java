/*
 * Reacts to the bonus checkbox on PayActivity by showing or hiding a notes view and switching the
 * payment adapter's bonus mode to match.
 */
package app.mobile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class PayCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final PayActivity payActivity;
    public final TextView detailsView;

    public PayCheckedListener(PayActivity activity, TextView notesView) {
        payActivity = activity;
        detailsView = notesView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int flag = PayActivity.INITIAL_FLAG;
        PayActivity actPay = payActivity;
        TextView notesView = detailsView;
        if (isChecked) {
            notesView.setVisibility(View.VISIBLE);
        } else {
            notesView.setVisibility(View.GONE);
        }
        PayServiceAdapter adapter = actPay.adapter;
        adapter.bonusEnabled = isChecked;
        // Totals are recalculated before notifyDataSetChanged, so the rows that get rebound show
        // amounts for the new bonus state.
        adapter.recalculate();
        adapter.notifyDataSetChanged();
    }
}
