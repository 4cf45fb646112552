/*
 * Holds the title, description and icon views of one MixedItemAdapter row and forwards a click
 * anywhere on the row to the adapter's listener, together with the row's current adapter position
 * and the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder3 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int VIEW_TYPE = 0;
    public final ImageView icon;
    public final TextView description, title;
    public final MixedItemAdapter adapter;

    public ItemViewHolder3(final MixedItemAdapter mixedItemAdapter, View itemView) {
        super(itemView);
        this.adapter = mixedItemAdapter;
        // The listener is set on the whole row, so onClick receives itemView and the listener sees
        // the row root's id.
        itemView.setOnClickListener(this);
        // The views are looked up into locals first, then kept in the fields the adapter binds.
        final TextView titleView, subtitleView;
        final ImageView iconView;
        titleView = itemView.findViewById(R.id.textView1);
        subtitleView = itemView.findViewById(R.id.textView2);
        iconView = itemView.findViewById(R.id.imageViewIcon);
        this.title = titleView;
        this.description = subtitleView;
        this.icon = iconView;
    }

    @Override
    public final void onClick(View view) {
        MixedItemAdapter mixedItemAdapter = this.adapter;
        ItemListener itemListener = mixedItemAdapter.listener;
        // Without a listener, clicks are dropped.
        if (itemListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and it is passed on unchecked.
            itemListener.onItemAction(view, getAdapterPosition(), mixedItemAdapter.category);
        }
    }
}
