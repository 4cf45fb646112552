package model;

/**
 * Up to five values; users cast them. The app keeps two kinds in it (AccountInfo):
 * <ul>
 * <li>the bonus account: first = the program's (organisation's) name, second = the points as a
 * Long, fourth = the bonus card number (EAN-13, shown as a barcode), plus toBurn = points due to
 * burn and burnDate = the Date they burn on (toBurn 0 when none);</li>
 * <li>the card of the recurrent payment: first and third = texts shown on the card, second = the
 * next payment Date, fourth = the masked card number, fifth = the amount as a Double.</li>
 * </ul>
 */
public final class DataTuple {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    /** Bonus account only: points that burn on burnDate. */
    public long toBurn;
    /** Bonus account only: the Date the toBurn points burn on, or null. */
    public Object burnDate;
}
