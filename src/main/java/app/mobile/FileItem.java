package app.mobile;

/** A service point on the map, or a file row of the restructuring form. */
public class FileItem {
    public String name;
    public String title;
    public String address;
    public String description;
    public String phones;
    public String worktime;
    public double latitude;
    public double longitude;
    public String account;
    public String fileName;
}
