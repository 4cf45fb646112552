/*
 * Mutable holder pairing a PayhubSettings with a label and an enabled flag.
 */
package app.mobile;

public final class SettingsHolder {
    public boolean enabled;
    public String label;
    public PayhubSettings settings;
}
