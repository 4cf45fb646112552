/*
 * Holds the views of one bonus-account row in a MixedItemAdapter and forwards taps on its scan
 * icon and its four action sections to the adapter's listener, along with the row's current
 * position and the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// Custom RecyclerView holder containing a view for displaying data on a bonus account
public final class BonusItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MixedItemAdapter adapter;
    public final TextView bonusId;
    public final TextView orgName;
    public final TextView bonusBalance;
    public final TextView points;
    public final TextView bonusExpire;
    public final LinearLayout bonusExpireLayout;
    public static final int defaultType = 0;

    // Constructor
    public BonusItemViewHolder(MixedItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        ((ImageView) itemView.findViewById(R.id.imageViewBarScan)).setOnClickListener(this);
        bonusId = (TextView) itemView.findViewById(R.id.textViewBonusId);
        orgName = (TextView) itemView.findViewById(R.id.textViewOrgName);
        bonusBalance = (TextView) itemView.findViewById(R.id.textViewBonusSaldo);
        points = (TextView) itemView.findViewById(R.id.textViewPoints);
        bonusExpire = (TextView) itemView.findViewById(R.id.textViewBonusExpire);
        ((LinearLayout) itemView.findViewById(R.id.layoutAbount)).setOnClickListener(this);
        ((LinearLayout) itemView.findViewById(R.id.layountPartners)).setOnClickListener(this);
        ((LinearLayout) itemView.findViewById(R.id.layountFines)).setOnClickListener(this);
        ((LinearLayout) itemView.findViewById(R.id.layountTransfer)).setOnClickListener(this);
        bonusExpireLayout = (LinearLayout) itemView.findViewById(R.id.layoutBonusExpire);
    }

    // Method for handling a click on a view
    @Override
    public final void onClick(View view) {
        // The listener is read from the adapter at tap time, so one set after the holder is built
        // still gets the taps; with no listener set, taps do nothing.
        ItemListener itemListener = adapter.listener;
        if (itemListener != null) {
            itemListener.onItemAction(view, getAdapterPosition(), adapter.category);
        }
    }
}
