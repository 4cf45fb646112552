package app.mobile;

import java.util.Date;

/**
 * Mutable draft of one meter reading together with its validation state.
 */
public final class CountvalDraft {
    public CountvalFragment.ValidationState status;
    /** The meter, as DatabaseHelper.getCounters lists it. */
    public BalanceItem counter;
    public Double value;
    public Double amount;
    public Date beginDate;
    public Date endDate;
}
