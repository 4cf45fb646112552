/*
 * Limits an EditText to a decimal amount that uses a given separator and has at most two
 * fractional digits, then stores the parsed value in the backing adapter's item. beforeTextChanged
 * saves the text, so afterTextChanged can undo an edit that adds a second separator. Mode 0 writes
 * into a FormState of an AttachmentAdapter. Any other mode writes into a ServiceItem2 of a
 * RefundAdapter, recomputes the adapter total and sends it as a local broadcast. The caller must
 * set editText and selectedIndex before the first edit arrives.
 */
package app.mobile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

public final class DecimalTextWatcher implements TextWatcher {
    public final char separator;
    /**
     * Position of the adapter item this field edits. Mode 0 uses it without a check; the other
     * modes skip the item update and coloring when it is negative.
     */
    public int selectedIndex;
    public final androidx.recyclerview.widget.RecyclerView.Adapter target;
    /**
     * Text as it was just before the current edit. It is restored when an edit would add a second
     * separator.
     */
    public String previousText;
    public EditText editText;
    /**
     * 0 selects the AttachmentAdapter path; every other value selects the RefundAdapter path.
     */
    public final int mode;

    public DecimalTextWatcher(androidx.recyclerview.widget.RecyclerView.Adapter target, char separator, int mode) {
        this.mode = mode;
        this.target = target;
        this.separator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        switch (mode) {
            case 0:
                previousText = charSequence.toString();
                break;

            default:
                previousText = charSequence.toString();
                break;
        }

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        switch (mode) {
            case 0:

                break;

            default:

                break;
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

        switch (mode) {
            case 0:

                String content = editable.toString();
                // The cursor position is kept so it can be put back after the text is rewritten in
                // code.
                int cursorPos = editText.getSelectionEnd();

                boolean changed = false;

                //replace dot with separator...
                if (content.contains(".")) {
                    content = content.replace('.', separator);
                    changed = true;
                }

                //do not allow more than one separator!
                String contentReplaced = content.replaceAll("[^" + separator + "]", "");
                // Deleting every character except the separator leaves only separators, so a
                // length above 1 means two or more. The edit is undone by restoring previousText
                // and moving the cursor back by the length difference: "12,5" plus a typed ","
                // gives "12,5,", a difference of 1, so the cursor moves from 5 to 4.
                if (contentReplaced.length() > 1) {
                    int lengthDiff = content.length() - previousText.length();
                    cursorPos -= lengthDiff;
                    content = previousText;
                    changed = true;
                }

                //limit number of decimal digits...
                if (content.contains("" + separator)) {
                    // Keeps at most two digits after the separator. For "12,345" the separator is
                    // at index 2, and 6 - 2 = 4 exceeds 3, so the text is cut at index 5 to
                    // "12,34" and the cursor is clamped to the new length.
                    if (content.length() - content.indexOf("" + separator) > 3) {
                        content = content.substring(0, Math.min(content.length(), content.indexOf("" + separator) + 3));
                        changed = true;
                        if (cursorPos > content.length()) {
                            cursorPos = content.length();
                        }
                    }
                }

                if (changed) {
                    // The watcher is detached first so that setText does not re-enter
                    // afterTextChanged; it is attached again after the cursor is placed.
                    editText.removeTextChangedListener(this);
                    editText.setText(content);
                    editText.setSelection(cursorPos);
                    editText.addTextChangedListener(this);
                }

                // Text that cannot be parsed, such as an empty field or a lone separator, leaves
                // the amount at 0.0.
                double amountValue = 0.0;
                try {
                    amountValue = Double.parseDouble(content.replace(separator, '.'));
                } catch (Exception ignored) {
                }

                ((FormState) ((AttachmentAdapter) target).items.get(selectedIndex)).amount = amountValue;

                break;

            default:

                RefundAdapter adapter = (RefundAdapter) target;
                ArrayList<ServiceItem2> items = adapter.items;
                PaymentTransferFormActivity activity = adapter.activity;

                content = editable.toString();
                cursorPos = editText.getSelectionEnd();

                changed = false;

                //replace dot with separator...
                if (content.contains(".")) {
                    content = content.replace('.', separator);
                    changed = true;
                }

                //do not allow more than one separator!
                contentReplaced = content.replaceAll("[^" + separator + "]", "");
                if (contentReplaced.length() > 1) {
                    int lengthDiff = content.length() - previousText.length();
                    cursorPos -= lengthDiff;
                    content = previousText;
                    changed = true;
                }

                //limit number of decimal digits...
                if (content.contains("" + separator)) {
                    if (content.length() - content.indexOf("" + separator) > 3) {
                        content = content.substring(0, Math.min(content.length(), content.indexOf("" + separator) + 3));
                        if (cursorPos > content.length()) {
                            cursorPos = content.length();
                        }
                        changed = true;
                    }
                }

                if (changed) {
                    editText.removeTextChangedListener(this);
                    editText.setText(content);
                    editText.setSelection(cursorPos);
                    editText.addTextChangedListener(this);
                }

                amountValue = 0.0;
                try {
                    amountValue = Double.parseDouble(content.replace(separator, '.'));
                } catch (Exception ignored) {
                }

                //update sum
                if (selectedIndex >= 0) items.get(selectedIndex).total = amountValue;

                // The sum is read after the edited item has been updated, so it includes the new
                // value.
                double sum = adapter.getTotalAmount();

                Intent sumIntent;
                // View modes 0 and 1 broadcast under different action and extra names. Any other
                // view mode updates the item without broadcasting.
                switch (adapter.viewMode) {
                    case 0:

                        //highlight negative difference
                        if (selectedIndex >= 0) {
                            // The field turns bad2 when the item's amount is below the entered
                            // total and goes back to the normal text color otherwise.
                            if (items.get(selectedIndex).amount < items.get(selectedIndex).total) {
                                editText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.bad2));
                            } else {
                                editText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.medium_text_color));
                            }
                        }

                        sumIntent = new Intent("transferSum");
                        sumIntent.putExtra("transferSum", sum);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(sumIntent);

                        break;
                    case 1:

                        sumIntent = new Intent("transferToSum");
                        sumIntent.putExtra("transferToSum", sum);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(sumIntent);

                        break;
                }

                break;
        }

    }

}
