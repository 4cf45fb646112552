package app.mobile;

import java.util.Date;

public final class DateHelper {
    private DateHelper() {
    }

    /** date in pattern, Russian names (same as AppUtils.formatDate). */
    public static String formatDate(Date date, String pattern) {
        return AppUtils.formatDate(date, pattern);
    }
}
