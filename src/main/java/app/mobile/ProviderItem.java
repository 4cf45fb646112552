package app.mobile;

/** An agent provider in the provider choice list; the flags say which company it serves. */
public class ProviderItem {
    public String name;
    public String agentIcon;
    public int color;
    public boolean chesFlag;
    public boolean burFlag;
    public boolean elFlag;
}
