/*
 * Stores a date chosen in a picker dialog in the holder's form state and shows it in the holder's
 * date field as dd.MM.yyyy.
 */
package app.mobile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DatePickListener implements DatePickerDialog.OnDateSetListener {
    public final ActionClickListener3 holder;

    public DatePickListener(ActionClickListener3 holder) {
        this.holder = holder;
    }

    final public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        FormState data = (FormState) holder.data;
        // DatePicker passes a zero-based month, as GregorianCalendar expects, so it goes in
        // unchanged and the time is midnight.
        Calendar c = new GregorianCalendar(year, month, dayOfMonth);
        data.date = c.getTime();
        ((DateFieldHolder) holder.host).dateView.setText(AppUtils.formatDate(data.date, "dd.MM.yyyy"));
    }
}
