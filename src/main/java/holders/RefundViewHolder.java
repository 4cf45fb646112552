package holders;

import android.widget.TextView;

import app.mobile.AmountTextWatcher;

/**
 * The views of one refund row of RefundListAdapter (item_refund), kept as the row's tag: service
 * name, credit sum, the refund amount field and its watcher.
 */
public final class RefundViewHolder {
    public TextView serviceView;
    public TextView creditSumView;
    public TextView amountField;
    public AmountTextWatcher watcher;
}
