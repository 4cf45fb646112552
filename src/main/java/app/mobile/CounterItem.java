package app.mobile;

import java.util.ArrayList;

/**
 * A meter of an account with its readings (CounterEntry). quantity is its transformation ratio
 * (ct); counters and rates are the readings list under the names the screens use.
 */
public class CounterItem {
    public final String id;
    public final String counterId;
    public final String number;
    public final String title;
    public final String counterName;
    public final int quantity;
    public int coefficient = 1;
    public int counterType;
    public final String date;
    public final int returnCode;
    public int calc;
    public int orgId;
    public ArrayList entries = new ArrayList();
    public ArrayList counters = entries;
    public ArrayList rates = entries;

    public CounterItem(String cplugId, String counterNo, String typeAbbr, int digits, String scaleAbbr, int ct,
            int tariff, String date, int returnCode, boolean enabled, String name, int orgId) {
        id = cplugId;
        counterId = cplugId;
        number = counterNo;
        title = typeAbbr;
        counterName = name.isEmpty() ? typeAbbr : name;
        quantity = ct;
        this.date = date;
        this.returnCode = returnCode;
        this.orgId = orgId;
    }
}
