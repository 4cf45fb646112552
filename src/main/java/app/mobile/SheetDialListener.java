/*
 * Handles clicks for the map fragment. Mode 0 toggles its bottom sheet; any other mode opens the
 * dialer with the number shown in the clicked view.
 */
package app.mobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetDialListener implements View.OnClickListener {
    public final int action;
    public final HuaweiMapFragment owner;

    public SheetDialListener(HuaweiMapFragment fragment, int mode) {
        this.action = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BottomSheetBehavior sheetBehavior = this.owner.sheetBehavior;
                int i = sheetBehavior.getState();
                // In BottomSheetBehavior, 4 is collapsed and 3 is expanded, so each click flips
                // between them. Dragging, settling or hidden states are left untouched.
                if (i == 4) {
                    sheetBehavior.setState(3);
                    return;
                } else if (i == 3) {
                    sheetBehavior.setState(4);
                    return;
                } else {
                    return;
                }
            default:
                // The number is read from textView1 inside the clicked view itself. ACTION_DIAL
                // only fills in the dialer without placing a call, and any failure, such as a
                // missing text view, is silently dropped.
                try {
                    Intent intent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + ((TextView) view.findViewById(R.id.textView1)).getText()));
                    this.owner.startActivity(intent);
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
