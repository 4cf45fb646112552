package app.mobile;

import android.graphics.drawable.Drawable;

/** A bank app installed on the device that can open an SBP payment link. */
public class BankAppItem {
    public String packageName;
    public String scheme;
    public String label;
    public Drawable icon;
}
