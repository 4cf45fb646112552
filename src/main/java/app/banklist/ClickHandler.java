/*
 * Click listener whose kind selects the action: kind 0 casts the target to BankListDialogFragment
 * and dismisses it, allowing state loss, and any other kind ignores the click.
 */
package app.banklist;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BottomSheetDialogFragment bankListDialogFragment = (BankListDialogFragment) this.target;
                bankListDialogFragment.dismissAllowingStateLoss();
                return;
        }
    }
}
