package torlavia;

import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.o_2;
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

import i7.DiffItemCallback;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import sbp.payments.sdk.entity.BankDictionary;

/**
 * Shows bank entries held by an AsyncListDiffer; entries may be null and are then left unbound.
 */
public final class BankListAdapter extends RecyclerView.Adapter {
    public final AsyncListDiffer differ;
    public final o_2 owner;

    public BankListAdapter(o_2 owner) {
        DiffItemCallback diffCallback = new DiffItemCallback(7);
        // Shared background executor for list diffing, created once.
        AsyncDifferConfig config = new AsyncDifferConfig.Builder(diffCallback).build();
        this.differ = new AsyncListDiffer(new AdapterListUpdateCallback(this), config);
        this.owner = owner;
    }

    @Override
    public final int getItemCount() {
        // Counts the differ's list, so the count changes only when the differ's list does.
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BankViewHolder bankViewHolder = (BankViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(bankViewHolder, "holder");
        ImageView logoView = bankViewHolder.logoView;
        // Reads through the holder's adapter, which is this adapter for holders built in
        // onCreateViewHolder.
        BankDictionary bankDictionary = (BankDictionary) bankViewHolder.adapter.differ.getCurrentList().get(position);
        if (bankDictionary != null) {
            bankViewHolder.bankNameView.setText(bankDictionary.getBankName());
            String bankName = bankDictionary.getBankName();
            Intrinsics.checkNotNullParameter(bankName, "<this>");
            // An empty bank name throws NoSuchElementException, so the letter placeholder needs a
            // non-empty name.
            if (bankName.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            Character firstLetter = Character.valueOf(bankName.charAt(0));
            int classInit = TextDrawable.f;
            // Placeholder showing the bank's first letter.
            ca.d_2 builder = new ca.d_2();
            builder.a = "";
            builder.b = -7829368;
            builder.e = new RectShape();
            builder.d = Typeface.create("sans-serif-light", 0);
            builder.c = -1;
            String letterText = String.valueOf(firstLetter.charValue());
            builder.e = new RectShape();
            builder.b = -65536;
            if (letterText == null) {
                letterText = "";
            }
            builder.a = letterText;
            TextDrawable textDrawable = new TextDrawable(builder);
            // Picks the request manager scoped to the fragment or activity hosting the view.
            RequestManager requestManager = Glide.with(logoView);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(bankDictionary.getLogoURL()).placeholder(textDrawable)).error(textDrawable)).transform(new MultiTransformation(new Transformation[]{new CenterCrop(), new RoundedCorners(bankViewHolder.logoRadius)}))).into(logoView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // With attachToRoot false, the parent only supplies layout params; the RecyclerView
        // attaches the view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bank, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new BankViewHolder(this, inflate);
    }
}
