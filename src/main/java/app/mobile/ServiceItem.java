/*
 * Data holder for one service: fixed id, title, type, serviceId and ThemeItem group, plus mutable
 * code starting empty and bonus and amount starting at 0.
 */
package app.mobile;

public final class ServiceItem {
    public String code;
    public final ThemeItem group;
    public final int id;
    public final String title;
    public final int type;
    public final int serviceId;
    public int bonus = 0;
    public int amount = 0;


    public ServiceItem(int id, String title, int type, int serviceId, ThemeItem group) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.serviceId = serviceId;
        code = "";
        this.group = group;
    }
}
