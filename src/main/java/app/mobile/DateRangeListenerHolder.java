package app.mobile;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Only carries a ReportClickListener into the date picker's listener list.
 * On OK the picked range (UTC midnights, as ReportActivity.toUtcMillis gives them) becomes the
 * report's startDate and endDate, as the same local days, and the range field is redrawn.
 */
public final class DateRangeListenerHolder implements MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
    public final ReportClickListener reportListener;

    public DateRangeListenerHolder(ReportClickListener reportClickListener) {
        this.reportListener = reportClickListener;
    }

    @Override
    public void onPositiveButtonClick(Pair<Long, Long> selection) {
        if (selection == null || selection.first == null || selection.second == null) {
            return;
        }
        final ReportActivity activity = reportListener.activity;
        activity.startDate = localDay(selection.first);
        activity.endDate = localDay(selection.second);
        activity.updateDateRangeText();
    }

    /** The local midnight of the UTC day that millis falls on. */
    private static Date localDay(long millis) {
        final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(millis);
        final Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return local.getTime();
    }
}
