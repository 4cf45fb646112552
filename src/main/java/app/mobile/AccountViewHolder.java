/*
 * Binds one account row of a MixedItemAdapter list: links in the account text become tappable, and
 * the add button reports taps back through the adapter. Each tap reaches the adapter's listener
 * along with the row position and the adapter's category.
 */
package app.mobile;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int DEFAULT_TYPE = 0;
    public final MixedItemAdapter adapter;

    public AccountViewHolder(MixedItemAdapter adapterRef, View itemView) {
        super(itemView);
        adapter = adapterRef;
        TextView text = (TextView) itemView.findViewById(R.id.textViewAccountInfo);
        // LinkMovementMethod is what lets link spans inside the account text receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = (Button) itemView.findViewById(R.id.addButton);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MixedItemAdapter adapter = this.adapter;
        ItemListener listener = adapter.listener;
        if (listener != null)
            listener.onItemAction(v, getAdapterPosition(), adapter.category);
    }
}
