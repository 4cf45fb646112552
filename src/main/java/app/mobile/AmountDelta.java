package app.mobile;

public final class AmountDelta {

    public final String title;

    public final String subtitle;

    public final int direction;

    public final int colorRes;

    public final int iconRes;

    public final BonusTransferInfo info;

    public final String amountText;

    /** The header row's bonus account (AccountInfo.bonus); null on event rows. */
    public model.DataTuple bonusInfo;

    /**
     * BonusFragment passes (event type, date text, points, description, transfer), so title holds
     * the date text and subtitle the description; info is the transfer or null.
     * direction is always -1 and link starts null. Only positive amounts get a "+": 5 gives "+5",
     * 0 gives "0", -5 gives "-5".
     */
    public AmountDelta(int state, String description, int amount, String date, BonusTransferInfo info) {
        title = description;
        subtitle = date;
        this.direction = -1;
        this.info = info;
        if (amount > 0) {
            amountText = "+" + String.valueOf(amount);
        } else {
            amountText = String.valueOf(amount);
        }

        // State 1 gets the up arrow; every other state gets the down arrow in bad2.
        if (state == 1) {
            colorRes = R.color.icon3;
            iconRes = R.drawable.ic_arrow_up;
        } else {
            colorRes = R.color.bad2;
            iconRes = R.drawable.ic_arrow_down;
        }

    }
}
