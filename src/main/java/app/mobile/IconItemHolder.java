/*
 * Binds one row with an icon and a text, and forwards a tap anywhere on the row to the adapter's
 * listener together with the row position and the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder showing a text and an icon.
 */

public final class IconItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView icon;
    public final TextView  textView;
    public final static int viewType = 0;
    public final MixedItemAdapter adapter;

    public IconItemHolder(MixedItemAdapter adapterRef, View itemView) {
        super(itemView);
        adapter = adapterRef;
        itemView.setOnClickListener(this);
        textView = itemView.findViewById(R.id.textView1);
        icon = itemView.findViewById(R.id.imageViewIcon);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored. getAdapterPosition can return
        // RecyclerView.NO_POSITION (-1) while a layout is pending.
        if (adapter.listener != null) {
            adapter.listener.onItemAction(v, getAdapterPosition(), adapter.category);
        }
    }
}
