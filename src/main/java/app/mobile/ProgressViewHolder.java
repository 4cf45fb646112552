/*
 * Holds a list row with progress, done and badge text views. Taps on the progress or done area go
 * to the adapter's listener with the tapped view, the row position and the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int defaultState = 0;
    public final TextView badgeView;
    public final TextView progressView;
    public final TextView doneView;
    public final MixedItemAdapter adapter;

    public ProgressViewHolder(MixedItemAdapter adapter, View v) {
        super(v);

        this.adapter = adapter;

        progressView = v.findViewById(R.id.textViewProgress);
        doneView = v.findViewById(R.id.textViewDone);

        badgeView = v.findViewById(R.id.textViewBadge);

        LinearLayout progressLayout = v.findViewById(R.id.layoutProgress);
        LinearLayout doneLayout = v.findViewById(R.id.layoutDone);

        progressLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        ItemListener adapterListener = adapter.listener;
        // When no listener is set, taps are ignored.
        if (adapterListener == null) return;

        // Both areas share this handler, so the receiver tells them apart by the view passed in.
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being laid
        // out again.
        adapterListener.onItemAction(v, getAdapterPosition(), adapter.category);
    }
}
