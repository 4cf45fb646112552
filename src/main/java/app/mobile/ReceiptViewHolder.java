package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for a receipt; the whole row view is clickable.
 */
public final class ReceiptViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView receiptImage;
    public final TextView dateText;
    public final TextView sum1Text;
    public final TextView sum2Text;
    public final MixedItemAdapter adapter;

    public ReceiptViewHolder(MixedItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        view.setOnClickListener(this);

        dateText = view.findViewById(R.id.textViewDate);
        sum1Text = view.findViewById(R.id.textViewSum1);
        sum2Text = view.findViewById(R.id.textViewSum2);
        receiptImage = view.findViewById(R.id.imageViewReceipt);

    }

    @Override
    public void onClick(View v) {
        MixedItemAdapter adapter = this.adapter;
        // Clicks are ignored while no listener is set. Otherwise the adapter position and the
        // adapter's category are passed on.
        if (adapter.listener != null) {
            adapter.listener.onItemAction(v, getAdapterPosition(), adapter.category);
        }
    }

}
