/*
 * Handles a pick in the flat list dialog. It stores the chosen item's name as the activity's flat
 * number, shows it, closes the dialog and then calls resetAddressFrom with AddressLevel.FLAT.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final RegistrationClickListener owner;

    public ItemPickListener(RegistrationClickListener owner, androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.activity.flatNumber = this.owner.activity.flatOption.getItemData(position).name;
        this.owner.activity.flatView.setText(this.owner.activity.flatNumber);
        this.dialog.dismiss();
        RegistrationActivity.resetAddressFrom(this.owner.activity, RegistrationActivity.AddressLevel.FLAT);
    }
}
