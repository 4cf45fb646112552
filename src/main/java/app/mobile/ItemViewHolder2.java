/*
 * Holds the icon and title of one row in a MixedItemAdapter list and turns a tap on the row into a
 * call to the adapter's ItemListener.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener
{
    public static final int DEFAULT_VIEW_TYPE = 0;
    public final MixedItemAdapter adapter;
    public final ImageView icon;
    public final TextView titleText;

    public ItemViewHolder2(final MixedItemAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        this.titleText = (TextView)view.findViewById(R.id.textView1);
        this.icon = (ImageView)view.findViewById(R.id.imageViewIcon);
    }

    @Override
    public void onClick(final View view) {
        final ItemListener listener = this.adapter.listener;
        if (listener == null) {
            return;
        }
        // Passes the tapped view, the holder's current adapter position and the adapter's
        // category; the position can be NO_POSITION (-1) if the row left the adapter before the
        // tap was handled.
        listener.onItemAction(view, this.getAdapterPosition(), this.adapter.category);
    }
}
