/*
 * Turns each edit of a row's reading field into the row's CountvalDraft amount, re-checks it with
 * AppUtils.validateAmount and shows or hides the row's error text. The adapter sets holder,
 * position and active for the row being bound before edits reach this watcher.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Reads a typed meter reading into its CountvalDraft and shows the check result on the row.
 * Silent while active is false, i.e. while the adapter fills the field itself.
 */
public final class CountvalTextWatcher implements TextWatcher {
    public final CountvalAdapter adapter;
    public boolean active;
    public CountvalRowHolder holder;
    public int position;

    public CountvalTextWatcher(CountvalAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!active) return;
        // position indexes adapter.items, so it must match the bound row, and that item must be a
        // CountvalDraft.
        CountvalDraft draft = (CountvalDraft) adapter.items.get(position);
        try {
            // A comma counts as the decimal point, so "12,5" becomes 12.5; an empty or unparsable
            // field leaves amount null.
            draft.amount = s.length() == 0 ? null : Double.valueOf(s.toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            draft.amount = null;
        }
        draft.status = AppUtils.validateAmount(draft.counter.serviceCode, draft.counter.selectedOrgId, draft.counter.maxDigits,
                draft.endDate, draft.amount, draft.beginDate, draft.value);
        // Only OVER and NEGATIVE show a message, each its own; any other status hides the error
        // line.
        if (draft.status == CountvalFragment.ValidationState.OVER) {
            holder.errorText.setText(R.string.countval_error1);
            holder.errorText.setVisibility(View.VISIBLE);
        } else if (draft.status == CountvalFragment.ValidationState.NEGATIVE) {
            holder.errorText.setText(R.string.countval_error2);
            holder.errorText.setVisibility(View.VISIBLE);
        } else {
            holder.errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
