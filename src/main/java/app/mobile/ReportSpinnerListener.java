/*
 * Copies a report spinner selection into ReportActivity fields, with kind choosing among three
 * source lists; clearing the selection changes nothing.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ReportSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final ReportActivity activity;

    public ReportSpinnerListener(ReportActivity reportActivity, int id) {
        this.kind = id;
        this.activity = reportActivity;
    }

    private final void onNothingSelectedDate(AdapterView adapterView) {
    }

    private final void onNothingSelectedPeriod(AdapterView adapterView) {
    }

    private final void onNothingSelectedPerson(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int pos, long id) {
        // Kind 0 takes the first string of the selected row in selectedDates and keeps it in
        // selectedPerson. It then asks databaseHelper to reformat that string from yyyy-MM-dd into
        // the patterns M and yyyy for periodText and addressText, so the stored value must be in
        // that input form.
        switch (kind) {
            case 0: {
                Object obj = ((ArrayList) activity.selectedDates.get(pos)).get(0);
                activity.selectedPerson = (String) obj;
                activity.periodText = activity.databaseHelper.reformatDate(activity.selectedPerson, "yyyy-MM-dd", "M");
                activity.addressText = activity.databaseHelper.reformatDate(activity.selectedPerson, "yyyy-MM-dd", "yyyy");
                break;
            }
            case 1: {
                // Kind 1 stores the first value of the selected periodList pair in lastName.
                activity.lastName = activity.periodList.get(pos).first;
                break;
            }
            // Every other kind, not only 2, stores the name of the selected personList Provider in
            // firstName.
            default: {
                activity.firstName = ((Provider) activity.personList.get(pos)).name;
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
