/*
 * Filters a payment amount as the user types and stores it: the accepted text goes into the
 * adapter's amounts array at this watcher's index, its numeric value into the matching service
 * item, and then the adapter recalculates. The public index, holder and editing flag are set from
 * outside, and nothing happens unless editing is true and the changed text belongs to the held
 * field.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import views.EditTextHolder;

public final class DecimalTextWatcher2 implements TextWatcher {
    public int index;
    public EditTextHolder inputHolder;
    public final PayServiceAdapter owner;
    public boolean editing;

    public DecimalTextWatcher2(PayServiceAdapter outer) {
        this.owner = outer;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        PayServiceAdapter outer = this.owner;
        String[] amounts = outer.amounts;
        if (this.editing && s == ((EditText) this.inputHolder.editText).getEditableText()) {
            String input = s.toString();
            int position = ((EditText) this.inputHolder.editText).getSelectionEnd();
            boolean hasDot = false;
            if (input.contains(".")) {
                input = input.replace('.', ',');
                hasDot = true;
            }
            boolean invalid = false;
            // More than one decimal separator: restore the previous value
            if (input.replaceAll("[^,]", "").length() > 1) {
                // The cursor moves back by the rejected text's extra length: with saved "1,5" and
                // typed "1,5,", it moves back one.
                position -= input.length() - amounts[this.index].length();
                input = amounts[this.index];
                invalid = true;
            }
            boolean trimmed = false;
            // Keep at most two digits after the separator
            if (input.contains(",") && input.length() - input.indexOf(",") > 3) {
                // For example "12,345" keeps everything up to the comma plus two digits, giving
                // "12,34", and the cursor is clamped to the new end.
                input = input.substring(0, Math.min(input.length(), input.indexOf(",") + 3));
                if (position > input.length()) {
                    position = input.length();
                }
                trimmed = true;
            }
            // The watcher is removed while the corrected text is written back, so that change does
            // not re-enter this method.
            if (hasDot || invalid || trimmed) {
                ((EditText) this.inputHolder.editText).removeTextChangedListener(this);
                ((EditText) this.inputHolder.editText).setText(input);
                ((EditText) this.inputHolder.editText).setSelection(position);
                ((EditText) this.inputHolder.editText).addTextChangedListener(this);
            }
            amounts[this.index] = input;
            double amount = 0.0;
            try {
                // Text that does not parse, such as an empty field or a lone comma, leaves the
                // amount at 0.0.
                amount = Double.parseDouble(input.replace(',', '.'));
            } catch (Exception e) {
            }
            ((AmountItem) outer.services.get(this.index)).amount = amount;
            outer.recalculate();
        }
    }
}
