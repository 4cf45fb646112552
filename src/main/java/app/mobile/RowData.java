/*
 * Plain mutable holder of four strings, with no logic.
 */
package app.mobile;

public final class RowData {
    public String value;
    public String subtitle;
    public String note;
    public String title;
}
