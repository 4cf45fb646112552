package torlavia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.o_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d_2;
import androidx.recyclerview.widget.e_2;
import androidx.recyclerview.widget.y0_2;

import c2.MultiTransformation;
import c2.Transformation;

import ca.TextDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerRetriever;

import app.mobile.R;

import i7.DiffItemCallback;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jb.Intrinsics;

import l2.RoundedCorners;
import l2.u_2;

import sbp.payments.sdk.entity.BankDictionary;

import x2.Util;

/**
 * Shows bank entries held by an AsyncListDiffer; entries may be null and are then left unbound.
 */
public final class BankListAdapter extends RecyclerView.Adapter {
    public final AsyncListDiffer differ;
    public final o_2 owner;

    public BankListAdapter(o_2 owner) {
        DiffItemCallback diffCallback = new DiffItemCallback(7);
        // Shared background executor for list diffing, created once.
        synchronized (d_2.a) {
            // The lock stops concurrent constructors from creating two pools; every adapter shares
            // the same two-thread pool.
            if (d_2.b == null) {
                d_2.b = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = d_2.b;
        e_2 config = new e_2();
        config.a = executor;
        config.b = diffCallback;
        y0_2 listListener = new y0_2(this);
        this.differ = new AsyncListDiffer(new androidx.recyclerview.widget.c_2(0, this), config);
        this.differ.d.add(listListener);
        this.owner = owner;
    }

    @Override
    public final int getItemCount() {
        // Counts the differ's list, so the count changes only when the differ's list does.
        return this.differ.f.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BankViewHolder bankViewHolder = (BankViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(bankViewHolder, "holder");
        ImageView logoView = bankViewHolder.logoView;
        // Reads through the holder's adapter, which is this adapter for holders built in
        // onCreateViewHolder.
        BankDictionary bankDictionary = (BankDictionary) bankViewHolder.adapter.differ.f.get(position);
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
            RequestManagerRetriever retriever = Glide.b(logoView.getContext());
            char[] utilChars = Util.a;
            RequestManager requestManager;
            // Picks the request manager scoped to the fragment or activity hosting the view.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Off the main thread, requests go through the application context.
                requestManager = retriever.c(logoView.getContext().getApplicationContext());
            } else {
                x2.Preconditions.c(logoView.getContext(), "Unable to obtain a request manager for a view without a Context");
                Activity activity = RequestManagerRetriever.a(logoView.getContext());
                if (activity == null) {
                    requestManager = retriever.c(logoView.getContext().getApplicationContext());
                } else if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    u.e_2 viewToFragment = retriever.b;
                    // The map is cleared before it is filled and again after the search, so it
                    // keeps no views or fragments between binds.
                    viewToFragment.clear();
                    RequestManagerRetriever.b((List) fragmentActivity.t().c.f(), viewToFragment);
                    View contentView = fragmentActivity.findViewById(android.R.id.content);
                    Fragment fragment = null;
                    // Walks up from the logo view toward the content root. It stops at the first
                    // view mapped to a fragment, or where the parent is no longer a View.
                    for (View current = logoView; !current.equals(contentView); current = (View) current.getParent()) {
                        fragment = (Fragment) viewToFragment.get(current);
                        if (fragment != null || !(current.getParent() instanceof View)) {
                            break;
                        }
                    }
                    viewToFragment.clear();
                    // A matching fragment scopes the load to that fragment's lifecycle; otherwise
                    // the activity is used.
                    if (fragment != null) {
                        // The fragment must have a context, so loads on a detached fragment fail
                        // here.
                        x2.Preconditions.c(fragment.getContext(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            requestManager = retriever.c(fragment.getContext().getApplicationContext());
                        } else {
                            if (fragment.getActivity() != null) {
                                retriever.c.l(fragment.getActivity());
                            }
                            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            Context context = fragment.getContext();
                            Glide glide = Glide.a(context.getApplicationContext());
                            requestManager = retriever.d.a(context, glide, fragment.getLifecycle(), childFragmentManager, fragment.isVisible());
                        }
                    } else {
                        requestManager = retriever.d(fragmentActivity);
                    }
                } else {
                    requestManager = retriever.c(logoView.getContext().getApplicationContext());
                }
            }
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.k(bankDictionary.getLogoURL()).n(textDrawable)).g(textDrawable)).u(new MultiTransformation(new Transformation[]{new u_2(), new RoundedCorners(bankViewHolder.logoRadius)}), true)).D(logoView);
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
