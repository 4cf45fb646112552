package app.banklist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import callback.ResultCallback;

import app.mobile.R;

import sbp.payments.sdk.presentation.BankListFragment;

import util.ChatSessionRegistry;

/**
 * Bottom-sheet dialog around BankListFragment. The "sbp.payments.sdk.presentation.url" argument is
 * required and is passed through unchanged to the child.
 */
public final class BankListDialogFragment extends z4.f_2 {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_bank_list, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Dialog dialog = getDialog();
        z4.e_2 bottomSheetDialog = dialog instanceof z4.e_2 ? (z4.e_2) dialog : null;
        if (bottomSheetDialog != null) {
            // J is called on f right below, so f() runs first whenever f is still null.
            if (bottomSheetDialog.f == null) {
                bottomSheetDialog.f();
            }
            // 3: expanded state
            bottomSheetDialog.f.J(3);
        }
        // A child is added only when none with this tag exists. After recreation the restored
        // child is reused instead of a second list being stacked in R.id.fragment.
        if (getChildFragmentManager().B("sbp.payments.sdk.presentation.BankListFragment") == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            childFragmentManager.getClass();
            BackStackRecord transaction = new BackStackRecord(childFragmentManager);
            String string = requireArguments().getString("sbp.payments.sdk.presentation.url");
            jb.i_2.b(string);
            BankListFragment bankListFragment = new BankListFragment();
            bankListFragment.setArguments(com.bumptech.glide.d_2.a(new va.g_2("sbp.payments.sdk.presentation.url", string)));
            transaction.d(R.id.fragment, bankListFragment, "sbp.payments.sdk.presentation.BankListFragment");
            transaction.f(true);
        }
        // The registration is tied to the view lifecycle owner, not the fragment, so it ends with
        // this view.
        getChildFragmentManager().X(getViewLifecycleOwner(), new ResultCallback(2, this));
        ImageView imageView = (ImageView) view.findViewById(R.id.buttonClose);
        if (imageView != null) {
            imageView.setOnClickListener(new ClickHandler(0, this));
        }
        View view2 = getView();
        if (view2 != null) {
            TextView textView = (TextView) view2.findViewById(R.id.title);
            if (textView != null) {
                String string2 = requireArguments().getString("sbp.payments.sdk.presentation.url");
                // A QR link and a subscription link get different titles. The subscription check
                // runs second, so it wins if both match. A link matching neither keeps the title
                // from the layout.
                if (string2 != null && ChatSessionRegistry.isQrLink(string2)) {
                    textView.setText(getString(R.string.sbp_qr_dialog_title));
                }
                String string3 = requireArguments().getString("sbp.payments.sdk.presentation.url");
                if (string3 != null && ChatSessionRegistry.isSubscriptionLink(string3)) {
                    textView.setText(getString(R.string.sbp_sub_dialog_title));
                }
            }
        }
    }

    @Override
    public final int getTheme() {
        return R.style.ThemeOverlay_Sbp_BottomSheetDialog;
    }
}
