/*
 * Connects the app's accounts to Webim chat sessions. fetchChatKey gets a chat key from the server
 * and stores it in AppState.chatKey. buildVisitorFields reads that key to sign the visitor's
 * fields with HMAC-SHA256, and createSessionBuilder puts the signed fields into a session builder.
 * resumeSessions uses both to resume one session per stored chat and attach an unread-count
 * listener to each.
 */
package app.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import ru.webim.android.sdk.Webim;
import ru.webim.android.sdk.WebimLogEntity;
import ru.webim.android.sdk.WebimSession;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import api.ApiClient;
import encoding.ByteEncoder;
import util.StringUtils;

public abstract class WebimSessionHelper {

    public static Webim.SessionBuilder createSessionBuilder(Context context, AccountInfo account, String topic)
    {
        // context is cast to Activity for the FeedbackDialogHelper logger, so a context that is
        // not an Activity throws here. The app version is passed as "233".
        Webim.SessionBuilder sessionBuilder = Webim.newSessionBuilder()
                .setContext(context)
                .setAccountName(topic)
                .setLocation("mobile")
                .setAppVersion(String.valueOf(233))
                .setLogger(new FeedbackDialogHelper((android.app.Activity) context))
                .setLoggerEntities(WebimLogEntity.SERVER);
        try {
            final JsonObject visitorJson = buildVisitorFields(context, account);
            sessionBuilder.setVisitorFieldsJson(visitorJson.toString());
        }
        catch (Exception e)
        {
            // If the fields cannot be built or signed, the builder is still returned, just without
            // visitor fields.
            e.printStackTrace();
        }

        return sessionBuilder;
    }

    public static JsonObject buildVisitorFields(Context context, AccountInfo account) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        final JsonObject result = new JsonObject();
        final JsonObject fields = new JsonObject();
        final String key = AppState.chatKey;

        final DatabaseHelper dbHelper = new DatabaseHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id joins the org id, account number and main person's id with underscores. The
        // person part is empty when the account has no main person, and id stays "" when no
        // account row matches.
        final Cursor cursor0 = db.rawQuery("select a.org_id||'_'||a.account_no||'_'||ifnull(p.person_id,'') as id from account a left join person p on a.account_no = p.account_no and a.org_id = p.org_id and p.main = 1 where a.account_no = ?", new String[]{String.valueOf(account.accountNo)});
        String id = "";
        if (cursor0.moveToNext()) {
            id = cursor0.getString(cursor0.getColumnIndexOrThrow("id"));
        }
        cursor0.close();

        final String name = account.personName;

        fields.addProperty("id", id);
        fields.addProperty("login", account.accountNo);
        fields.addProperty("display_name", account.displayName);
        fields.addProperty("phone", "+" + account.phone);
        fields.addProperty("email", account.email);
        fields.addProperty("info", name);

        Set<? extends Map.Entry<?, ?>> entries = fields.entrySet();
        ArrayList<Map.Entry<?, ?>> listOfEntries = new ArrayList<>(entries);

        Collections.sort(listOfEntries, new ItemComparator(7));
        // Concatenate the unquoted values in sorted key order
        StringBuilder scheme = new StringBuilder();
        for (Map.Entry<?, ?> entry : listOfEntries) {
            String value = ((JsonElement) entry.getValue()).toString();
            // Each value's JSON text has its first and last characters cut, which strips the
            // quotes from string values before they are appended.
            scheme.append(value.substring(1, value.length() - 1));
        }

        final String salt = key;
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt.getBytes("US-ASCII"), "HmacSHA256"));
        // The HMAC key is the chat key's ASCII bytes, and the message is the UTF-8 bytes of the
        // concatenation. The result is sent as "hash" beside the fields.
        final String hash = ByteEncoder.encode(mac.doFinal(scheme.toString().getBytes("UTF-8")));

        result.add("fields", fields);
        result.addProperty("hash", hash);
        return result;
    }

    public static String fetchChatKey(Context context, String token)
    {
        String chatKey = "";

        final String url = StringUtils.concat(context.getString(R.string.server), "lk/api2/get_chat_key?format=json");

        HashMap<String, String> params = StringUtils.hashMapOf(
                "url", url,
                "method", "POST"
        );
        params.put("timeout","3000");
        params.put("token", token);

        // Devices with Play services send the build number as "version"; other devices send it as
        // "hversion".
        if (AppUtils.isPlayServicesAvailable(context))
            params.put("version", String.valueOf(233));
        else
            params.put("hversion", String.valueOf(233));

        JSONObject json = null;
        try {
            json = ApiClient.request(params, null);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // A failed request, or a reply without "key", returns "" and leaves AppState.chatKey
        // unchanged.
        if (json != null && json.has("key")) {
            final String tmpKey = json.optString("key");
            chatKey = tmpKey;
            AppState.chatKey = tmpKey;
        }

        return chatKey;
    }

    public static void resumeSessions(Context context) {
        // Nothing runs until AppState.chatKey holds a key, since the visitor hash depends on it.
        if (!AppState.chatKey.isEmpty()) {
            final DatabaseHelper dbHelper = new DatabaseHelper(context);
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            final ArrayList<MenuItem2> bindAccounts = dbHelper.getChats(db, false);

            for (MenuItem2 bindAccount : bindAccounts) {
                AccountInfo selectedAccount = dbHelper.getAccountInfo(db, bindAccount.accountNo);

                // Each stored chat resumes its own session under the chat's account name. Its
                // unread-count listener receives that account and session.
                WebimSession session = createSessionBuilder(context, selectedAccount, bindAccount.chatAccountName).build();
                session.resume();
                session.getStream().setUnreadByVisitorMessageCountChangeListener(new UnreadCountListener(context, selectedAccount, true, session));
            }
        }
    }
}
