/*
 * Holds the title, subtitle, icon and badge views of one MixedItemAdapter row. A tap on the row
 * becomes an onItemAction call on the adapter's listener, which receives the row's current adapter
 * position and the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final MixedItemAdapter adapter;
    public final TextView badgeView;
    public final TextView subtitleView;
    public final ImageView icon;
    public final TextView titleView;

    public ServiceViewHolder(MixedItemAdapter mixedItemAdapter, View view) {
        super(view);
        this.adapter = mixedItemAdapter;
        view.setOnClickListener(this);
        this.titleView = (TextView) view.findViewById(R.id.textView1);
        this.subtitleView = (TextView) view.findViewById(R.id.textView2);
        this.icon = (ImageView) view.findViewById(R.id.imageViewIcon);
        this.badgeView = (TextView) view.findViewById(R.id.textViewBadge);
    }

    @Override
    public final void onClick(View view) {
        MixedItemAdapter mixedItemAdapter = this.adapter;
        // The listener is read at click time, so one set after the holder was created still
        // receives taps, and no listener means the tap is ignored.
        ItemListener itemListener = mixedItemAdapter.listener;
        if (itemListener != null) {
            // getAdapterPosition returns NO_POSITION (-1) during some layout changes, and that
            // value is passed on unchanged.
            itemListener.onItemAction(view, getAdapterPosition(), mixedItemAdapter.category);
        }
    }
}
