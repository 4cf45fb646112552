/*
 * Routes text edits into screen state, with kind choosing both the target's type and the effect,
 * and only afterTextChanged does anything. Depending on kind, it stores the text in a field of an
 * activity or fragment, enables a button while text is present, or resets a bonus-transfer form.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

public final class TextChangeWatcher implements TextWatcher {

    public final int kind;
    public final Object target;

    public TextChangeWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The target must match the type its kind casts to, otherwise the cast throws
        // ClassCastException. Kinds above 6 or below 0 all take the VerifyActivity branch.
        switch (kind) {
            case 0:
                ((AgentAddAccountActivity) target).agentName = s.toString();
                break;
            case 1: {
                Button button = (Button) target;
                // TextUtils.isEmpty treats an empty Editable as empty, so the button is disabled
                // once the last character is deleted.
                if (TextUtils.isEmpty(s)) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
                break;
            }
            case 2: {
                BonusTransferActivity btActivity = (BonusTransferActivity) target;
                // Any edit clears the amount and account name and returns the form to its first
                // layout: address cleared and hidden, apply button shown, transfer block hidden.
                // This way data shown for an earlier value cannot remain on screen.
                btActivity.amount = "";
                btActivity.accountName = "";
                btActivity.addressToView.setText("");
                btActivity.addressToView.setVisibility(View.GONE);
                btActivity.applyButton.setVisibility(View.VISIBLE);
                btActivity.transferLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                DocumentUploadFragment fragment = (DocumentUploadFragment) target;
                if (TextUtils.isEmpty(s)) {
                    fragment.email = "";
                } else {
                    fragment.email = s.toString();
                }
                break;
            }
            case 4:
                ((FindAccountActivity) target).phone = s.toString();
                break;
            case 5: {
                ProblemActivity prActivity = (ProblemActivity) target;
                // Because of the trim, whitespace-only text such as "  " disables sending, while
                // title keeps the untrimmed text. The login view is hidden on every edit.
                if(s.toString().trim().equals("")) {
                    prActivity.sendButton.setEnabled(false);
                } else {
                    prActivity.sendButton.setEnabled(true);
                }
                prActivity.title = s.toString();
                prActivity.loginView.setVisibility(View.GONE);
                break;
            }
            case 6:
                ((ReportActivity) target).providerName = s.toString();
                break;
            default: {
                VerifyActivity verifyActivity = (VerifyActivity) target;
                // As in kind 3, empty text stores an empty string and any other text is stored in
                // full.
                if (TextUtils.isEmpty(s)) {
                    verifyActivity.lastName = "";
                } else {
                    verifyActivity.lastName = s.toString();
                }
                break;
            }
        }
    }

    private void beforeAgentNameChanged(int i, int i1, int i2, CharSequence s) {}

    /**
     * beforeTextChanged and onTextChanged change no state, so all handling happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int temp = kind;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int temp = kind;
    }

    private void beforeButtonTextChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforeTransferAccountChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforeEmailChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforePhoneChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforeProblemTitleChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforeProviderNameChanged(int i, int i1, int i2, CharSequence s) {}

    private void beforeLastNameChanged(int i, int i1, int i2, CharSequence s) {}

    private void onAgentNameChanged(int i, int i1, int i2, CharSequence s) {}

    private void onButtonTextChanged(int i, int i1, int i2, CharSequence s) {}

    private void onTransferAccountChanged(int i, int i1, int i2, CharSequence s) {}

    private void onEmailChanged(int i, int i1, int i2, CharSequence s) {}

    private void onPhoneChanged(int i, int i1, int i2, CharSequence s) {}

    private void onProblemTitleChanged(int i, int i1, int i2, CharSequence s) {}

    private void onProviderNameChanged(int i, int i1, int i2, CharSequence s) {}

    private void onLastNameChanged(int i, int i1, int i2, CharSequence s) {}
}
