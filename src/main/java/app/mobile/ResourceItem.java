package app.mobile;

/** A contact or web resource row of the company screen; kind says how value is opened. */
public class ResourceItem {
    public final String title;
    public final String description;
    public final String kind;
    public final String value;
    public final int color;
    public final int icon;

    public ResourceItem(String title, String description, String kind, String value, int color, int icon) {
        this.title = title;
        this.description = description;
        this.kind = kind;
        this.value = value;
        this.color = color;
        this.icon = icon;
    }
}
