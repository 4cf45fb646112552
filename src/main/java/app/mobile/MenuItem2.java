package app.mobile;

/** A chat-account row of the chat menu. */
public class MenuItem2 {
    public String account;
    public String accountNo;
    public String chatAccount;
    public String chatAccountName;
    public String title;
    public String subtitle;
    public int badgeCount;
    public int iconRes;
    public int colorRes;
}
