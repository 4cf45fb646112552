package app.mobile;

/** A meter of an account with the state of its reading period. */
public class BalanceItem {
    public String id;
    public String cplugId;
    public int orgId;
    public String number;
    public String description;
    public CharSequence tariffName;
    public int maxDigits;
    public String message;
    public int pageIndex;
    public int selectedIndex;
    public int selectedOrgId;
    public boolean hasPeriod;
    public String periodText;
    public String periodClosed;
    public String periodInfo;
    public int serviceCode;
}
