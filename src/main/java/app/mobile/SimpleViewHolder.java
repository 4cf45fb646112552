/*
 * A RecyclerView holder for view type 0, with a title TextView that the constructor leaves unset.
 */
package app.mobile;

import android.view.View;
import android.widget.TextView;

public final class SimpleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public TextView titleView;

    public SimpleViewHolder(View view) {
        super(view);
    }
}
