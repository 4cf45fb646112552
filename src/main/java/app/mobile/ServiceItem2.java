package app.mobile;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import format.FormatUtils;

public final class ServiceItem2 implements Serializable {

    public final int id;

    public String name;

    public double amount;

    public Integer label;

    /**
     * total is the only mutable field; it starts at 0 and is set after construction.
     */
    public double total;

    // Restructuring rows (RestructuringActivity, OptionsAdapter, CheckedChangeListener) are built
    // empty and filled field by field: summ is the debt, amount the sum to pay for the service,
    // label the sort key, selected whether the row is checked, and the three texts are shown in
    // the row (zeroText stands in for percentText while the row is unchecked).
    public double summ;
    public boolean selected;
    public String summText = "";
    public String percentText = "";
    public String zeroText = "";

    public ServiceItem2()
    {
        this.id = 0;
        this.name = "";
        this.amount = 0d;
        this.label = 0;
        this.total = 0d;
    }

    // - конструктор класса
    public ServiceItem2(final int id, final String name, final double amount, final int index)
    {
        this.id    = id;
        this.name  = name;
        this.amount = amount;
        this.label = index;
        this.total = 0d;
    }

    // - форматируем сумму в местной валюте
    public final String formatCredit(final androidx.appcompat.app.AppCompatActivity ref)
    {
        // The sign is split off and the number is formatted from the absolute value. For -1234.5,
        // sign is "-" and 1234.5 is formatted, then the sign is put in front.
        final double amount = (this.amount < 0d) ? -this.amount : this.amount;
        final String sign = (this.amount < 0d) ? "-" : "";

        final NumberFormat format = FormatUtils.getNumberFormat("ru","ru");

        // получаем символы формата
        final DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
        final String decSeparator  = String.valueOf(symbols.getDecimalSeparator());
        final String currencySign  = String.valueOf(symbols.getCurrencySymbol());

        // локализуем код валюты
        final String currencyCode  = FormatUtils.isRubleSymbol(symbols, currencySign, "\u0440\u0443\u0431.") ?
            ref.getString(R.string.ruble) : currencySign;

        // форматируем сумму
        final String amountValue  = FormatUtils.formatAmount(format, 2, 2, amount);

        // склеиваем строку с валютой
        final String wholeAmount  = util.StringUtils.concat(sign, amountValue, " ", currencyCode);

        // разбиваем строку на целую и дробную части
        final String[] amountArr = amountValue.split(decSeparator);

        final String integerPart = amountArr[0];
        final String fractionPart = amountArr.length > 1 ? amountArr[1] : "";

        // Only wholeAmount reaches the result, embedded in the credit_sum format.
        return String.format(ref.getString(R.string.credit_sum), wholeAmount);
    }
}
