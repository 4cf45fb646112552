package util;

import java.util.HashMap;

/** The app's string and request-map helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The parts joined with nothing between them. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    /** Appends a and b to sb and returns its text. */
    public static String appendWith(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Appends the number a and b to sb and returns its text, e.g. (sb, 150, ",") gives "150,". */
    public static String appendWith(StringBuilder sb, int a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** prefix followed by i, e.g. ("service_arr_", 2) gives "service_arr_2". */
    public static String indexed(int i, String prefix) {
        return prefix + i;
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOf(String s, String t) {
        return builderOf(s).append(t);
    }

    /** A map holding the two entries, e.g. "url" and "method" of a request. */
    public static HashMap<String, String> hashMapOf(String k1, String v1, String k2, String v2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /** A value, a separator and its unit, e.g. ("1,5", " ", "kb"). */
    public static String formatValue(String value, String separator, String unit) {
        return concat(value, separator, unit);
    }
}
