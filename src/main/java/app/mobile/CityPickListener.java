/*
 * Handles a tap on a city in the picker dialog. It stores the chosen item's name as the
 * registration screen's city code and shows it, then closes the dialog. It then resets the address
 * from the CITY level and starts a background street lookup for the new city.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class CityPickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final RegistrationClickListener owner;

    public CityPickListener(RegistrationClickListener registrationclickl, AlertDialog dlg) {
        owner = registrationclickl;
        dialog = dlg;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        RegistrationActivity regact = owner.activity;
        // Position i indexes cityOption's item data, so the list rows must keep the same order as
        // that data.
        regact.cityCode = regact.cityOption.getItemData(i).name;
        regact.cityView.setText(regact.cityCode);
        dialog.dismiss();
        RegistrationActivity.resetAddressFrom(regact, RegistrationActivity.AddressLevel.CITY);
        (new RegistrationLookupTask(regact)).execute(new RegistrationActivity.AddressLevel[]{RegistrationActivity.AddressLevel.STREET});
    }
}
