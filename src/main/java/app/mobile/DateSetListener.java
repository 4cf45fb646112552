/*
 * Applies a date picked in a DatePickerDialog to AddCountvalDialog. It updates the dialog's
 * calendar, date, display text and ISO text, shows the display text in the date field, then
 * revalidates the reading.
 */
package app.mobile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddCountvalDialog fragment;

    public DateSetListener(AddCountvalDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        AddCountvalDialog dialog = fragment;

        // month is zero-based in both Calendar and the picker, so it passes through unchanged;
        // March arrives as 2.
        dialog.calendar.set(Calendar.YEAR, year);
        dialog.calendar.set(Calendar.MONTH, month);
        dialog.calendar.set(Calendar.DAY_OF_MONTH, day);

        // Build value, display text and iso value
        dialog.date = new GregorianCalendar(year, month, day).getTime();
        dialog.dateText = AppUtils.formatDate(dialog.date, "dd MMM yyyy");
        dialog.isoDate = AppUtils.formatDate(dialog.date, "yyyy-MM-dd");
        dialog.dateEdit.setText(dialog.dateText);
        // Runs last so it sees the fields already updated.
        dialog.validateCountval();
    }
}
