package app.mobile;

/**
 * Marks the host of AddCountvalDialog (CountvalFragment), which reloads its readings when the
 * dialog closes.
 */
public interface DismissListener {
}
