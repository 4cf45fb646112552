/*
 * Handles focus changes on an amount field for two kinds of list row, chosen by kind: 0 means a
 * FormState in a DateFieldHolder, and any other value means a ServiceItem2 in a RefundViewHolder.
 * Each branch first records in its shared tracker which row and field are being edited. It then
 * clears a zero amount when the field gains focus, and shows the stored amount formatted as money
 * when focus leaves.
 */
package app.mobile;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public final class AmountFocusListener implements View.OnFocusChangeListener {
    public final RecyclerView.ViewHolder holder;
    public final Object data;
    public final int kind;

    public AmountFocusListener(RecyclerView.ViewHolder holder, Object data, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        switch (kind) {
            case 0:
                final FormState item = (FormState) data;
                final DateFieldHolder holder3 = (DateFieldHolder) holder;
                // The index is looked up by equality in the parent adapter's items, so it is -1 if
                // the item is no longer in that list.
                holder3.focusTracker.selectedIndex = holder3.parentAdapter.items.indexOf(item);
                final EditText showText = holder3.amountEdit;
                holder3.focusTracker.editText = showText;
                if (hasFocus) {
                    if (item.amount == 0)
                        showText.setText("");
                } else {
                    showText.setText(AppUtils.formatMoney((PaymentSearchActivity) holder3.parentAdapter.context, item.amount));
                }
                break;
            default:
                final ServiceItem2 item2 = (ServiceItem2) data;
                final RefundViewHolder refundHolder = (RefundViewHolder) holder;
                refundHolder.watcher.selectedIndex = refundHolder.getAdapterPosition();
                final EditText refundText = refundHolder.refundEdit;
                refundHolder.watcher.editText = refundText;
                if (hasFocus) {
                    if (item2.total == 0)
                        refundText.setText("");
                } else {
                    refundText.setText(AppUtils.formatMoney(refundHolder.adapter.activity, item2.total));
                }
                break;
        }
    }
}
