package app.mobile;

import android.view.View;

/**
 * Reports a row of an ItemListAdapter to its listener: kind 0 is the accruals button of a payment
 * row, kind 1 the delete icon of a file row; both pass only the position.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final int position;

    public PositionClickListener(ItemListAdapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) adapter.listener.onItemAction(position);
    }
}
