package format;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

/** The app's number-format, map and layout helpers. */
public final class FormatUtils {
    private FormatUtils() {
    }

    /** A plain number format (a DecimalFormat, no currency sign) for the locale. */
    public static NumberFormat getNumberFormat(String lang, String country) {
        return NumberFormat.getNumberInstance(new Locale(lang, country));
    }

    /** Sets the fraction digits on format (maximum first) and formats value with it. */
    public static String formatAmount(NumberFormat format, int maxFraction, int minFraction, double value) {
        format.setMaximumFractionDigits(maxFraction);
        format.setMinimumFractionDigits(minFraction);
        return format.format(value);
    }

    /** True when the locale's currency symbol is the ruble text the app replaces ("руб."). */
    public static boolean isRubleSymbol(DecimalFormatSymbols symbols, String symbol, String ruble) {
        return ruble.equals(symbol);
    }

    /** A map holding the two entries in this order. */
    public static LinkedHashMap<String, String> linkedMapOf(String k1, String v1, String k2, String v2) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
