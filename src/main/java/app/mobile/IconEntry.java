/*
 * Plain mutable holder of three strings and a drawable icon, with no logic.
 */
package app.mobile;

import android.graphics.drawable.Drawable;

public final class IconEntry {
    public String label;
    public String detail;
    public String code;
    public Drawable icon;
}
