package app.banklist;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.webim.chatview.utils.AnchorMenuDialog;

import x5.u_2;

/**
 * One listener class serves several views. kind picks the action and fixes the runtime type target
 * must have; a mismatched pair fails with ClassCastException only when the view is clicked.
 */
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
                z4.f_2 bankListDialogFragment = (BankListDialogFragment) this.target;
                bankListDialogFragment.dismissAllowingStateLoss();
                return;
            case 1:
                AnchorMenuDialog.e((AnchorMenuDialog) this.target, view);
                return;
            case 2:
                x5.c_2 account = (x5.c_2) this.target;
                EditText editText = account.i;
                // With no field present nothing runs, not even the follow-up call on the same
                // object.
                if (editText != null) {
                    Editable text2 = editText.getText();
                    if (text2 != null) {
                        text2.clear();
                    }
                    account.p();
                    return;
                }
                return;
            case 3:
                ((x5.k_2) this.target).t();
                return;
            default:
                u_2 requestOwner = (u_2) this.target;
                TextView textView = requestOwner.f;
                if (textView != null) {
                    // The caret is read before the transformation method is swapped and restored
                    // afterwards, so toggling visibility does not move it. -1 means no selection,
                    // so it is skipped.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = requestOwner.f;
                    // Masked text becomes plain; anything else, including no transformation,
                    // becomes masked.
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        requestOwner.f.setTransformationMethod(null);
                    } else {
                        requestOwner.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        requestOwner.f.setSelection(selectionEnd);
                    }
                    requestOwner.p();
                    return;
                }
                return;
        }
    }
}
