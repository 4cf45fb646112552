/*
 * Copies a text field's content into a field of the payment transfer activity after every change,
 * with the index given at construction choosing the target. Index 0 sets the receiving account, 1
 * the entity account, 2 the entity name, 3 the person, and any other value the provider. Only the
 * final text of each change is used, so the before and during callbacks do nothing.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

public final class TransferFieldWatcher implements TextWatcher {
    public final int index;
    public final PaymentTransferActivity activity;

    private final void ignoreFirst(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreSecond(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreThird(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreFourth(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreFifth(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreSixth(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreSeventh(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreEighth(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreNinth(int before, int count, int start, CharSequence s) {
    }

    private final void ignoreTenth(int before, int count, int start, CharSequence s) {
    }

    /**
     * Each field gets its own instance with a fixed index, so one class can serve several inputs.
     */
    public TransferFieldWatcher(PaymentTransferActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each change overwrites the stored value, so the activity holds the field's latest text,
        // or an empty string when the field is cleared.
        switch (this.index) {
            case 0:
                this.activity.selectedAccountTo = s.toString();
                return;
            case 1:
                this.activity.entityAccount = s.toString();
                return;
            case 2:
                this.activity.entityName = s.toString();
                return;
            case 3:
                this.activity.selectedPerson = s.toString();
                return;
            default:
                this.activity.selectedProvider = s.toString();
                return;
        }
    }
}
