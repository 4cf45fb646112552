/*
 * Binds one account row of a RecyclerView list. The constructor looks up the row's text views,
 * image views and button once, so binding code can fill them later. It also registers the holder
 * as the row's long-click listener, so a long press is reported to the owning adapter's listener
 * with the row's position.
 */
package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public final class AccountViewHolder2 extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public final MixedItemAdapter adapter;
    public final Button actionButton;
    public final ImageView image;
    public final TextView primaryText;
    public final ImageView statusIcon;
    public final TextView status;
    public final TextView tertiaryText;

    public AccountViewHolder2(MixedItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnLongClickListener(this);
        this.primaryText = (TextView) view.findViewById(R.id.textView1);
        this.status = (TextView) view.findViewById(R.id.textView2);
        this.tertiaryText = (TextView) view.findViewById(R.id.textView3);
        this.actionButton = (Button) view.findViewById(R.id.button);
        this.statusIcon = (ImageView) view.findViewById(R.id.imageViewDot1);
        CardView cardView = (CardView) view.findViewById(R.id.view_foreground);
        this.image = (ImageView) view.findViewById(R.id.imageView);
    }

    @Override
    public final boolean onLongClick(View v) {
        // With no listener set, returning false leaves the long press unconsumed, so the view's
        // default handling still runs.
        if (this.adapter.listener == null) {
            return false;
        }
        this.adapter.listener.onIndexChanged(getAdapterPosition());
        return true;
    }
}
