/*
 * Holds the date, two text views and the image of one receipt row. It passes row clicks to the
 * owning MixedItemAdapter's listener, together with the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ReceiptViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView image;
    public final TextView datePayment;
    public final TextView description;
    public final TextView balance;
    public final MixedItemAdapter adapter;

    public ReceiptViewHolder(MixedItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        view.setOnClickListener(this);

        datePayment = view.findViewById(R.id.textViewDate);
        description = view.findViewById(R.id.textViewSum1);
        balance = view.findViewById(R.id.textViewSum2);
        image = view.findViewById(R.id.imageViewReceipt);

    }

    @Override
    public void onClick(View v) {
        MixedItemAdapter adapter = this.adapter;
        if (adapter.listener != null) {
            // Clicks are dropped while the adapter has no listener. The position may be
            // RecyclerView.NO_POSITION (-1) if the row is no longer bound to an item.
            adapter.listener.onItemAction(v, getAdapterPosition(), adapter.category);
        }
    }

}
