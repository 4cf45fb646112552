package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stub server: the account card's two ways out. lk/api2/delete_notification
 * {account, ntoken} takes the account off this device (its pushes stop; the account stays on the
 * server); lk/api2/unregistration?format=json {token} deletes the account itself, so that its
 * number and password no longer sign in. Each server starts with none taken off and none deleted
 * (AccountEndpoints reseeds the accounts).
 */
public final class AccountCardEndpoints {
    /** Accounts taken off a device, in order: {account number, push token or ""}. */
    public static final List<String[]> REMOVED = new CopyOnWriteArrayList<>();
    /** Account numbers deleted through unregistration, in order. */
    public static final List<String> DELETED = new CopyOnWriteArrayList<>();

    public static void register(StubServer server) {
        REMOVED.clear();
        DELETED.clear();
        server.on("delete_notification", AccountCardEndpoints::deleteNotification);
        server.on("unregistration", AccountCardEndpoints::unregistration);
    }

    /** account (+ ntoken) → &lt;result&gt;OK; an unknown account → &lt;code&gt; + &lt;message&gt;. */
    static String deleteNotification(Map<String, String> form) {
        String number = String.valueOf(form.get("account")).trim();
        if (!AccountEndpoints.ACCOUNTS.containsKey(number)) {
            return "<response><code>2</code><message>Лицевой счёт не найден</message></response>";
        }
        REMOVED.add(new String[] {number, form.getOrDefault("ntoken", "")});
        return "<response><result>OK</result></response>";
    }

    /** token → {"result":"OK"}, the account and its sessions gone; a stale token → error{code,message}. */
    static String unregistration(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) {
            return "{\"error\":{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}}";
        }
        AccountEndpoints.ACCOUNTS.remove(number);
        AccountEndpoints.TOKENS.values().removeIf(number::equals);
        DELETED.add(number);
        return "{\"result\":\"OK\"}";
    }
}
