/*
 * Wires the footer row of the payment screen: the add payment, go and add file buttons share one
 * click handler, a nested list shows the attached files from the footer's adapter, and an info
 * line shows the file limit. Each click goes to PaymentSearchActivity.handleClick with the view,
 * the row position and the footer tag, and the activity tells the buttons apart by view.
 */
package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the payment buttons and the list of attached files.
 */

public final class PaymentItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final PaymentFooter adapter;

    public PaymentItemHolder(PaymentFooter adapterRef, View itemView) {
        super(itemView);
        adapter = adapterRef;
        Button b = itemView.findViewById(R.id.buttonAddPayment);
        b.setOnClickListener(this);
        b = itemView.findViewById(R.id.buttonGo);
        b.setOnClickListener(this);
        b = itemView.findViewById(R.id.buttonAddFile);
        b.setOnClickListener(this);
        final RecyclerView rv = itemView.findViewById(R.id.rvFile);
        rv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        rv.setAdapter(adapter.adapter);
        final TextView t = itemView.findViewById(R.id.textViewFileInfo);
        // The footer's mode fills the limit text, so a mode of 5 puts "5" into the string's
        // placeholder.
        t.setText(String.format(adapter.activity.getString(R.string.file_limit_info), Integer.toString(adapter.mode)));

    }

    @Override
    public void onClick(final View v) {
        final PaymentSearchActivity activityRef = adapter.activity;
        // If there is no activity, the click is dropped.
        if (activityRef != null) {
            activityRef.handleClick(v, getAdapterPosition(), adapter.footerTag);
        }
    }
}
