package app.mobile;

import android.view.View;
import android.widget.EditText;

// activeIndex хранит индекс предыдущего активного поля
public final class RateFocusListener implements View.OnFocusChangeListener {

    public final PayServiceAdapter adapter;

    public final int index;

    public final views.EditTextHolder holder;

    public RateFocusListener(PayServiceAdapter adapter, int i, views.EditTextHolder holder) {
        this.adapter = adapter;
        this.index = i;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        PayServiceAdapter adapter = this.adapter;
        String[] amounts = adapter.amounts;
        // Acts only when a field gains focus and it is not already the tracked one. Losing focus
        // does nothing, so an edited amount is committed only when another field is focused.
        if ((hasFocus) && adapter.activeIndex != this.index) {
            // A stored "0" is cleared so the user types into an empty field.
            if (amounts[this.index].equals("0")) {
                views.EditTextHolder x = holder;
                ((EditText) x.editText).setText("");
            }
            // сохраняем и форматируем сумму ранее активного поля
            if (adapter.activeIndex != -1) {
                double dn;
                try {
                    // A comma counts as the decimal separator, so "12,5" parses to 12.5. Text that
                    // cannot be parsed counts as 0.
                    dn = Double.parseDouble(amounts[adapter.activeIndex].replace(',', '.'));
                } catch (Exception e) {
                    dn = 0d;
                }
                ((AmountItem) adapter.services.get(adapter.activeIndex)).amount = dn;
                amounts[adapter.activeIndex] = AppUtils.formatMoney(adapter.activity, dn);
                // activeField still points at the previously focused field here, so the formatted
                // amount goes back into that field before it is repointed.
                adapter.activeField.setText(amounts[adapter.activeIndex]);
            }
            views.EditTextHolder x = holder;
            adapter.activeField = (EditText) x.editText;
            // -1 means no field has been tracked yet.
            adapter.activeIndex = this.index;
        }
    }
}
