/*
 * Caches the two text views of an attachment row and turns taps on its delete icon into item
 * actions on the owning AttachmentAdapter. The action listener is read from the adapter at tap
 * time, so one set or cleared after the holder was made still takes effect. It receives the tapped
 * view, the holder's current adapter position and the adapter's kind.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final AttachmentAdapter adapter;
    public final TextView subtitleView;
    public final TextView titleView;

    public AttachmentViewHolder(AttachmentAdapter adapterViewAttachmentAdapter, View viewView) {
        super(viewView);
        this.adapter = adapterViewAttachmentAdapter;
        this.titleView = (TextView) viewView.findViewById(R.id.textView1);
        this.subtitleView = (TextView) viewView.findViewById(R.id.textView2);
        ImageView imageViewImageView = (ImageView) viewView.findViewById(R.id.imageDel);
        imageViewImageView.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AttachmentAdapter attachmentAdapter = this.adapter;
        ItemActionListener itemActionListener = attachmentAdapter.actionListener();
        // Taps are ignored while the adapter has no action listener.
        if (itemActionListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a layout is pending, so the listener can receive -1.
            itemActionListener.onItemAction(view, getAdapterPosition(), attachmentAdapter.kind);
        }
    }
}
