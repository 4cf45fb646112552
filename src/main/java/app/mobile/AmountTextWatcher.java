/*
 * Cleans up refund amounts typed into a RefundViewHolder's field and pushes each change into the
 * matching ServiceItem2 of RefundListAdapter. beforeTextChanged saves the prior text so that
 * afterTextChanged can roll back a bad edit. afterTextChanged then rewrites the field, parses the
 * amount, stores it as the item's total, sets the field colour and broadcasts the adapter's new
 * refund sum. binding and itemIndex must point at the row being edited, and enabled must be true,
 * or changes are ignored.
 */
package app.mobile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import holders.RefundViewHolder;

public final class AmountTextWatcher implements TextWatcher {

    public String previousText;

    public int itemIndex;
    public RefundViewHolder binding;
    public final RefundListAdapter owner;
    public boolean enabled;

    public AmountTextWatcher(RefundListAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        final RefundListAdapter adapter = this.owner;
        final RefundFormActivity context = adapter.activity;
        final char decimalSeparator = adapter.separator;
        final ArrayList<ServiceItem2> items = adapter.items;

        // Ignore any changes from other fields
        if (enabled && editable == ((EditText) binding.amountField).getEditableText()) {
            final EditText editField = (EditText) binding.amountField;

            String result = editable.toString();
            int inputCursor = editField.getSelectionEnd();
            boolean isModified = false;

            // Replace a typed dot with the decimal separator
            if (result.contains(".")) {
                result = result.replace('.', decimalSeparator);
                isModified = true;
            }

            // Prevents more than one decimal separator
            if (result.replaceAll("[^" + decimalSeparator + "]", "").length() > 1) {
                // Rolling back moves the cursor left by as many characters as the rejected edit
                // added. For example, a previous "12,5" with "12,5," typed and the cursor at 5
                // gives cursor 4.
                inputCursor -= result.length() - previousText.length();
                result = previousText;
                isModified = true;
            }

            // Allows at most two characters after the separator. For example, "3,456" has the
            // separator at index 1 and length 5; since 5 - 1 = 4 > 3, it becomes "3,45" and the
            // cursor is clamped to 4.
            if (result.contains("" + decimalSeparator) && result.length() - result.indexOf(decimalSeparator) > 3) {
                result = result.substring(0, Math.min(result.length(), result.indexOf("" + decimalSeparator) + 3));
                isModified = true;
                if (inputCursor > result.length()) {
                    inputCursor = result.length();
                }
            }

            if (isModified) {
                // The listener is removed while setText runs so that this rewrite does not
                // re-enter afterTextChanged.
                editField.removeTextChangedListener(this);
                editField.setText(result);
                editField.setSelection(inputCursor);
                editField.addTextChangedListener(this);
            }

            double amount = 0;
            try {
                final String englishResult = result.replace(decimalSeparator, '.');
                // Text that does not parse, such as an empty field, leaves the amount at 0.
                amount = Double.parseDouble(englishResult);
            } catch(Exception e) {}

            items.get(itemIndex).total = amount;

            if (items.get(itemIndex).amount < items.get(itemIndex).total) {
                editField.setTextColor(ContextCompat.getColor(context, R.color.bad2));
            } else {
                editField.setTextColor(ContextCompat.getColor(context, R.color.medium_text_color));
            }

            final double sum = adapter.getTotalRefund();
            final Intent intent = new Intent("sumToRefund");
            intent.putExtra("sumToRefund", sum);
            // Receivers registered for the local "sumToRefund" action get the total for the whole
            // adapter, not just this row's value.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
