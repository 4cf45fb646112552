/*
 * Immutable description of a tab: title, int id, enabled flag, and a target Class.
 */
package app.mobile;

public final class TabSpec {
    public final String title;
    public final int id;
    public final boolean enabled;
    public final Class target;

    public TabSpec(String title, int id, boolean enabled, Class target) {
        this.title = title;
        this.id = id;
        this.enabled = enabled;
        this.target = target;
    }
}
