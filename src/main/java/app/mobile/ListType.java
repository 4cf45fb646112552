package app.mobile;

/** The kind of rows a MixedItemAdapter shows; it switches on ordinal(), so the order is fixed. */
public enum ListType {
    NOTIFICATION,
    CONTACTS,
    WEB_RESOURCE,
    AGENT_ACCOUNT,
    PROVIDER,
    AGENT_PAYMENT,
    BONUS_EVENT,
    BONUS_PATNER,
    BANK_APP,
    SERVICE_MENU,
    REQUEST
}
