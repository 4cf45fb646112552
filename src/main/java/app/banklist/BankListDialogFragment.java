/*
 * Shows the bank list inside an expanded bottom-sheet dialog. onCreateView inflates the dialog
 * layout. onViewCreated adds a BankListFragment as a child only once, handing it the required URL
 * argument under the same key, and listens for that child's result to dismiss itself after a bank
 * app was opened. It also wires the close button and picks the title from the kind of URL.
 */
package app.banklist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;


import app.mobile.R;

import sbp.payments.sdk.presentation.BankListFragment;

import registry.ChatSessionRegistry;

public final class BankListDialogFragment extends BottomSheetDialogFragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_bank_list, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Dialog dialog = getDialog();
        BottomSheetDialog bottomSheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog) dialog : null;
        if (bottomSheetDialog != null) {
            // 3: expanded state
            bottomSheetDialog.getBehavior().setState(3);
        }
        // The tag lookup stops a second list from being added when the view is recreated and the
        // child fragment manager has already restored the first one.
        if (getChildFragmentManager().findFragmentByTag("sbp.payments.sdk.presentation.BankListFragment") == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            childFragmentManager.getClass();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            String string = requireArguments().getString("sbp.payments.sdk.presentation.url");
            // Throws if the dialog was created without the URL argument, so callers must always
            // supply it.
            Intrinsics.checkNotNull(string);
            BankListFragment bankListFragment = new BankListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("sbp.payments.sdk.presentation.url", string);
            bankListFragment.setArguments(arguments);
            transaction.add(R.id.fragment, bankListFragment, "sbp.payments.sdk.presentation.BankListFragment");
            // Allowing state loss lets the add run even after instance state was saved, at the
            // cost that the transaction may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
        // BankSelectionContinuation posts this key with opened set to true on this child manager
        // after starting a bank app. The listener is tied to the view lifecycle, so it stops
        // firing once the view is destroyed.
        getChildFragmentManager().setFragmentResultListener("sbp.payments.sdk.request.key", getViewLifecycleOwner(), (requestKey, result) -> { if (result.getBoolean("sbp.payments.sdk.opened")) dismissAllowingStateLoss(); });
        ImageView imageView = (ImageView) view.findViewById(R.id.buttonClose);
        if (imageView != null) {
            // ClickHandler kind 0 dismisses this dialog, allowing state loss.
            imageView.setOnClickListener(new ClickHandler(0, this));
        }
        View view2 = getView();
        if (view2 != null) {
            TextView textView = (TextView) view2.findViewById(R.id.title);
            if (textView != null) {
                String string2 = requireArguments().getString("sbp.payments.sdk.presentation.url");
                // The layout's default title stays unless the URL passes isQrUrl or isSubUrl; if
                // both passed, the second setText would win.
                if (string2 != null && ChatSessionRegistry.isQrUrl(string2)) {
                    textView.setText(getString(R.string.sbp_qr_dialog_title));
                }
                String string3 = requireArguments().getString("sbp.payments.sdk.presentation.url");
                if (string3 != null && ChatSessionRegistry.isSubUrl(string3)) {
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
