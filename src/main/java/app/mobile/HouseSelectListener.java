/*
 * Handles a tap in the house picker dialog. It stores and shows the chosen house name and closes
 * the dialog. It then resets the address levels from HOUSE and starts a background lookup of flats
 * for that house.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Stores the chosen house and loads the flats for it.
 */
public final class HouseSelectListener implements AdapterView.OnItemClickListener {
    public final RegistrationClickListener host;
    public final AlertDialog dialog;

    public HouseSelectListener(RegistrationClickListener clickListener, AlertDialog alertDialog) {
        host = clickListener;
        dialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final RegistrationActivity activity = host.activity;
        activity.houseNumber = activity.houseOption.getItemData(position).name;
        activity.houseView.setText(activity.houseNumber);
        dialog.dismiss();
        // The reset is done before the lookup is started, so the task begins from the address
        // state left by the reset.
        RegistrationActivity.resetAddressFrom(activity, RegistrationActivity.AddressLevel.HOUSE);
        final RegistrationLookupTask rt = new RegistrationLookupTask(activity);
        rt.execute(RegistrationActivity.AddressLevel.FLAT);
    }
}
