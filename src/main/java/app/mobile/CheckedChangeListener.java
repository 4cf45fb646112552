/*
 * Handles a checkbox toggle on one option row. It marks the item at position as selected or not,
 * enables or disables the row's views, broadcasts the adapter's new total locally under
 * sumToPayRestr, and swaps the label text.
 */
package app.mobile;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionsAdapter owner;
    public final int position;
    public final LinearLayout layout;
    public final TextView label;
    public final ServiceItem2 infoItem;


    public CheckedChangeListener(OptionsAdapter a, int p, LinearLayout l, TextView t, ServiceItem2 i) {
        this.owner = a;
        this.position = p;
        this.layout = l;
        this.label = t;
        this.infoItem = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean isChecked) {

        // The item comes from the adapter's list at the captured position, while the unchecked
        // text comes from the separately passed infoItem.
        ServiceItem2 item = (ServiceItem2) owner.items.get(position);
        item.selected = isChecked;

        OptionsAdapter.setEnabledRecursive(layout, isChecked);

        // notify the form about the new total sum
        Intent intent = new Intent("sumToPayRestr");
        intent.putExtra("sumToPayRestr", owner.getTotalAmount());
        // colorContext must be a RestructuringFormActivity, or this cast throws.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance((RestructuringFormActivity) owner.colorContext).sendBroadcast(intent);

        if (isChecked) {
            label.setText(item.percentText);
        } else {
            label.setText(infoItem.zeroText);
        }
    }
}
