/*
 * Holds the title, subtitle and icon views of one RecyclerView item and turns a tap anywhere on
 * the item into a call to the owning MixedItemAdapter's listener.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ProviderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final int DEFAULT_TYPE = 0;

    public final MixedItemAdapter adapter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;

    public ProviderItemViewHolder(MixedItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        this.titleView = (TextView) view.findViewById(R.id.textView1);
        this.subtitleView = (TextView) view.findViewById(R.id.textView2);
        this.iconView = (ImageView) view.findViewById(R.id.imageViewIcon);
    }

    /**
     * Passes the tapped view, the holder's current adapter position and the adapter's category,
     * and does nothing when no listener is set. getAdapterPosition can return
     * RecyclerView.NO_POSITION while the holder is not bound.
     */
    @Override
    public final void onClick(View view) {
        MixedItemAdapter adapter = this.adapter;
        ItemListener listener = adapter.listener;
        if (listener != null) {
            listener.onItemAction(view, this.getAdapterPosition(), adapter.category);
        }
    }
}
