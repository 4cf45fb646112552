/*
 * Static helpers shared across screens: Russian-locale formatting of dates, counts and money,
 * filling of payment card and icon dialog views, a service-info string built from device and
 * database data, adding picked files to an upload list, and a meter-reading check. Money in
 * formatMoneyWithDigits and fillPaymentView takes the same path: strip the sign, format the
 * absolute value with the ru NumberFormat from FormatUtils, split the text at the decimal
 * separator and put it back together. pluralIndex feeds formatPointsCount, and closeStream
 * releases the streams addPickedFiles opened for duplicate picks. isHuaweiDevice and
 * buildServiceInfo both depend on isPlayServicesAvailable. The class has no fields, so its methods
 * share no state.
 */
package app.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import format.FormatUtils;
import util.StringUtils;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AppUtils {

    /**
     * Formats date with pattern str in the ru locale, so month and day names come out in Russian;
     * date must not be null.
     */
    public static String formatDate(Date date, String str) {
        Locale locale = new Locale("ru");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", locale);
        // An illegal pattern letter (IllegalArgumentException) or a null str
        // (NullPointerException) is printed, and the day.month.year formatter built just above is
        // used instead.
        try {
            simpleDateFormat = new SimpleDateFormat(str, locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so f is scaled by the display density; the cast
     * truncates, so 10 dp at density 2.75 (27.5 px) gives 27, not 28.
     */
    public static int dpToPx(float f, androidx.fragment.app.FragmentActivity host) {
        return (int) TypedValue.applyDimension(1, f, host.getResources().getDisplayMetrics());
    }

    /**
     * Puts the plural word form chosen by pluralIndex after the number: 1 and 21 take point1, 3
     * and 44 take point2, and 0, 11 to 14 and 25 take point5.
     */
    public static String formatPointsCount(Context context, long j) {
        String str;
        int iIntValue = pluralIndex(Long.valueOf(j)).intValue();
        if (iIntValue == 1) {
            String string = context.getString(R.string.point1);
            context.getString(R.string.available1);
            str = string;
        } else if (iIntValue == 2) {
            String string2 = context.getString(R.string.point2);
            context.getString(R.string.available2);
            str = string2;
        } else {
            String string3 = context.getString(R.string.point5);
            context.getString(R.string.available2);
            str = string3;
        }
        return String.valueOf(j) + " " + str;
    }

    /**
     * Null, empty and all-upper-case text is returned as is, which also keeps text with no letters
     * unchanged; otherwise the first char is upper-cased and the rest lower-cased, so "iPHONE"
     * becomes "Iphone" while "ABC" stays "ABC".
     */
    public static String capitalizeFirst(String str) {
        if (str == null || str.isEmpty() || str.equals(str.toUpperCase())) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    // Russian plural form of a count: 1 (one), 2 (few) or 5 (many)
    public static Integer pluralIndex(Long l) {
        // Zero, the teens 11 to 19 and last digits 0 or 5 to 9 all fall through to 5; abs drops
        // the sign, so -21 gives 1 like 21; l must not be null because it is unboxed.
        if (l.longValue() != 0) {
            long lastTwo = Math.abs(l.longValue()) % 100;
            long lastDigit = lastTwo % 10;
            // A lastTwo of 10 passes this test, but its last digit 0 still gives 5; 112 has
            // lastTwo 12 and gives 5, while 122 has lastTwo 22 and gives 2.
            if (lastTwo <= 10 || lastTwo >= 20) {
                if (lastDigit > 1 && lastDigit < 5) {
                    return 2;
                }
                if (lastDigit == 1) {
                    return 1;
                }
            }
        }
        return 5;
    }

    /**
     * num is the minimum and num2 the maximum number of fraction digits. The sign is stripped here
     * and added back by hand, so only the absolute value goes through the formatter. Whole inputs
     * come back as the sign plus the integer digits, with no fraction and no grouping, so -1234.0
     * gives "-1234". Other inputs keep the formatted fraction and lose only the grouping, so
     * 1234.5 with (2, 2) gives 1234, the decimal separator, then 50.
     */
    public static String formatMoneyWithDigits(Context context, double d, Integer num, Integer num2) {
        double d2;
        String string;
        if (d < 0.0d) {
            d2 = d * (-1.0d);
            string = "-";
        } else {
            d2 = d;
            string = "";
        }
        // FormatUtils.getNumberFormat must return a DecimalFormat here, or the cast throws
        // ClassCastException.
        NumberFormat numberFormat = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        String string2 = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        String string3 = String.valueOf(decimalFormatSymbols.getCurrencySymbol());
        String string4 = String.valueOf(decimalFormatSymbols.getGroupingSeparator());
        if (string3.equals("руб.")) {
            string3 = context.getString(R.string.ruble);
        }
        decimalFormat.setMaximumFractionDigits(num2.intValue());
        decimalFormat.setMinimumFractionDigits(num.intValue());
        String formatted = numberFormat.format(d2);
        // Part [0] is the integer text before the decimal separator, with its grouping separators
        // still in it.
        String str = formatted.split(string2)[0];
        if (formatted.split(string2).length > 1) {
            String fraction = formatted.split(string2)[1];
        }
        String string6 = string + formatted;
        // The whole-number test looks at the input d, not the rounded text. So 2.999 with two
        // digits is not whole and returns 3, the separator and 00, while 3.0 returns just 3.
        // Infinite values skip this branch.
        if (d == Math.floor(d) && !Double.isInfinite(d)) {
            StringBuilder builder = StringUtils.builderOf(string);
            builder.append(str.replace(string4, ""));
            return builder.toString();
        }
        return string6.replace(string4, "");
    }

    /**
     * Fills the service_info string with, in order: the platform label (with the without-Google
     * label when Play services are unavailable), the API level, the fixed number 233, the local
     * database version, the caller's str, and the session token from AppState or an empty string
     * when there is none.
     */
    public static String buildServiceInfo(Context context, String str) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The database is opened only to read its version and is closed before the string is
        // formatted.
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        String str2 = AppState.token;
        if (str2 == null) {
            str2 = "";
        }
        String string = String.valueOf(233);
        String string2 = String.valueOf(Build.VERSION.SDK_INT);
        String string3 = String.valueOf(writableDatabase.getVersion());
        writableDatabase.close();
        return context.getString(R.string.service_info, !isPlayServicesAvailable(context) ? "Android without Google" : "Android", string2, string, string3, str, str2);
    }

    /**
     * A device without Google Play services is treated as a Huawei one: it gets the Huawei map
     * page instead of the Google map.
     */
    public static boolean isHuaweiDevice(Context context) {
        return !isPlayServicesAvailable(context);
    }

    /**
     * 0 is ConnectionResult.SUCCESS. Any other status, such as missing, out of date or disabled,
     * counts as unavailable, which also makes isHuaweiDevice true and switches the label in
     * buildServiceInfo.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int status = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        return status == 0;
    }

    /**
     * Does nothing when no view has focus, because hiding needs the window token of the focused
     * view; "input_method" is Context.INPUT_METHOD_SERVICE, and flags 0 set no
     * hide-only-if-implicit condition.
     */
    public static void hideKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Prints an IOException rather than throwing it; addPickedFiles uses this to release the
     * stream it opened for a file already in the list.
     */
    static void closeStream(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses two fixed fraction digits and the whole-number rule of formatMoneyWithDigits: 12.3
     * gives 12, the separator and 30, but 12.0 gives just 12.
     */
    public static String formatMoney(Context context, double d) {
        return formatMoneyWithDigits(context, d, 2, 2);
    }

    /**
     * str is the optional title: when it is empty, the first text view is set to GONE. str
     * must not be null. i is a drawable resource, and i2 is a color int used as the icon
     * background tint.
     */
    public static View inflateIconDialog(Context context, String str, String str2, int i, int i2) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied.
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.dialog_icon_text, (ViewGroup) null);
        ImageView imageView = (ImageView) viewInflate.findViewById(R.id.imageViewIcon1);
        TextView textView = (TextView) viewInflate.findViewById(R.id.textView1);
        TextView textView2 = (TextView) viewInflate.findViewById(R.id.textView2);
        if (str.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        textView2.setText(str2);
        imageView.setImageResource(i);
        imageView.setBackgroundTintList(ColorStateList.valueOf(i2));
        return viewInflate;
    }

    /**
     * str is the title and str2 the document URL. FLAG_ACTIVITY_NEW_TASK is needed when context is
     * not an Activity.
     */
    public static void openPdf(Context context, String str, String str2) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(str2), "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception, such as ActivityNotFoundException when no installed app handles the PDF
        // type, switches to the in-app WebActivity fallback below.
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // The document URL becomes the url parameter of an online viewer page. Only '&' is
            // escaped, to %26, so the document's own query parameters stay inside it rather than
            // becoming viewer parameters: ?a=1&b=2 becomes ?a=1%26b=2. The fallback start is
            // outside the try, so a failure there propagates.
            String str3 = "https://docs.google.com/viewer?embedded=true&url=" + str2.replace("&", "%26");
            Intent intent2 = new Intent(context, (Class<?>) WebActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("url", str3);
            intent2.putExtra("title", str);
            context.startActivity(intent2);
            return;
        }
    }

    /**
     * Handles a file-picker result. i is the result code, and 0 (RESULT_CANCELED) returns at once.
     * i2 is the upper bound on arrayList's size, and arrayList is the UploadItem list shown by
     * attachmentAdapter. Picks arrive as several items in ClipData or as one Uri in getData. Each
     * accepted pick adds an UploadItem with its name, Uri, an open InputStream and its size.
     * intent must be non-null whenever the code is not 0.
     */
    public static void addPickedFiles(AppCompatActivity activityRef, int i, Intent intent, int i2, ArrayList arrayList, AttachmentAdapter attachmentAdapter) {
        if (i == 0) {
            return;
        }
        new DatabaseHelper(activityRef);
        if (intent.getClipData() != null) {
            int itemCount = intent.getClipData().getItemCount();
            boolean limitReached = false;
            // The limit is checked before each item. With i2 = 5, three files already listed and
            // four new ones picked, two are added, the third pass stops the loop, and one toast
            // names the limit 5. Skipped duplicates do not count toward the limit.
            for (int i3 = 0; i3 < itemCount; i3++) {
                if (arrayList.size() >= i2) {
                    limitReached = true;
                    break;
                }
                Uri uri = intent.getClipData().getItemAt(i3).getUri();
                InputStream inputStreamOpenInputStream = null;
                try {
                    inputStreamOpenInputStream = activityRef.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A Uri whose stream could not be opened (FileNotFoundException, printed above) is
                // skipped.
                if (inputStreamOpenInputStream != null) {
                    int i4 = 0;
                    // Linear search for the same Uri. A match closes the stream just opened and
                    // adds nothing; reaching the end adds the item, and its open stream then
                    // belongs to that UploadItem.
                    while (true) {
                        if (i4 < arrayList.size()) {
                            if (((UploadItem) arrayList.get(i4)).uri.equals(uri)) {
                                closeStream(inputStreamOpenInputStream);
                                break;
                            } else {
                                i4++;
                            }
                        } else {
                            String sizeText = DatabaseHelper.getFileSize(activityRef, uri);
                            String fileName = DatabaseHelper.getFileName(activityRef, uri);
                            // The size text from DatabaseHelper.getFileSize must parse as an int,
                            // or NumberFormatException propagates out of this method.
                            arrayList.add(new UploadItem(fileName, uri, inputStreamOpenInputStream, Integer.parseInt(sizeText)));
                            break;
                        }
                    }
                }
            }
            if (limitReached) {
                android.widget.Toast.makeText(activityRef, String.format(activityRef.getString(R.string.file_limit_error), Integer.toString(i2)), android.widget.Toast.LENGTH_LONG).show();
            }
        } else if (intent.getData() != null) {
            // A single pick is taken only while the list is below the limit; otherwise the same
            // limit toast is shown and nothing is opened.
            if (arrayList.size() < i2) {
                Uri data = intent.getData();
                InputStream inputStreamOpenInputStream2 = null;
                try {
                    inputStreamOpenInputStream2 = activityRef.getContentResolver().openInputStream(data);
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                }
                if (inputStreamOpenInputStream2 != null) {
                    // Same duplicate check as in the ClipData branch.
                    int i5 = 0;
                    while (true) {
                        if (i5 < arrayList.size()) {
                            if (((UploadItem) arrayList.get(i5)).uri.equals(data)) {
                                closeStream(inputStreamOpenInputStream2);
                                break;
                            } else {
                                i5++;
                            }
                        } else {
                            String sizeText2 = DatabaseHelper.getFileSize(activityRef, data);
                            String fileName2 = DatabaseHelper.getFileName(activityRef, data);
                            arrayList.add(new UploadItem(fileName2, data, inputStreamOpenInputStream2, Integer.parseInt(sizeText2)));
                            break;
                        }
                    }
                }
            } else {
                android.widget.Toast.makeText(activityRef, String.format(activityRef.getString(R.string.file_limit_error), Integer.toString(i2)), android.widget.Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every result that was not cancelled, even when nothing was added.
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Fills a payment card view. str and str2 go to the first two text views and str3 to the
     * optional fifth. d is the amount, and str4 and str5 replace its text when d is zero. list
     * holds the detail rows, i is the placeholder drawable and i2 the icon tint color. str6 is the
     * icon path appended to the server string, and str7 decides whether the receipt button shows.
     * str3 must be non-null, and so must str7 when the view has a receipt button.
     */
    public static void fillPaymentView(Context context, View view, String str, String str2, String str3, Double d, String str4, String str5, List list, int i, int i2, String str6, String str7) {
        String string;
        String substring;
        String sign;
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
        TextView textView5 = (TextView) view.findViewById(R.id.textView5);
        textView.setText(str);
        textView2.setText(str2);
        String str8 = "";
        if (str3.equals("")) {
            textView5.setVisibility(View.GONE);
        } else {
            textView5.setText(str3);
        }
        // A null amount counts as zero, so str4 and str5 are shown instead of a number.
        if (d == null) {
            d = Double.valueOf(0.0d);
        }
        if (d.doubleValue() == 0.0d) {
            textView3.setText(str4);
            textView4.setText(str5);
        } else {
            // A nonzero amount is split across two views: textView3 gets the sign, the integer
            // part with its grouping and the decimal separator, and textView4 gets the fraction, a
            // space and the currency symbol. If the formatted text has no separator, the fraction
            // is empty and textView4 shows just a space and the currency.
            double dDoubleValue = d.doubleValue();
            if (d.doubleValue() < 0.0d) {
                dDoubleValue *= -1.0d;
                string = "-";
            } else {
                string = "";
            }
            NumberFormat numberFormat = FormatUtils.getNumberFormat("ru", "ru");
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            String string2 = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
            String currency = String.valueOf(decimalFormatSymbols.getCurrencySymbol());
            // When FormatUtils.isRubleSymbol matches the locale's symbol against "руб.", the app's
            // ruble string resource is shown instead.
            if (FormatUtils.isRubleSymbol(decimalFormatSymbols, currency, "руб.")) {
                currency = context.getString(R.string.ruble);
            }
            String formatted = FormatUtils.formatAmount(numberFormat, 2, 2, dDoubleValue);
            String str9 = formatted.split(string2)[0];
            if (formatted.split(string2).length > 1) {
                substring = formatted.split(string2)[1];
            } else {
                substring = "";
            }
            textView3.setText(StringUtils.concat(string, str9, string2));
            textView4.setText(substring + " " + currency);
        }
        // Glide loads the icon from the server string joined directly with str6, so str6 must
        // carry any slash it needs; drawable i is shown while it loads.
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewIcon1);
        ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(context.getString(R.string.server) + str6).fitCenter()).placeholder(i)).into(imageView);
        imageView.setBackgroundTintList(ColorStateList.valueOf(i2));
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.serviceTable);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layoutDetail);
        // An empty list hides the detail block; otherwise rows are appended to serviceTable, and
        // no rows it already holds are removed.
        if (list.size() == 0) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            float f = context.getResources().getDisplayMetrics().density;
            // 8 dp in pixels, rounded to nearest: at density 2.75, (8 × 2.75) + 0.5 = 22.5,
            // truncated to 22.
            int i3 = (int) ((8.0f * f) + 0.5f);
            for (int i4 = 0; i4 < list.size(); i4++) {
                // Each entry is a ;-separated string. An empty first field makes a group header
                // from field 1, as in ";Utilities". Otherwise field 1 is the service name and
                // field 2 the amount, as in "7;Water;-12.5", so service rows need at least three
                // fields.
                String[] strArrSplit = ((String) list.get(i4)).split(";");
                if (strArrSplit[0].isEmpty()) {
                    TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.item_payment_gr, (ViewGroup) null);
                    // Every header except one at the start of the list gets the top gap that
                    // separates groups.
                    if (i4 != 0) {
                        tableRow.setPadding(0, i3, 0, 0);
                    }
                    ((TextView) tableRow.findViewById(R.id.textView1)).setText(strArrSplit[1]);
                    tableLayout.addView(tableRow);
                } else {
                    // The amount must use '.' as the decimal point, as Double.parseDouble
                    // requires; "12,5" throws NumberFormatException. It is then laid out like the
                    // card total: sign, integer part and separator in textView2, and fraction plus
                    // currency in textView3.
                    double dParseDouble = Double.parseDouble(strArrSplit[2]);
                    if (dParseDouble < 0.0d) {
                        dParseDouble *= -1.0d;
                        sign = "-";
                    } else {
                        sign = str8;
                    }
                    NumberFormat numberFormat2 = FormatUtils.getNumberFormat("ru", "ru");
                    DecimalFormat decimalFormat2 = (DecimalFormat) numberFormat2;
                    DecimalFormatSymbols decimalFormatSymbols2 = decimalFormat2.getDecimalFormatSymbols();
                    String string3 = String.valueOf(decimalFormatSymbols2.getDecimalSeparator());
                    String currency2 = String.valueOf(decimalFormatSymbols2.getCurrencySymbol());
                    if (FormatUtils.isRubleSymbol(decimalFormatSymbols2, currency2, "руб.")) {
                        currency2 = context.getString(R.string.ruble);
                    }
                    String formatted2 = FormatUtils.formatAmount(numberFormat2, 2, 2, dParseDouble);
                    String str10 = formatted2.split(string3)[0];
                    String str11 = formatted2.split(string3).length > 1 ? formatted2.split(string3)[1] : str8;
                    String amountText = StringUtils.concat(sign, str10, string3);
                    String fractionText = StringUtils.concat(str11, " ", currency2);
                    TableRow tableRow2 = (TableRow) layoutInflater.inflate(R.layout.item_payment_service, (ViewGroup) null);
                    TextView textView6 = (TextView) tableRow2.findViewById(R.id.textView1);
                    TextView textView7 = (TextView) tableRow2.findViewById(R.id.textView2);
                    TextView textView8 = (TextView) tableRow2.findViewById(R.id.textView3);
                    textView6.setText(strArrSplit[1]);
                    textView7.setText(amountText);
                    textView8.setText(fractionText);
                    tableLayout.addView(tableRow2);
                }
            }
        }
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.buttonReceipt);
        // The receipt button is optional in the layout; when it is present, it is visible only for
        // a non-empty str7.
        if (linearLayout2 != null) {
            if (str7.isEmpty()) {
                linearLayout2.setVisibility(View.GONE);
            } else {
                linearLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks a new meter reading d taken at date against the previous reading d2 taken at date2.
     * Only i = 10 gets the checks below. i2 multiplies raw differences, and i3 is the meter's
     * digit count. Returns EMPTY for null or the -1 no-value marker, and VALID when there is no
     * previous date or i is not 10. Returns NEGATIVE when a lower reading is not explained by a
     * rollover, and OVER when usage per day exceeds 20.
     */
    public static CountvalFragment.ValidationState validateAmount(int i, int i2, int i3, Date date, Double d, Date date2, Double d2) {
        Double dValueOf = Double.valueOf(-1.0d);
        if (d == null || d.doubleValue() == dValueOf.doubleValue()) {
            return CountvalFragment.ValidationState.EMPTY;
        }
        if (date2 != null) {
            if (i != 10) {
                return CountvalFragment.ValidationState.VALID;
            }
            // Whole days between the readings, truncated, so 36 hours is 1 day. A result of 0 is
            // raised to 1, so a same-day reading divides by 1 instead of zero. date and d2 must be
            // non-null here.
            long time = (date.getTime() - date2.getTime()) / 86400000;
            if (time == 0) {
                time = 1;
            }
            long j = time;
            if (d.doubleValue() >= d2.doubleValue()) {
                // Example with i2 = 1: d2 = 100 and d = 250 over 5 days is 30 per day, so OVER;
                // over 10 days it is 15, so VALID.
                if (((d.doubleValue() - d2.doubleValue()) * i2) / j > 20.0d) {
                    return CountvalFragment.ValidationState.OVER;
                }
                return CountvalFragment.ValidationState.VALID;
            }
            // Usage if the meter wrapped past 10^i3 since the previous reading
            double rolloverUsage = (d.doubleValue() + (Math.pow(10.0d, i3) - d2.doubleValue())) * i2;
            // The rollover usage is accepted only if it is no larger than the backward difference.
            // With i3 = 5, d2 = 99990 and d = 5, it is 15 against 99985, so the per-day test
            // follows. With d2 = 500 and d = 400, it is 99900 against 100, so NEGATIVE.
            if (!(rolloverUsage <= (d2.doubleValue() - d.doubleValue()) * i2)) {
                return CountvalFragment.ValidationState.NEGATIVE;
            }
            return rolloverUsage / j > 20.0d ? CountvalFragment.ValidationState.OVER : CountvalFragment.ValidationState.VALID;
        }
        return CountvalFragment.ValidationState.VALID;
    }
}
