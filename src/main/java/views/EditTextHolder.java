package views;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.mobile.DecimalTextWatcher2;

/**
 * The views of one service row of PayServiceAdapter (item_service_pay): the amount field, its
 * caption, the bonus lines and the watcher bound to the field.
 */
public final class EditTextHolder {
    public TextView editText;
    public TextView captionView;
    public TextView sumToPayView;
    public TextView bonusAmountView;
    public TextView bonusSumView;
    public LinearLayout bonusLayout;
    public DecimalTextWatcher2 watcher;

    /** The int is the decompiled merge id; rows have one kind. */
    public EditTextHolder(int kind) {
    }
}
