package app.mobile;

/** One row of the notification table. */
public class NotificationItem {
    public String id;
    public String title;
    public String subtitle;
    public String body;
    public String description;
    public String details;
    public String date;
    public String image;
    public String link;
    public String actionCode;
    public String actionName;
    /** "1" when read, "0" when not. */
    public String isRead;
}
