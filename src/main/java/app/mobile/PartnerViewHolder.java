/*
 * Recycler row holder that looks up the name, description and icon views once. Each tap on the row
 * is forwarded to the adapter's listener with the tapped view, the current adapter position and
 * the adapter's category.
 */
package app.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener { public final ImageView iconView; public static final int DEFAULT_TYPE = 0;
    public final MixedItemAdapter adapter;
    public final TextView descrView, nameView;@Override
    public final void onClick(final View view) { final MixedItemAdapter partnersAdapter = adapter;
        final ItemActionListener itemActionListener = partnersAdapter.listener;
        if(itemActionListener != null) { final String category = partnersAdapter.category;
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during layout changes,
            // and that value is passed on unchanged.
            final int adapterPosition = getAdapterPosition(); itemActionListener.onItemAction(view, adapterPosition, category);
        }
    }

    public PartnerViewHolder(MixedItemAdapter partnersAdapter, View view) { super(view);
        adapter = partnersAdapter; view.setOnClickListener(this); nameView = (TextView) view.findViewById(R.id.textViewName); descrView = (TextView) view.findViewById(R.id.textViewDescr); iconView = (ImageView) view.findViewById(R.id.imageViewIcon);
    }
}
