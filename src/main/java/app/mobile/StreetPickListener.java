/*
 * Handles a tap in the street dialog: the name at the tapped position of streetOption is stored on
 * the registration activity and shown, the dialog closes, the address is reset from the street
 * level, and a lookup for the house level starts.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Stores the chosen street and loads the houses on it.
 */
public final class StreetPickListener implements AdapterView.OnItemClickListener {
    public final RegistrationClickListener host;
    public final AlertDialog dialog;

    public StreetPickListener(RegistrationClickListener host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RegistrationActivity activity = host.activity;
        // The tapped position is used directly as an index into streetOption, so the list must
        // show its items in the same order.
        activity.streetName = activity.streetOption.getItemData(position).name;
        activity.streetView.setText(activity.streetName);
        dialog.dismiss();
        RegistrationActivity.resetAddressFrom(activity, RegistrationActivity.AddressLevel.STREET);
        new RegistrationLookupTask(activity).execute(RegistrationActivity.AddressLevel.HOUSE);
    }
}
