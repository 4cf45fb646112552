package app.mobile;

/** An agent provider in the provider choice list; the flags say which company it serves. */
public class ProviderItem {
    /** The provider's code (provider table column 0); passed on as the "provider" extra. */
    public String code;
    public String name;
    public String agentIcon;
    public int color;
    public boolean chesFlag;
    public boolean burFlag;
    public boolean elFlag;
}
