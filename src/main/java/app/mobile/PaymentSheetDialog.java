/*
 * A bottom-sheet dialog that shows one payment's details from its argument bundle and reports
 * cancellation to an OnItemRemoveListener. The listener is set in onAttach and cleared in
 * onDetach, so it exists only while the dialog is attached. onCancel calls it, and onCreateView
 * passes the account and ofdId to the receipt button's click handler.
 */
package app.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;

public class PaymentSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public OnItemRemoveListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the hosting activity as the listener. Whichever
        // one is used must implement OnItemRemoveListener, or attaching throws.
        if(getParentFragment() != null) {
            if(!(getParentFragment() instanceof OnItemRemoveListener))
                throw new RuntimeException(
                        getParentFragment().toString() + " must implement DismissListener");
            listener = (OnItemRemoveListener) getParentFragment();
        }
        else {
            if (!(context instanceof OnItemRemoveListener))
                throw new RuntimeException(context.toString() + " must implement DismissListener");
            listener = (OnItemRemoveListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the sheet is cancelled, e.g. by the back button or a tap outside. A dismiss
        // made in code does not come through here.
        listener.onRemove();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogShowListener(4, this));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_sheet_payment, null);

        Bundle args = getArguments();
        // Without arguments, the inflated layout is returned unfilled and the receipt button gets
        // no click handler.
        if (args != null) {
            String account = args.getString("account", "");
            String payDate = args.getString("payDate", "");
            String title = args.getString("title", "");
            String counters = args.getString("subTitle", "");
            // getDouble and getInt return 0 when a key is missing, and the string keys fall back
            // to empty text.
            Double sumTotal = args.getDouble("sumTotal");
            String totalCur = args.getString("sumTotal1", "");
            String totalCur1 = args.getString("sumTotal2", "");
            int debt = args.getInt("icon");
            int code = args.getInt("iconColor");
            String[] ordinals = args.getStringArray("payList");
            String imageUrl = args.getString("imageURL", "");
            String ofdId = args.getString("ofdId", "");
            AppUtils.fillPaymentView(getContext(), contentView, payDate, title, counters, sumTotal,
                    totalCur, totalCur1, Arrays.asList(ordinals), debt, code, imageUrl, ofdId);

            LinearLayout layout = contentView.findViewById(R.id.buttonReceipt);
            layout.setOnClickListener(new TransferModeClickListener(this, ofdId, account));
        }
        return contentView;
    }
}
