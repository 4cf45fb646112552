/*
 * Runs setup on a dialog once it is showing, with mode choosing the dialog and the setup. Modes 0
 * and 1, and any value other than 2 and 3, make a BottomSheetDialog 200 pixels shorter than the
 * display and open it fully expanded. Modes 2 and 3 attach a click listener to the positive button
 * of a dialog held by the target activity. The target must be of the class that its mode casts it
 * to.
 */
package app.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Selects the branch in onShow and must match the class of target.
     */
    public final int mode;
    public final Object target;

    public DialogShowListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0: {
                // The sheet is the FrameLayout that the Material library registers under the
                // design_bottom_sheet id.
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                CountvalPreviewDialog countvalPreviewDialog = (CountvalPreviewDialog) obj;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) countvalPreviewDialog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightPixels = displayMetrics.heightPixels;
                if (layoutParams != null) {
                    // For example, a 2000-pixel display gives an 1800-pixel sheet, which leaves a
                    // gap above it.
                    layoutParams.height = heightPixels - 200;
                }
                bottomSheet.setLayoutParams(layoutParams);
                // State 3 is BottomSheetBehavior.STATE_EXPANDED. Skipping the collapsed state,
                // together with setHideable, lets a downward drag hide the sheet instead of
                // stopping halfway.
                behavior.setState(3);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
                return;
            }
            case 1: {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                AddCountvalDialog addCountvalDialog = (AddCountvalDialog) obj;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) addCountvalDialog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightPixels = displayMetrics.heightPixels;
                if (layoutParams != null) {
                    layoutParams.height = heightPixels - 200;
                }
                bottomSheet.setLayoutParams(layoutParams);
                behavior.setState(3);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
                return;
            }
            // Modes 2 and 3 attach a click listener to the activity's dialog only once it is
            // showing. They use ButtonClickListener modes 8 and 10 respectively.
            case 2:
                ((MainActivity) obj).outdatedDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ButtonClickListener(8, this));
                return;
            case 3:
                ((PayActivity) obj).contactDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ButtonClickListener(10, this));
                return;
            // Any mode other than 0 to 3 is handled as the payment sheet.
            default: {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                PaymentSheetDialog paymentSheetDialog = (PaymentSheetDialog) obj;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) paymentSheetDialog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightPixels = displayMetrics.heightPixels;
                if (layoutParams != null) {
                    layoutParams.height = heightPixels - 200;
                }
                bottomSheet.setLayoutParams(layoutParams);
                behavior.setState(3);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
                return;
            }
        }
    }
}
