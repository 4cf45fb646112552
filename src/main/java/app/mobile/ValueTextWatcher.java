package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

// Class for receiving filter values data from text fields
public final class ValueTextWatcher implements TextWatcher {
    public final PersonViewHolder owner;
    /**
     * Mode 0 writes to adapter.sortKey, and every other mode writes to adapter.filterValue.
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
                owner.adapter.sortKey = editable.toString();
                return;
            default:
                owner.adapter.filterValue = editable.toString();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
