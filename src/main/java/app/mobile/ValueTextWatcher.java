package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

// Class for receiving the phone and e-mail from text fields
public final class ValueTextWatcher implements TextWatcher {
    public final PersonViewHolder owner;
    /**
     * Mode 0 writes to adapter.phone, and every other mode writes to adapter.email.
     */
    public final int mode;

    public ValueTextWatcher(PersonViewHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // Stores the entered text in the adapter
    @Override
    public final void afterTextChanged(Editable editable) {
        // Called after each edit, so the adapter always holds the field's full current text.
        switch (mode) {
            case 0:
                owner.adapter.phone = editable.toString();
                return;
            default:
                owner.adapter.email = editable.toString();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
