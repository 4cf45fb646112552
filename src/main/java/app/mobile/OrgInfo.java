package app.mobile;

/** The organisation that serves an account (table org). */
public final class OrgInfo {
    public int orgId;
    public String name;
    public String inn;
    public String kpp;
}
