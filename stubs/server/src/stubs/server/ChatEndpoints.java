package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub server's chat endpoints: lk/api2/get_chat_key hands out the key that signs the visitor
 * fields, and webim/chat_poll, webim/chat_send and webim/chat_read are what the Webim SDK stand-in
 * (stubs/webim) calls. Each visitor's chat (per chat account and visitor id) is kept in memory: a
 * visitor's message is stored and answered by an operator message quoting it, which counts as
 * unread until chat_read. Visitor fields with a wrong hash are refused, as are an empty and a blocked account.
 * Each server start is a new chat service: the answers carry its session id, and a session of an
 * earlier start is refused as expired. get_chat_key refuses a token the server does not know.
 */
public final class ChatEndpoints {
    static final String KEY = "8233c4a7e1f05b96";
    /** The last push system and token each visitor sent ("account|id" to "FCM:none"). */
    public static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> CHATS = new HashMap<>();
    private static final Map<String, Integer> UNREAD = new HashMap<>();
    /** Operator messages waiting for the visitor with that login (the account number). */
    private static final Map<String, List<String>> WAITING = new HashMap<>();
    private static volatile String session = "";
    /** A chat account the chat service has blocked, or null. */
    private static volatile String blocked;
    /** A "key":value pair of the visitor fields JSON, the value as written there. */
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\":(\"(?:[^\"\\\\]|\\\\.)*\"|[^,{}]+)");

    public static void register(StubServer server) {
        synchronized (CHATS) {
            CHATS.clear();
            UNREAD.clear();
            PUSH_TOKENS.clear();
            WAITING.clear();
            blocked = null;
            session = java.util.UUID.randomUUID().toString();
        }
        server.on("get_chat_key", form -> AccountEndpoints.accountOf(form.get("token")) == null
                ? "{\"error\":{\"code\":5,\"message\":\"Сессия устарела, войдите снова\"}}" : "{\"key\":\"" + KEY + "\"}");
        for (String name : new String[] {"chat_poll", "chat_send", "chat_read"}) server.on(name, form -> chat(name, form));
    }

    /** Gives the account's organisation a support chat under that chat account name (at the next sync). */
    public static void giveChatAccount(String number, String chatAccount) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        a.tables.put("org", a.tables.get("org").replaceAll("\"chat_account\":\"[^\"]*\"", "\"chat_account\":\"" + chatAccount + "\""));
    }

    /** An operator writes to the visitor whose login is that account number: the chat gets it at its next exchange. */
    public static void operatorWrites(String login, String text) {
        synchronized (CHATS) {
            WAITING.computeIfAbsent(login, k -> new ArrayList<>()).add(text);
        }
    }

    /** Blocks that chat account (null: none): its visitors' exchanges are refused as ACCOUNT_BLOCKED. */
    public static void blockChatAccount(String chatAccount) {
        blocked = chatAccount;
    }

    /** Answers the messages from "since" on and the unread count, or {"error": a fatal error type}. */
    static String chat(String name, Map<String, String> form) {
        String account = form.getOrDefault("account", "");
        if (account.isEmpty() || account.equals(blocked)) return "{\"error\":\"ACCOUNT_BLOCKED\"}";
        if (form.containsKey("session") && !form.get("session").equals(session)) return "{\"error\":\"PROVIDED_VISITOR_EXPIRED\"}";
        // The app signs the values, each as written in the JSON less its first and last character,
        // joined in key order, with HMAC-SHA256 under the key, in lower-case hex.
        Map<String, String> fields = new TreeMap<>();
        Matcher m = PAIR.matcher(form.getOrDefault("visitor_fields", ""));
        while (m.find()) fields.put(m.group(1), m.group(2).trim().substring(1, m.group(2).trim().length() - 1));
        String hash = fields.remove("hash");
        if (hash != null && !hash.equals(hmac(String.join("", fields.values())))) return "{\"error\":\"WRONG_PROVIDED_VISITOR_HASH\"}";
        String visitor = account + "|" + fields.getOrDefault("id", "guest");
        if (form.containsKey("push_token")) PUSH_TOKENS.put(visitor, form.get("push_system") + ":" + form.get("push_token"));
        synchronized (CHATS) {
            List<String[]> chat = CHATS.computeIfAbsent(visitor, k -> new ArrayList<>());
            int unread = UNREAD.getOrDefault(visitor, 0);
            List<String> waiting = WAITING.remove(fields.getOrDefault("login", ""));
            for (String text : waiting == null ? new ArrayList<String>() : waiting) {
                chat.add(new String[] {"OPERATOR", "Оператор", text.replace("\\", "\\\\").replace("\"", "\\\"")});
                unread++;
            }
            String text = form.getOrDefault("text", "").trim();
            if (name.equals("chat_send") && !text.isEmpty()) {
                text = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
                chat.add(new String[] {"VISITOR", fields.getOrDefault("display_name", "Посетитель"), text});
                chat.add(new String[] {"OPERATOR", "Оператор", "Получили ваше сообщение «" + text + "». Ответим в ближайшее время."});
                unread++;
            }
            if (name.equals("chat_read")) unread = 0;
            UNREAD.put(visitor, unread);
            int from = Math.min(Integer.parseInt(form.getOrDefault("since", "0")), chat.size());
            StringBuilder out = new StringBuilder("{\"session\":\"" + session + "\",\"from\":" + from + ",\"unread\":" + unread + ",\"messages\":[");
            for (int i = from; i < chat.size(); i++) {
                String[] c = chat.get(i);
                out.append(i > from ? "," : "").append("{\"type\":\"" + c[0] + "\",\"sender\":\"" + c[1] + "\",\"text\":\"" + c[2] + "\"}");
            }
            return out.append("]}").toString();
        }
    }

    static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
