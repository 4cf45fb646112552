/*
 * Holds the title, subtitle, start, end and amount text views of one balance row, looked up once
 * by id when the holder is built, along with a reference to its BalanceAdapter.
 */
package app.mobile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView startView;
    public final TextView endView;
    public final TextView amountView;
    public final BalanceAdapter adapter;

    /**
     * itemView must contain all five ids; a missing id leaves the matching field null.
     */
    public ItemViewHolder(BalanceAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
        this.subtitleView = (TextView) itemView.findViewById(R.id.textViewSubtitle);
        this.startView = (TextView) itemView.findViewById(R.id.textViewStart);
        this.endView = (TextView) itemView.findViewById(R.id.textViewEnd);
        this.amountView = (TextView) itemView.findViewById(R.id.textViewAmount);
    }
}
