/*
 * Holds the views of one bonus-event row for a RecyclerView and keeps a reference to the
 * MixedItemAdapter that created it. The views are looked up once at creation, so binding code can
 * fill the date, amount, icon, description and transfer block without searching the layout again.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for item list
 */
public final class BonusEventViewHolder extends RecyclerView.ViewHolder
{
    
    public final MixedItemAdapter adapter;
    public final TextView amountView;
    public final ImageView iconView;
    public final TextView dateView;

    public final TextView descrView;
    public final LinearLayout transferLayout;

    public final TextView transferAccountView;
    public final TextView transferAmountView;
    public final TextView transferFeeView;
    
    public BonusEventViewHolder(MixedItemAdapter adapter, View view) {
        
        super(view);
        
        this.adapter = adapter;
        
        // All eight views are looked up in the row view passed in. An id that the row layout lacks
        // leaves the matching field null.
        iconView = view.findViewById(R.id.imageViewIcon);
        dateView = view.findViewById(R.id.textViewDate);
        amountView = view.findViewById(R.id.textViewAmount);
        descrView = view.findViewById(R.id.textViewDescr);
        transferLayout = view.findViewById(R.id.layoutTransfer);
        transferAccountView = view.findViewById(R.id.textViewTransferAccount);
        transferAmountView = view.findViewById(R.id.textViewTransferAmount);
        transferFeeView = view.findViewById(R.id.textViewTransferFee);
    
    }
    
}
