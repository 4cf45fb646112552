/*
 * Holds the views of one provider row in a RecyclerView. Taps on the row's more text, pay button
 * and payment-list button go to the adapter's listener along with the row position and the
 * adapter's category. All three controls share this holder as click listener, so the view argument
 * is the only thing that differs between their calls.
 */
package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ProviderViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView account;
    public final TextView addressView;
    public final MixedItemAdapter adapter;
    public final Button payButton;
    public final TextView providerView;
    public final Button paymentListButton;
    public final TextView balanceHeaderTitle;
    public final TextView balance;
    public final TextView dateUpdate;
    public final ImageView logo;

    public ProviderViewHolder(MixedItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.providerView = (TextView) itemView.findViewById(R.id.textViewProvider);
        this.account = (TextView) itemView.findViewById(R.id.textViewAccount);
        this.addressView = (TextView) itemView.findViewById(R.id.textViewAddress);
        this.balanceHeaderTitle = (TextView) itemView.findViewById(R.id.textViewSaldo);
        this.balance = (TextView) itemView.findViewById(R.id.textViewSum);
        this.dateUpdate = (TextView) itemView.findViewById(R.id.textViewUpdated);
        // The more text view is not kept as a field; it is only wired to this holder's click
        // handler.
        TextView moreView = (TextView) itemView.findViewById(R.id.textViewMore);
        this.payButton = (Button) itemView.findViewById(R.id.buttonPay);
        this.paymentListButton = (Button) itemView.findViewById(R.id.buttonPaymentList);
        this.logo = (ImageView) itemView.findViewById(R.id.imageViewIcon);
        moreView.setOnClickListener(this);
        this.payButton.setOnClickListener(this);
        this.paymentListButton.setOnClickListener(this);
    }

    final public void onClick(View view) {
        if (this.adapter.listener != null) {
            // getAdapterPosition returns NO_POSITION (-1) when the row has no bound position, for
            // example while it is being removed, so the listener can receive -1.
            this.adapter.listener.onItemAction(view, this.getAdapterPosition(), this.adapter.category);
        }
    }
}
