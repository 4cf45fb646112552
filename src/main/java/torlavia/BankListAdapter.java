/*
 * Shows a list of banks in a RecyclerView. The list lives in an AsyncListDiffer, and its diff
 * results reach this adapter through AdapterListUpdateCallback. Each row is inflated once, and
 * each bind fills in the bank name and loads the logo with Glide. Clicks go from BankViewHolder
 * through BankClickListener to the owner callback, which receives the clicked BankDictionary.
 */
package torlavia;

import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;

import ca.TextDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.mobile.R;


import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import sbp.payments.sdk.entity.BankDictionary;

public final class BankListAdapter extends RecyclerView.Adapter {
    /**
     * The current list of the differ is the only source for item count, binding and click lookups.
     */
    public final AsyncListDiffer differ;
    /**
     * Receives the BankDictionary of a clicked row.
     */
    public final Function1 owner;

    public BankListAdapter(Function1 owner) {
        DiffItemCallback diffCallback = new DiffItemCallback();
        // Shared background executor for list diffing, created once.
        AsyncDifferConfig config = new AsyncDifferConfig.Builder(diffCallback).build();
        // Diff results become notify calls on this adapter, so an update is posted through the
        // differ rather than by mutating a list.
        this.differ = new AsyncListDiffer(new AdapterListUpdateCallback(this), config);
        this.owner = owner;
    }

    @Override
    public final int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BankViewHolder bankViewHolder = (BankViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(bankViewHolder, "holder");
        ImageView logoView = bankViewHolder.logoView;
        // Reads the list through the holder's own adapter reference, which is this adapter.
        BankDictionary bankDictionary = (BankDictionary) bankViewHolder.adapter.differ.getCurrentList().get(position);
        // A null entry is skipped and the row's views are not touched.
        if (bankDictionary != null) {
            bankViewHolder.bankNameView.setText(bankDictionary.getBankName());
            String bankName = bankDictionary.getBankName();
            Intrinsics.checkNotNullParameter(bankName, "<this>");
            // An empty bank name throws here, because the first letter is needed for the
            // placeholder.
            if (bankName.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            Character firstLetter = Character.valueOf(bankName.charAt(0));
            // Placeholder showing the bank's first letter.
            String letterText = String.valueOf(firstLetter.charValue());
            if (letterText == null) {
                letterText = "";
            }
            // The same drawable serves as the placeholder while the logo loads and as the error
            // image if it fails; the logo is center-cropped, then rounded with the holder's
            // radius, and loading into the view replaces any earlier request for that view.
            TextDrawable textDrawable = new TextDrawable(letterText, -65536);
            // Picks the request manager scoped to the fragment or activity hosting the view.
            RequestManager requestManager = Glide.with(logoView);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(bankDictionary.getLogoURL()).placeholder(textDrawable)).error(textDrawable)).transform(new MultiTransformation(new Transformation[]{new CenterCrop(), new RoundedCorners(bankViewHolder.logoRadius)}))).into(logoView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflated without attaching, since RecyclerView adds the row itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bank, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new BankViewHolder(this, inflate);
    }
}
