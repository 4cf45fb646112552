package app.mobile;

/**
 * Only carries a ReportClickListener into the date picker's listener list.
 */
public final class DateRangeListenerHolder {
    public final ReportClickListener reportListener;

    public DateRangeListenerHolder(ReportClickListener reportClickListener) {
        this.reportListener = reportClickListener;
    }
}
