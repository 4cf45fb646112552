/*
 * Keeps a map's bottom padding in step with a bottom sheet. Mode 0 updates the Google map of a
 * MapInitializer's fragment; any other mode updates the map of a HuaweiMapFragment, so owner must
 * be of the matching type. While the sheet slides, the padding equals the parent height minus the
 * sheet top. On a state change, the padding is 0 when hidden, the peek height when collapsed, and
 * the height of layout when expanded.
 */
package app.mobile;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    public final int mode;
    public final Object owner;
    public final RelativeLayout layout;

    public SheetStateListener(Object owner, RelativeLayout layout, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
        int pointerOffset;
        switch (this.mode) {
            case 0:
                // Example: a parent 1000 px tall with the sheet top at 700 gives 300 px of
                // padding, the sheet's visible height.
                pointerOffset = ((View) bottomSheet.getParent()).getHeight() - bottomSheet.getTop();
                ((MapInitializer) this.owner).fragment.googleMap.setPadding(0, 0, 0, pointerOffset);
                break;
            default:
                pointerOffset = ((View) bottomSheet.getParent()).getHeight() - bottomSheet.getTop();
                ((HuaweiMapFragment) this.owner).map.setPadding(0, 0, 0, pointerOffset);
        }
    }

    /**
     * The state is read from the behavior, not from the callback argument. Other states, such as
     * dragging or settling, leave the padding unchanged.
     */
    @Override
    public final void onStateChanged(View bottomSheet, int mode) {
        BottomSheetBehavior behavior;
        int sheetState;
        int pointerOffset;
        // 5 - скрыта, 4 - свернута, 3 - развернута
        switch (this.mode) {
            case 0:
                behavior = ((MapInitializer) this.owner).fragment.sheetBehavior;
                sheetState = behavior.getState();
                if (sheetState == 5) {
                    ((MapInitializer) this.owner).fragment.googleMap.setPadding(0, 0, 0, 0);
                } else if (sheetState == 4) {
                    // getPeekHeight() gives -1 (PEEK_HEIGHT_AUTO) while the peek height is automatic.
                    pointerOffset = behavior.getPeekHeight();
                    ((MapInitializer) this.owner).fragment.googleMap.setPadding(0, 0, 0, pointerOffset);
                } else if (sheetState == 3) {
                    ((MapInitializer) this.owner).fragment.googleMap.setPadding(0, 0, 0, this.layout.getHeight());
                }
                break;
            default:
                // Follows the same rules as mode 0, applied to the HuaweiMapFragment's own sheet
                // behavior and map.
                behavior = ((HuaweiMapFragment) this.owner).sheetBehavior;
                sheetState = behavior.getState();
                if (sheetState == 5) {
                    ((HuaweiMapFragment) this.owner).map.setPadding(0, 0, 0, 0);
                } else if (sheetState == 4) {
                    ((HuaweiMapFragment) this.owner).map.setPadding(0, 0, 0, behavior.getPeekHeight());
                } else if (sheetState == 3) {
                    ((HuaweiMapFragment) this.owner).map.setPadding(0, 0, 0, this.layout.getHeight());
                }
        }
    }
}
