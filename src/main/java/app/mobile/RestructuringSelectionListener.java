/*
 * Copies the selected spinner entry of a restructuring form into the activity's text fields. Mode
 * 0 takes name and value from providerList; any other mode takes the second element from
 * personList.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class RestructuringSelectionListener implements AdapterView.OnItemSelectedListener {

    public final RestructuringActivity activity;
    public final int mode;

    public RestructuringSelectionListener(RestructuringActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (mode) {
            case 0: {
                RestructuringActivity activity = this.activity;
                // Position i indexes providerList directly, so the spinner's entries must be in
                // the same order as that list.
                activity.emptyText = activity.providerList.get(i).name;
                activity.emptyText3 = activity.providerList.get(i).value;
                break;
            }

            default: {
                RestructuringActivity activity = this.activity;
                // Position i must also index personList, so this spinner's entries have to be in
                // the same order as personList.
                activity.emptyText2 = activity.personList.get(i).second;
                break;
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // When nothing is selected, the values copied earlier are left unchanged.
        switch (mode) {
            case 0: {

                break;
            }

            default: {

                break;
            }

        }
    }

}
