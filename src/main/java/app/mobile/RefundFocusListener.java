package app.mobile;

import android.view.View;
import android.widget.EditText;

import holders.RefundViewHolder;

/**
 * Tracks which amount row is active. fragment.count is its index, -1 when none, and
 * fragment.totalView is its field.
 */
public final class RefundFocusListener implements View.OnFocusChangeListener {

    public final RefundListAdapter fragment;
    public final int position;
    public final ServiceItem2 item;
    public final RefundViewHolder holder;

    public RefundFocusListener(RefundListAdapter fragment, final int position, final ServiceItem2 item, RefundViewHolder holder) {
        this.fragment = fragment;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        RefundFormActivity activity = fragment.activity;
        if (hasFocus) {
            // При переключении на другое поле обработать старое поле ввода,
            // сделать его состояние применения форматирования неактивным, отформатировать его значение
            if (fragment.count != position) {
                if (item.total == 0) {
                    // The watcher is disabled while the field is cleared so the clearing itself
                    // isn't processed. It is then rebound to this row.
                    AmountTextWatcher watcherTemp = (AmountTextWatcher) holder.watcher;
                    watcherTemp.enabled = false;
                    ((EditText) holder.amountField).setText("");
                    watcherTemp.itemIndex = position;
                    watcherTemp.binding = holder;
                    watcherTemp.enabled = true;
                }
                if (fragment.count != -1) {
                    ServiceItem2 oldItem = fragment.items.get(fragment.count);
                    // The old row is reformatted before totalView is replaced. setText runs only
                    // when the text differs, which avoids needless change events.
                    if (!fragment.totalView.getText().toString().equals(AppUtils.formatMoney(activity,oldItem.total))) {
                        fragment.totalView.setText(AppUtils.formatMoney(activity,oldItem.total));
                    }
                }
                fragment.totalView = (EditText) holder.amountField;
                fragment.count = position;
            }
        }
    }
}
