/*
 * Holds the views of one registration row in MixedItemAdapter's list and forwards its clicks. Both
 * the rate button and the whole card use this holder as their click listener. onClick passes the
 * clicked view, the row's adapter position and the adapter's category to the adapter's
 * ItemListener, and does nothing while no listener is set.
 */
package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class RegistrationViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    public final MixedItemAdapter adapter;
    public final TextView regNumView;
    public final TextView regDateView;
    public final TextView topicView;
    public final TextView state;
    public final TextView notice2;
    public final TextView result2;
    public final LinearLayout result;
    public final ImageView statusIcon;
    public final ImageView unreadMarker;
    public final Button ratingButton;

    public RegistrationViewHolder(MixedItemAdapter mixedItemAdapter, View view) {
        super(view);
        this.adapter = mixedItemAdapter;
        this.regNumView = view.findViewById(R.id.textViewRegNum);
        this.regDateView = view.findViewById(R.id.textViewRegDate);
        this.topicView = view.findViewById(R.id.textViewTopic);
        this.state = view.findViewById(R.id.textViewStatusName);
        this.notice2 = view.findViewById(R.id.textViewTextRequest);
        this.result2 = view.findViewById(R.id.textViewTextResult);
        this.result = (LinearLayout) view.findViewById(R.id.linearLayoutResult);
        this.statusIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        this.unreadMarker = (ImageView) view.findViewById(R.id.imageViewDot);
        Button button = (Button) view.findViewById(R.id.buttonRate);
        this.ratingButton = button;
        // The button and the card share one listener, so the receiver can tell them apart only by
        // the view passed to onItemAction.
        button.setOnClickListener(this);
        ((CardView) view.findViewById(R.id.cardView)).setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MixedItemAdapter mixedItemAdapter = this.adapter;
        ItemListener itemListener = mixedItemAdapter.listener;
        if (itemListener != null) {
            // getAdapterPosition is read at click time, so it reflects changes made after binding.
            // It can be -1 (NO_POSITION) while the adapter's data is being updated.
            itemListener.onItemAction(view, getAdapterPosition(), mixedItemAdapter.category);
        }
    }
}
