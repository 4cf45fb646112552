package registry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sbp.payments.sdk.data.entity.BankInfoData;

/** The SBP SDK's link and JSON helpers. */
public final class ChatSessionRegistry {
    private ChatSessionRegistry() {
    }

    /** A payment link of the SBP QR service (qr.nspk.ru). */
    public static boolean isQrUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).contains("qr.nspk.ru");
    }

    /** An account-binding (subscription) link of SBP (sub.nspk.ru). */
    public static boolean isSubUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).contains("sub.nspk.ru");
    }

    /**
     * The banks of a dictionary: a JSON list of entries, or the service's object holding that list
     * under "dictionary". Entries without a name or a schema are left out; null or blank JSON gives
     * an empty list, malformed JSON throws.
     */
    public static List<BankInfoData> parseBanks(String json, Gson gson) {
        List<BankInfoData> banks = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return banks;
        }
        JsonElement root = JsonParser.parseString(json);
        JsonArray list = root.isJsonObject() ? root.getAsJsonObject().getAsJsonArray("dictionary") : root.getAsJsonArray();
        if (list == null) {
            return banks;
        }
        List<BankInfoData> parsed = gson.fromJson(list, TypeToken.getParameterized(List.class, BankInfoData.class).getType());
        for (BankInfoData bank : parsed) {
            if (bank != null && notBlank(bank.getBankName()) && notBlank(bank.getSchema())) {
                banks.add(bank);
            }
        }
        return banks;
    }

    /** The schemas of the last chosen banks (a JSON list of strings), newest first; empty if unreadable. */
    public static List<String> parseSelected(String json, Gson gson) {
        List<String> schemas = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return schemas;
        }
        try {
            List<String> parsed = gson.fromJson(json, TypeToken.getParameterized(List.class, String.class).getType());
            if (parsed != null) {
                for (String schema : parsed) {
                    if (schema != null) {
                        schemas.add(schema);
                    }
                }
            }
        } catch (RuntimeException e) {
            // A damaged list only loses the order of the last chosen banks.
        }
        return schemas;
    }

    private static boolean notBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
