package app.mobile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Header row (header_pay) of the agent payment list: agent name, account and address lines. */
public final class HeaderPayViewHolder extends RecyclerView.ViewHolder {
    public TextView agentView;
    public TextView textView1;
    public TextView textView2;

    public HeaderPayViewHolder(View view) {
        super(view);
    }
}
