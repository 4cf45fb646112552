/*
 * Holds one payment with its source, account, lines and note. At construction it splits the amount
 * into a signed whole part ending in the separator, and a fraction part followed by a space and
 * the currency symbol.
 */
package app.mobile;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import format.FormatUtils;

public final class PaymentItem {
    public final AgentAccount source;
    public final String account;
    public final double amount;
    public final String wholePart;
    public final String fractionPart;
    public final List items;
    public final String note;

    public PaymentItem(Context context, AgentAccount id, String id2, double pAmount, ArrayList pItems, String pNote) {
        source = id; 
        account = id2; 
        amount = pAmount;

        // Formatting uses the absolute value, and the minus sign is put back on the whole part
        // only.
        double pmt = pAmount;
        String sign = "";
        if (pAmount < 0.0) {
            pmt = 0.0 - pAmount;
            sign = "-";
        }

        DecimalFormat decimalFormat = (DecimalFormat)FormatUtils.getNumberFormat("ru","ru");
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) decimalFormat).getDecimalFormatSymbols();

        // thousandsSeparator takes the format's decimal separator, which is where the formatted
        // text is split.
        String thousandsSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        String currencySymbol = String.valueOf(decimalFormatSymbols.getCurrencySymbol());
        if(FormatUtils.isRubleSymbol(decimalFormatSymbols, currencySymbol, "руб.")) {
            currencySymbol = context.getString(R.string.ruble);
        }

        String formatted = FormatUtils.formatAmount(decimalFormat, 2, 2, pmt);
        String rublesStr = formatted.split(thousandsSeparator)[0];
        // Example: with a comma separator, -7.5 gives wholePart "-7," and fractionPart "50" plus
        // the symbol. Text without the separator gets an empty fraction.
        String kopeckStr = formatted.split(thousandsSeparator).length > 1? formatted.split(thousandsSeparator)[1] : "";
        wholePart = sign + rublesStr + thousandsSeparator;
        fractionPart = kopeckStr + " " + currencySymbol;
        items = pItems;
        note = pNote;
    }
}
