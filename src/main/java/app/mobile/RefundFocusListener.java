package app.mobile;

import android.view.View;
import android.widget.EditText;

import holders.RefundViewHolder;

/**
 * Tracks which amount row is active. adapter.activeIndex is its index, -1 when none, and
 * adapter.activeField is its field.
 */
public final class RefundFocusListener implements View.OnFocusChangeListener {

    public final RefundListAdapter adapter;
    public final int position;
    public final ServiceItem2 item;
    public final RefundViewHolder holder;

    public RefundFocusListener(RefundListAdapter adapter, final int position, final ServiceItem2 item, RefundViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        RefundFormActivity activity = adapter.activity;
        if (hasFocus) {
            // При переключении на другое поле обработать старое поле ввода,
            // сделать его состояние применения форматирования неактивным, отформатировать его значение
            if (adapter.activeIndex != position) {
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
                if (adapter.activeIndex != -1) {
                    ServiceItem2 oldItem = adapter.items.get(adapter.activeIndex);
                    // The old row is reformatted before activeField is replaced. setText runs only
                    // when the text differs, which avoids needless change events.
                    if (!adapter.activeField.getText().toString().equals(AppUtils.formatMoney(activity,oldItem.total))) {
                        adapter.activeField.setText(AppUtils.formatMoney(activity,oldItem.total));
                    }
                }
                adapter.activeField = (EditText) holder.amountField;
                adapter.activeIndex = position;
            }
        }
    }
}
