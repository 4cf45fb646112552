package model;

/** Whether an installed app can open a bank's deep link; UNKNOWN when the app may not look. */
public enum ResolveStatus {
    RESOLVED,
    NOT_RESOLVED,
    UNKNOWN
}
