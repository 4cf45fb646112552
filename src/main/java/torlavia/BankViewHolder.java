/*
 * Holds the views of one bank row: it looks up the logo and name views once, reads the logo corner
 * radius in pixels, and attaches a kind-0 BankClickListener. That listener links the adapter and
 * this holder, so a click resolves against the holder's current position.
 */
package torlavia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mobile.R;

import kotlin.jvm.internal.Intrinsics;

public final class BankViewHolder extends RecyclerView.ViewHolder {
    public final BankListAdapter adapter;
    public final TextView bankNameView;
    public final ImageView logoView;
    public final int logoRadius;

    public BankViewHolder(final BankListAdapter bankListAdapter, View view) {
        super(view);
        BankListAdapter bankListAdapter2 = bankListAdapter;
        this.adapter = bankListAdapter2;
        View findViewById = view.findViewById(R.id.logo);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.logoView = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.bankName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.bankNameView = (TextView) findViewById2;
        // The dimension is converted to whole pixels once per holder and reused for every bind.
        this.logoRadius = view.getContext().getResources().getDimensionPixelSize(R.dimen.sbp_logo_radius);
        // The holder passes itself so the listener reads its position when the click happens, not
        // when the row is created.
        view.setOnClickListener(new BankClickListener(bankListAdapter, 0, this));
    }
}
