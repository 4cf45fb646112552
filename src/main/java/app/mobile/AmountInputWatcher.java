/*
 * Keeps the amount field of AddCountvalDialog in decimal form as the user types, and copies the
 * parsed number into the dialog's amount. beforeTextChanged saves the old text so that
 * afterTextChanged can undo an edit that adds a second separator. Except for service code 10, the
 * text is rewritten with a comma separator, at most maxIntegerDigits integer digits and three
 * fraction digits, and the cursor is moved to match. The confirm button then follows
 * validateCountval.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public final class AmountInputWatcher implements TextWatcher {
    public String previousText;
    public final AddCountvalDialog owner;

    public AmountInputWatcher(AddCountvalDialog addCountvalDialog) {
        this.owner = addCountvalDialog;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        Boolean enabled;
        // -1 marks the amount as missing, both for empty text and for text that does not parse.
        Double noAmount = Double.valueOf(-1.0d);
        boolean isEmpty = TextUtils.isEmpty(editable);
        AddCountvalDialog addCountvalDialog = this.owner;
        if (isEmpty) {
            addCountvalDialog.amount = noAmount;
            addCountvalDialog.errorView.setText("");
            addCountvalDialog.confirmButton.setEnabled(false);
        } else {
            String text = editable.toString();
            if (addCountvalDialog.serviceCode != 10) {
                int selectionEnd = addCountvalDialog.countvalEdit.getSelectionEnd();
                // Whether the text must be written back into the field
                boolean update = true;
                boolean changed = false;
                if (text.contains(".")) {
                    text = text.replace('.', ',');
                    changed = true;
                }
                // More than one decimal separator: restore the previous text
                if (text.replaceAll("[^,]", "").length() > 1) {
                    // The cursor moves back by what the rejected edit added: typing '.' after
                    // "12,5" gives "12,5," with the cursor at 5, which becomes "12,5" with the
                    // cursor at 5 - (5 - 4) = 4.
                    selectionEnd -= text.length() - this.previousText.length();
                    text = this.previousText;
                    changed = true;
                }
                if (text.contains(",")) {
                    String[] split = text.split(",", -1);
                    // With maxIntegerDigits 5, "1234567,12345" becomes "12345,123", and a cursor
                    // at 7, the end of the integer part, moves to 5.
                    if (split[0].length() > addCountvalDialog.maxIntegerDigits || split[1].length() > 3) {
                        String integerPart;
                        if (split[0].length() > addCountvalDialog.maxIntegerDigits) {
                            StringBuilder sb = new StringBuilder();
                            int maxDigits = addCountvalDialog.maxIntegerDigits;
                            sb.append(split[0].substring(0, maxDigits));
                            sb.append(",");
                            integerPart = sb.toString();
                            if (selectionEnd == split[0].length()) {
                                selectionEnd = maxDigits;
                            }
                        } else {
                            integerPart = split[0] + ",";
                        }
                        if (split[1].length() > 3) {
                            text = integerPart + split[1].substring(0, 3);
                        } else {
                            text = integerPart + split[1];
                        }
                        changed = true;
                    }
                    // A leading separator gets a zero, so ",5" becomes "0,5" with the cursor one
                    // place to the right. Otherwise the field is rewritten only if something
                    // changed.
                    if (text.substring(0, 1).equals(",")) {
                        text = "0".concat(text);
                        selectionEnd++;
                    } else {
                        update = changed;
                    }
                } else if (text.length() > addCountvalDialog.maxIntegerDigits) {
                    // Without a separator only the integer limit applies.
                    text = text.substring(0, addCountvalDialog.maxIntegerDigits);
                } else {
                    update = changed;
                }
                if (selectionEnd > text.length()) {
                    selectionEnd = text.length();
                }
                if (update) {
                    // The watcher is detached while writing back; otherwise setText would call
                    // afterTextChanged again on its own output.
                    addCountvalDialog.countvalEdit.removeTextChangedListener(this);
                    addCountvalDialog.countvalEdit.setText(text);
                    addCountvalDialog.countvalEdit.setSelection(selectionEnd);
                    addCountvalDialog.countvalEdit.addTextChangedListener(this);
                }
            }
            try {
                // The comma is turned back into a dot for parsing. With service code 10 the text
                // is parsed as typed.
                addCountvalDialog.amount = Double.valueOf(Double.parseDouble(text.replace(',', '.')));
            } catch (Exception e) {
                addCountvalDialog.amount = noAmount;
            }
            // The button is disabled only when validateCountval reports EMPTY.
            if (addCountvalDialog.validateCountval() == CountvalFragment.ValidationState.EMPTY) {
                enabled = Boolean.FALSE;
            } else {
                enabled = Boolean.TRUE;
            }
            addCountvalDialog.confirmButton.setEnabled(enabled.booleanValue());
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        this.previousText = charSequence.toString();
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
