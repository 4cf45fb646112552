/*
 * Shows one customer account in a fragment, built from the app's local SQLite tables. onCreateView
 * opens the database, binds the screen's views, builds the recurrent-payment dialog with phone and
 * card input masks, wires click listeners and then calls updateAccountData to fill the screen.
 * updateAccountData reads the account record, latest balances per service, tariffs, a banner, a
 * promo action and the minimum OS setting. Each call rebuilds the service and tariff tables from
 * scratch, then refreshes the service badge and notification dot. Pull-to-refresh replaces
 * loadTask with a new AccountTask, and the two local broadcast receivers registered in
 * onCreateView are unregistered in onDestroyView. All fields are public, and the listener,
 * receiver and task objects are each constructed with this fragment as an argument.
 */
package app.mobile;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.slots.Slot;

import model.DataTuple;
import format.FormatUtils;

/**
 * The fragment is its own SwipeRefreshLayout listener, so the pull gesture lands in onRefresh.
 */
public class MyAccountFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView, and both are used on every query in updateAccountData, so that
     * method must not run before onCreateView has set them.
     */
    public DatabaseHelper dbHelper;
    public SQLiteDatabase db;
    /**
     * The task that is currently running or was last started. onRefresh and onDestroyView cancel
     * it, and onCreateView assigns it before its early return, so it is non-null once the view
     * exists.
     */
    public AccountTask loadTask;
    public BackgroundTask apiTask;
    /**
     * accountNo comes from the "account" fragment argument. accountToken is read from the
     * "mysettings" preferences under that account number as the key. tariffName is reset to "" on
     * creation and set from the bonus tuple when one exists.
     */
    public String tariffName, accountNo, accountToken;
    public TextView saldoView, saldoDecView, balanceLabelView, titleView, persCountView, factCountView, roomCountView, areaView, categoryView, updatedView, bannerTextView, osVersionView, recurrentInfoView, bonusInfoView, cardNumberView, promoTitleView, closingWarningView;
    public TextView saldoRublesView;
    public TextView serviceBadgeView;
    public ImageView accountDotView;
    public ImageView notificationDotView;
    public TextView accountView, textView2, textView3;
    public TableLayout serviceTable, tariffTable;
    public LinearLayout recurrentLayout, bonusLayout, saldoLayout, tariffLayout, verifyLayout, closingWarningLayout, disconnectWarningLayout, osVersionLayout;
    public ImageView bannerImage, cardImage;
    /**
     * Set from the account's balanceValue in updateAccountData. onCreateView starts the first load
     * only when it is at least 1.
     */
    public double balance;
    public CardView promoCard, bannerCard;
    public String bannerTitle, bannerUrl, bannerTextColor, bannerBgColor, accountLabel;
    /**
     * Copied from the account record. A value of 1 shows the norm columns in the tariff table, and
     * the same value is used as org_id when looking up the banner.
     */
    public int tariffType;
    public SwipeRefreshLayout swipeContainer;
    public AlertDialog dialog;
    public EditText recurrentEdit1, recurrentEdit2, recurrentEdit3, recurrentEdit4, recurrentEdit5;
    /**
     * Not assigned anywhere in this code.
     */
    public DelayedProgressDialog recurrentDialogHolder;
    public DynamicSquareLayout noCounterLayout, countvalButton;
    /**
     * Holds the newest promo action from the last updateAccountData call, or null when there is
     * none or its dates did not parse. The promo card is shown only when it is non-null.
     */
    public PromoData promoAction = null;
    public SharedPreferences prefs;
    /**
     * The two receivers differ only in the mode number passed with this fragment. onCreateView
     * registers them for the "updateRequsets" and "updateNtf" actions, and onDestroyView
     * unregisters them.
     */
    public final ActionReceiver requestsReceiver = new ActionReceiver(this, 0);
    public final ActionReceiver notificationReceiver = new ActionReceiver(this, 1);
    public TextInputLayout emailLayout;
    /**
     * Initialised in onCreateView before the app bar offset listener is attached.
     */
    public int bannerOffset;

    /**
     * Maps an Android API level to a readable release name. It is only read when the device is
     * below the minimum level stored in preferences, to name that level in the warning text.
     */
    public static final HashMap<Integer,String> OS_VERSIONS = new HashMap<Integer,String>();
    static
    {
        OS_VERSIONS.put(1, "Android 1.0");
        OS_VERSIONS.put(2, "Android 1.1");
        OS_VERSIONS.put(3, "Android 1.5");
        OS_VERSIONS.put(4, "Android 1.6");
        OS_VERSIONS.put(5, "Android 2.0");
        OS_VERSIONS.put(6, "Android 2.0.1");
        OS_VERSIONS.put(7, "Android 2.1");
        OS_VERSIONS.put(8, "Android 2.2");
        OS_VERSIONS.put(9, "Android 2.3");
        OS_VERSIONS.put(10, "Android 2.3.3");
        OS_VERSIONS.put(11, "Android 3.0");
        OS_VERSIONS.put(12, "Android 3.1");
        OS_VERSIONS.put(13, "Android 3.2");
        OS_VERSIONS.put(14, "Android 4.0");
        OS_VERSIONS.put(15, "Android 4.0.3");
        OS_VERSIONS.put(16, "Android 4.1");
        OS_VERSIONS.put(17, "Android 4.2");
        OS_VERSIONS.put(18, "Android 4.3");
        OS_VERSIONS.put(19, "Android 4.4");
        OS_VERSIONS.put(20, "Android 4.4W");
        OS_VERSIONS.put(21, "Android 5.0");
        OS_VERSIONS.put(22, "Android 5.1");
        OS_VERSIONS.put(23, "Android 6.0");
        OS_VERSIONS.put(24, "Android 7.0");
        OS_VERSIONS.put(25, "Android 7.1");
        OS_VERSIONS.put(26, "Android 8.0");
        OS_VERSIONS.put(27, "Android 8.1");
        OS_VERSIONS.put(28, "Android 9");
        OS_VERSIONS.put(29, "Android 10");
        OS_VERSIONS.put(30, "Android 11");
        OS_VERSIONS.put(31, "Android 12");
        OS_VERSIONS.put(32, "Android 12L");
        OS_VERSIONS.put(33, "Android 13");
        OS_VERSIONS.put(34, "Android 14");
    }

    /**
     * Order matters here. The views and dialog fields must be bound before updateAccountData runs,
     * because that method writes into them. If no token is stored, the method returns right after
     * that first fill, so the click listeners, the dialog and both broadcast receivers are never
     * set up.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Tag attached to each hardcoded separator slot of the card-number mask below.
        Integer separatorTag = 14779;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        // A writable handle is kept for the fragment's whole life. updateAccountData may also drop
        // and recreate the banner table through it.
        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this);
        // The spinner colours follow the theme reported by the helper: white on dark grey in the
        // dark theme, primary on white otherwise.
        if(dbHelper.isDarkTheme(getActivity())) {
            swipeContainer.setColorSchemeResources(R.color.white);
            swipeContainer.setProgressBackgroundColorSchemeResource(R.color.dark_grey);
        } else {
            swipeContainer.setColorSchemeResources(R.color.primary);
            swipeContainer.setProgressBackgroundColorSchemeResource(R.color.white);
        }

        saldoView = (TextView) rootView.findViewById(R.id.textViewSaldo);
        saldoDecView = (TextView) rootView.findViewById(R.id.textViewSaldoDec);
        balanceLabelView = (TextView) rootView.findViewById(R.id.textViewBalance);
        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        closingWarningView  = (TextView) rootView.findViewById(R.id.textViewClosingWarning);
        osVersionView = (TextView) rootView.findViewById(R.id.textViewOSVersion);
        ((ImageView) rootView.findViewById(R.id.imageAcc)).setOnClickListener(new ActionClickListener5(this, 4));
        ((ImageView) rootView.findViewById(R.id.imageNtf)).setOnClickListener(new ActionClickListener5(this, 5));
        accountDotView = (ImageView) rootView.findViewById(R.id.imageViewAccDot);
        notificationDotView = (ImageView) rootView.findViewById(R.id.imageViewNtfDot);
        serviceBadgeView = (TextView) rootView.findViewById(R.id.textViewServiceBadge);
        ((ImageView) rootView.findViewById(R.id.imageViewEdit)).setOnClickListener(new ActionClickListener5(this, 6));
        updatedView = (TextView) rootView.findViewById(R.id.textViewUpdated);
        accountView = (TextView) rootView.findViewById(R.id.textViewAccount);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        textView3 = (TextView) rootView.findViewById(R.id.textView3);
        serviceTable = (TableLayout) rootView.findViewById(R.id.serviceTable);
        tariffTable = (TableLayout) rootView.findViewById(R.id.tariffTable);
        recurrentInfoView = (TextView) rootView.findViewById(R.id.textViewRecurrentInfo);
        bonusInfoView = (TextView) rootView.findViewById(R.id.textViewBonusInfo);
        cardImage = (ImageView) rootView.findViewById(R.id.imageCard);
        cardNumberView = (TextView) rootView.findViewById(R.id.textViewCard);
        persCountView = (TextView) rootView.findViewById(R.id.textViewPerscount);
        factCountView = (TextView) rootView.findViewById(R.id.textViewFactcount);
        roomCountView = (TextView) rootView.findViewById(R.id.textViewRoomcount);
        saldoRublesView = (TextView) rootView.findViewById(R.id.textViewS1);
        areaView = (TextView) rootView.findViewById(R.id.textViewS2);
        categoryView = (TextView) rootView.findViewById(R.id.textViewCategory);
        bannerTextView = (TextView) rootView.findViewById(R.id.textViewBanner);
        promoTitleView = (TextView) rootView.findViewById(R.id.textViewPromoTitle);
        recurrentLayout = (LinearLayout) rootView.findViewById(R.id.layoutRecurrent);
        bonusLayout = (LinearLayout) rootView.findViewById(R.id.layoutBonus);
        saldoLayout = (LinearLayout) rootView.findViewById(R.id.layoutSaldo);
        tariffLayout = (LinearLayout) rootView.findViewById(R.id.layoutTariff);
        verifyLayout = (LinearLayout) rootView.findViewById(R.id.layoutVerify);
        closingWarningLayout = (LinearLayout) rootView.findViewById(R.id.layountClosingWarning);
        disconnectWarningLayout = (LinearLayout) rootView.findViewById(R.id.layountDisconnectWarning);
        osVersionLayout = (LinearLayout) rootView.findViewById(R.id.layoutOSVersion);
        promoCard = (CardView) rootView.findViewById(R.id.layoutPromo);
        bannerCard = (CardView) rootView.findViewById(R.id.bannerView);
        bannerImage = (ImageView) rootView.findViewById(R.id.bannerImage);
        // Start empty so updateAccountData can compare bannerTitle with "" even when no banner row
        // exists.
        bannerUrl = "";
        bannerTitle = "";

        // формируем диалог для рекуррентных платежей
        View newsRecurrentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recurrent, null);
        // These five fields receive the recurrent payment's date, card number, amount and the
        // tuple's first and third values whenever updateAccountData finds a recurrent record.
        recurrentEdit1 = (EditText) newsRecurrentView.findViewById(R.id.editText1);
        recurrentEdit2 = (EditText) newsRecurrentView.findViewById(R.id.editText2);
        recurrentEdit3 = (EditText) newsRecurrentView.findViewById(R.id.editText3);
        recurrentEdit4 = (EditText) newsRecurrentView.findViewById(R.id.editText4);
        recurrentEdit5 = (EditText) newsRecurrentView.findViewById(R.id.editText5);
        emailLayout = (TextInputLayout) newsRecurrentView.findViewById(R.id.emailLayout);

        // маски ввода телефона и номера карты
        ru.tinkoff.decoro.MaskImpl phoneMask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
        // The phone mask is a terminated mask built from the library's Russian phone slots. With
        // its hardcoded head hidden, the leading fixed characters are not shown until input
        // starts.
        phoneMask.setHideHardcodedHead(true);
        new ru.tinkoff.decoro.watchers.MaskFormatWatcher(phoneMask).installOn(recurrentEdit4);

        // The card mask is four groups of four free slots, each of the first three followed by a
        // tagged hardcoded space, then eight more free slots. That makes 20 input slots in all, so
        // a 16-digit number shows as "1111 2222 3333 4444".
        Slot any1 = PredefinedSlots.any();
        Slot any2 = PredefinedSlots.any();
        Slot any3 = PredefinedSlots.any();
        Slot any4 = PredefinedSlots.any();
        // U+3000 is a wide space character. It is a hardcoded slot, so the user never types it.
        Slot space1 = PredefinedSlots.hardcodedSlot('\u3000');
        space1.withTags(separatorTag);
        Slot any5 = PredefinedSlots.any();
        Slot any6 = PredefinedSlots.any();
        Slot any7 = PredefinedSlots.any();
        Slot any8 = PredefinedSlots.any();
        Slot space2 = PredefinedSlots.hardcodedSlot('\u3000');
        space2.withTags(separatorTag);
        Slot any9 = PredefinedSlots.any();
        Slot any10 = PredefinedSlots.any();
        Slot any11 = PredefinedSlots.any();
        Slot any12 = PredefinedSlots.any();
        Slot space3 = PredefinedSlots.hardcodedSlot('\u3000');
        space3.withTags(separatorTag);
        // A terminated mask accepts no characters beyond its last slot.
        ru.tinkoff.decoro.MaskImpl cardMask = ru.tinkoff.decoro.MaskImpl.createTerminated(new Slot[]{any1, any2, any3, any4, space1, any5, any6, any7, any8, space2,
                any9, any10, any11, any12, space3,
                PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any(), PredefinedSlots.any()});
        cardMask.setHideHardcodedHead(true);
        new ru.tinkoff.decoro.watchers.MaskFormatWatcher(cardMask).installOn(recurrentEdit2);

        // If there are no arguments, accountNo stays unset before updateAccountData and the token
        // lookup use it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            accountNo = arguments.getString("account", "");
        }
        noCounterLayout = (DynamicSquareLayout) rootView.findViewById(R.id.noCounterLayout);
        countvalButton = (DynamicSquareLayout) rootView.findViewById(R.id.countvalButton);
        balance = 0;
        tariffName = "";

        // Must be loaded before updateAccountData, which reads "autopay_day", "min_OS_version" and
        // "badge_service" from it.
        prefs = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        updateAccountData();
        // The token is stored with the account number itself as the key. A missing token means the
        // account is not authorised on this device.
        accountToken = prefs.getString(accountNo, null);
        loadTask = new AccountTask(6, this);
        // When no token is found, the user sees an error toast and is sent to the "myaccount"
        // destination. The view is still returned, because onCreateView must return one, but it is
        // only partly wired.
        if (accountToken == null)
        {
            Toast.makeText(getActivity(), getString(R.string.auth_error), Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).navigateTo("myaccount");
            return rootView;
        }
        // The first background load starts only when the stored balance value is 1 or more.
        // Otherwise the screen shows only the local data until the user pulls to refresh.
        if (balance >= 1) {
            loadTask.execute();
        }

        // обработчик для кнопки оплата
        ((DynamicSquareLayout) rootView.findViewById(R.id.paymentButton)).setOnClickListener(new ActionClickListener5(this, 7));
        // обработчик для кнопки передаты показаний
        countvalButton.setOnClickListener(new ActionClickListener5(this, 8));
        // обработчик для кнопки услуги
        ((DynamicSquareLayout) rootView.findViewById(R.id.servicesButton)).setOnClickListener(new ActionClickListener5(this, 9));
        // обработчик для банеров
        bannerCard.setOnClickListener(new ActionClickListener5(this, 10));
        // обработчик для информации о задолженности
        ((Button) rootView.findViewById(R.id.buttonSaldoMore)).setOnClickListener(new ActionClickListener5(this, 11));

        // Builds the dialog once around the view inflated earlier, so later clicks reuse the same
        // dialog and the same edit fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A view can have only one parent, so it is detached before being handed to the builder.
        if(newsRecurrentView.getParent() != null) {
            ((ViewGroup)newsRecurrentView.getParent()).removeView(newsRecurrentView);
        }
        builder.setView(newsRecurrentView);
        builder.create();
        // This second create() result is the one kept in the dialog field.
        dialog = builder.create();

        // обработчик для рекуррентных платежей
        recurrentLayout.setOnClickListener(new ActionClickListener5(this, 12));
        // обработчик для бонусной карты
        bonusLayout.setOnClickListener(new ActionClickListener5(this, 0));
        // обработчик события нажатия на акцию
        promoCard.setOnClickListener(new ActionClickListener5(this, 1));
        // обработчик для кнопки отменить автоплатеж
        ((Button) newsRecurrentView.findViewById(R.id.buttonRemoveRecurrent)).setOnClickListener(new ActionClickListener5(this, 2));

        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);
        // Set before the listener is attached, so the first offset callback already sees an
        // initialised value.
        bannerOffset = 999999;
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        // обработчик для кнопки показать подтверждение
        ((Button) rootView.findViewById(R.id.buttonVerify)).setOnClickListener(new ActionClickListener5(this, 3));

        //регистрируем BroadcastReceiver для requestsReceiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(requestsReceiver, new IntentFilter("updateRequsets"));
        //регистрируем BroadcastReceiver для notificationReceiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, new IntentFilter("updateNtf"));
        return rootView;
    }

    /**
     * Runs on pull-to-refresh. It cancels the old task with false, then starts a brand-new
     * AccountTask with the same code 6 and this fragment, rather than executing the old instance
     * again.
     */
    @Override
    public final void onRefresh() {
        loadTask.cancel(false);
        loadTask = new AccountTask(6, this);
        loadTask.execute();
    }

    /**
     * Undoes what onCreateView set up, so no task or receiver keeps pushing updates into views
     * that are gone.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Passing false lets a running task finish its current step without being interrupted.
        loadTask.cancel(false);
        //    при уничтожении  фрагмента отменяем регистрацию BroadcastReceiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(requestsReceiver);
        //    при уничтожении  фрагмента отменяем регистрацию BroadcastReceiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    }

    /**
     * Rebuilds every data-driven part of the screen from the database for accountNo. Visibility is
     * set explicitly in both branches of each check, so repeated calls leave no stale state. The
     * table views are cleared before rows are added, so calling this again after a refresh does
     * not duplicate rows.
     */
    public final void updateAccountData()
    {
        AccountInfo account = dbHelper.getAccountInfo(db, accountNo);
        // With no counters, the meter-reading button is replaced by the placeholder layout.
        if (account.counterCount == 0)
        {
            countvalButton.setVisibility(View.GONE);
            noCounterLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            countvalButton.setVisibility(View.VISIBLE);
            noCounterLayout.setVisibility(View.GONE);
        }
        // Only verify status 4 shows the verification block, and a closing date below hides it
        // again.
        if (account.verifyStatus == Integer.valueOf(4))
        {
            verifyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            verifyLayout.setVisibility(View.GONE);
        }
        if (account.hasEmail)
        {
            textView3.setVisibility(View.VISIBLE);
        }
        else
        {
            textView3.setVisibility(View.GONE);
        }
        // A closing date has priority: it shows its own warning and hides the verification and
        // disconnect blocks. The disconnect check right after can show its block again when the
        // account is also disconnected.
        if (account.closingDate != null)
        {
            closingWarningLayout.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.GONE);
            disconnectWarningLayout.setVisibility(View.GONE);
            // The date is formatted as day, full month name and year, for example "05 March 2024"
            // in English.
            closingWarningView.setText(String.format(getString(R.string.closing_warning), account.closingDate == null ? "" : AppUtils.formatDate(account.closingDate, "dd MMMM yyyy")));
        }
        else
        {
            closingWarningLayout.setVisibility(View.GONE);
        }
        if (account.disconnected)
        {
            disconnectWarningLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            disconnectWarningLayout.setVisibility(View.GONE);
        }
        //show saldo
        balance = account.balanceValue;
        tariffType = account.tariffType;

        // задолженность по последним периодам
        Cursor saldoCursor = db.rawQuery("select sum(b1.end_balance)*-1 as saldo from balance b1 left join balance b2 on b1.org_id=b2.org_id and b1.account_no=b2.account_no and b1.provider_id=b2.provider_id and b1.service_id=b2.service_id and b1.period<b2.period where b1.account_no=? and b2.account_no is null and b1.end_balance<0",
                new String[]{accountNo});
        // The query just run takes, for each org/provider/service of the account, only the row
        // with the latest period. The self-join keeps rows that have no later b2. It then sums the
        // negative end balances and flips the sign, so debt comes out positive. Example: latest
        // balances of -150.50, -49.50 and +30.00 give -200.00, so saldo is 200.00. An aggregate
        // without GROUP BY returns one row, so moveToFirst succeeds even when nothing matches.
        double saldo;
        if (saldoCursor.moveToFirst())
        {
            saldo = saldoCursor.getDouble(saldoCursor.getColumnIndexOrThrow("saldo"));
        }
        else
        {
            saldo = 0;
        }
        saldoCursor.close();
        Context context = getActivity();
        String minus = "";
        // The sign is split off so the number itself is formatted as positive, and the minus is
        // prefixed by hand.
        if(saldo < 0)
        {
            minus = "-";
            saldo *= -1;
        }
        // Russian number formatting is used regardless of device locale. If the library's currency
        // symbol is judged to be the ruble by FormatUtils, it is swapped for the app's ruble
        // string.
        NumberFormat nf = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        String currencySymbol = String.valueOf(decimalFormatSymbols.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(decimalFormatSymbols, currencySymbol, "руб."))
        {
            currencySymbol = context.getString(R.string.ruble);
        }
        // The amount is shown in two views with different styles. The integer part plus separator
        // goes to saldoView, and the fraction plus currency goes to saldoDecView. Example: a
        // formatted "1 234,50" with a comma separator becomes "1 234," and "50 " followed by the
        // currency symbol.
        String saldoNumber = FormatUtils.formatAmount(nf, 2, 2, saldo);
        String saldoStr = minus + saldoNumber + " " + currencySymbol;
        // split takes a regular expression. The separator string is used as that pattern, and part
        // [0] is everything before it.
        String saldoRublesStr = minus + saldoNumber.split(decimalSeparator)[0];
        String saldoDecStr;
        if (saldoNumber.split(decimalSeparator).length > 1)
        {
            saldoDecStr = saldoNumber.split(decimalSeparator)[1];
        }
        else saldoDecStr = "";
        // Unlike the area below, the separator is always appended here, even when the formatted
        // number had no fraction part.
        saldoRublesStr = saldoRublesStr + decimalSeparator;
        saldoDecStr = saldoDecStr + " " + currencySymbol;
        // The title repeats the whole amount on one line, for the collapsed app bar text.
        String titleStr = getString(R.string.to_pay) + ": " + saldoStr;
        saldoView.setText(saldoRublesStr);
        saldoDecView.setText(saldoDecStr);
        balanceLabelView.setText(getString(R.string.to_pay));
        titleView.setText(titleStr);

        String accountName = account.name;
        String accountAddress = account.address;
        String accountEmail = account.email;
        accountView.setText(accountName);
        textView2.setText(accountAddress);
        textView3.setText(accountEmail);

        // сегодня / вчера / дата обновления
        Context updatedContext = getActivity();
        Date now = Calendar.getInstance().getTime();
        // Formatting and re-parsing with a day-only pattern strips the time, so both dates sit at
        // midnight. The difference in milliseconds divided by 86400000 (ms per day) then counts
        // calendar days.
        DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
        long days;
        try {
            Date updatedDay = dayFormat.parse(dayFormat.format(account.updatedAt));
            // Example: updated yesterday at 23:10 and now at 08:00 gives midnight-to-midnight
            // 86400000 ms, so days is 1 and the text reads "yesterday at 23:10".
            days = (dayFormat.parse(dayFormat.format(now)).getTime() - updatedDay.getTime()) / 86400000L;
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure, 100 is assigned so the fallback text shows the full date.
            days = 100L;
        }
        // 0 days gives "today at HH:mm", 1 gives "yesterday at HH:mm", and anything else the date
        // as "dd MMM yyyy". The result is lower-cased before being appended to the "updated"
        // label.
        String updatedStr = days == 0L
                ? updatedContext.getString(R.string.today) + " " + updatedContext.getString(R.string.at) + " "
                + AppUtils.formatDate(account.updatedAt, "HH:mm")
                : days == 1L
                ? updatedContext.getString(R.string.yesterday) + " " + updatedContext.getString(R.string.at) + " "
                + AppUtils.formatDate(account.updatedAt, "HH:mm") : AppUtils.formatDate(account.updatedAt, "dd MMM yyyy");
        updatedView.setText(updatedContext.getString(R.string.updated) + " " + updatedStr.toLowerCase());

        String persCountStr = String.valueOf(account.personCount);
        String factCountStr = String.valueOf(account.factCount);
        String roomCountStr = String.valueOf(account.roomCount);

        persCountView.setText(persCountStr);
        factCountView.setText(factCountStr);
        roomCountView.setText(roomCountStr);

        double area = account.area;
        // Area is always shown without a sign.
        if(area < 0)
        {
            area *= -1;
        }
        nf = FormatUtils.getNumberFormat("ru", "ru");
        decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
        decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        currencySymbol = String.valueOf(decimalFormatSymbols.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(decimalFormatSymbols, currencySymbol, "руб."))
        {
            currencySymbol = context.getString(R.string.ruble);
        }
        // The same split as for the balance, but the separator is kept only when a fraction
        // exists. Example: "54,3" gives "54," and "3 " followed by the square-metre label, while
        // "60" gives "60" and " " followed by the label.
        String areaNumber = FormatUtils.formatAmount(nf, 2, 0, area);
        saldoRublesStr = areaNumber.split(decimalSeparator)[0];
        if (areaNumber.split(decimalSeparator).length > 1)
        {
            saldoDecStr = areaNumber.split(decimalSeparator)[1];
        }
        else saldoDecStr = "";
        saldoRublesStr = saldoRublesStr + (saldoDecStr.equals("") ? "" : decimalSeparator);
        saldoDecStr = saldoDecStr + " " + getString(R.string.sqmetre);
        String categoryStr = account.category;
        saldoRublesView.setText(saldoRublesStr);
        areaView.setText(saldoDecStr);
        categoryView.setText(categoryStr);

        // The bonus row is hidden when the account has zero bonus points, whether or not a bonus
        // tuple exists.
        if (account.bonusPoints == 0)
        {
            bonusLayout.setVisibility(View.GONE);
        }
        else bonusLayout.setVisibility(View.VISIBLE);

        DataTuple bonusInfo = account.bonus;
        // With no bonus tuple, the row shows the promotional text for the bonus programme instead
        // of a points count.
        if (bonusInfo == null)
        {
            bonusInfoView.setText(getString(R.string.bonus_program_prormo));
        }
        else
        {
            // The tuple's fourth value is kept in tariffName, and its second value is the points
            // count used below.
            tariffName = (String) bonusInfo.fourth;
            Context context_bonus = getActivity();
            String point = "", available = "";
            // AppUtils.pluralIndex picks the grammatical form. Index 1 and index 2 get their own
            // word pair, and any other index uses point5 together with available2.
            switch (AppUtils.pluralIndex((long) bonusInfo.second)) {
                case 1:
                    point = context_bonus.getString(R.string.point1);
                    available = context_bonus.getString(R.string.available1);
                    break;
                case 2:
                    point = context_bonus.getString(R.string.point2);
                    available = context_bonus.getString(R.string.available2);
                    break;
                default:
                    point = context_bonus.getString(R.string.point5);
                    available = context_bonus.getString(R.string.available2);
                    break;
            }
            bonusInfoView.setText(available + " " + bonusInfo.second + " " + point);
        }

        // A non-null recurrent tuple means an autopayment is set up. Its fields are used as: first
        // and third go to the dialog's fourth and fifth fields, second is the date, fourth is the
        // masked card number and fifth is the amount.
        if (account.recurrent != null)
        {
            recurrentLayout.setVisibility(View.VISIBLE);
            // The payment day comes from preferences and defaults to 9 when none is stored.
            recurrentInfoView.setText(getString(R.string.recurrent_date_pay_info, prefs.getInt("autopay_day",9)));
            // Asterisks in the stored card number become bullets, and only the last four
            // characters are kept after a "•• " prefix. Example: "411111******1111" becomes "••
            // 1111". A string of four characters or fewer is shown whole.
            cardNumberView.setText("•• " + (((String) account.recurrent.fourth).replaceAll("[*]","•").length() > 4 ? ((String) account.recurrent.fourth).replaceAll("[*]","•").substring(((String) account.recurrent.fourth).replaceAll("[*]","•").length() - 4) : ((String) account.recurrent.fourth).replaceAll("[*]","•")));

            String cardType = "unknown";
            // A LinkedHashMap keeps insertion order, so the patterns are tried as visa,
            // mastercard, then mir, and the first full match wins. Each pattern allows "•"
            // wherever a digit may be, so masked numbers can still match.
            LinkedHashMap<String, String> cardPatterns = FormatUtils.linkedMapOf(
                    "visa", "^4[0-9•]{6,}$",
                    "mastercard", "^(5[1-5][0-9•]{4}|2(2[2-9][0-9•]{3}|[3-6][0-9•]{4}|7[01][0-9•]{3}|720[0-9•]{2}))[0-9•]{10}$");
            // Example: "220012******1234" becomes "220012••••••1234". Visa needs a leading 4 and
            // fails. Mastercard's 22 branch needs a third digit of 2 to 9 and fails on 0. Mir's
            // "2200" prefix then matches.
            cardPatterns.put("mir", "^220[0-4][0-9•]{3,}$");
            for(Map.Entry<String,String> entry : cardPatterns.entrySet()) {
                if (Pattern.compile(entry.getValue(), Pattern.CASE_INSENSITIVE).matcher(((String) account.recurrent.fourth).replaceAll("[*]","•")).matches()) {
                    cardType = entry.getKey();
                    break;
                }
            }
            // The wallet icon is the fallback when no pattern matched and cardType stayed
            // "unknown".
            Integer card = R.drawable.ic_wallet;
            switch (cardType) {
                case "visa":
                    card = R.drawable.visa;
                    break;
                case "mastercard":
                    card = R.drawable.mastercard;
                    break;
                case "mir":
                    card = R.drawable.mir;
                    break;
            }
            cardImage.setImageResource(card);

            context = getActivity();
            String amount_str = "";
            // The fifth tuple value is cast straight to Double, so it must hold a Double. The sign
            // is split off before formatting, as with the balance.
            double amount = (Double) account.recurrent.fifth;
            String amount_minus = "";
            if (amount < 0)
            {
                amount *= -1;
                amount_minus = "-";
            }
            NumberFormat nf_ru = FormatUtils.getNumberFormat("ru", "ru");
            DecimalFormatSymbols decimalFormatSymbols_ru = ((DecimalFormat) nf_ru).getDecimalFormatSymbols();
            String decimalSeparator_ru = String.valueOf(decimalFormatSymbols_ru.getDecimalSeparator());
            String currencySymbol_ru = String.valueOf(decimalFormatSymbols_ru.getCurrencySymbol());
            if (FormatUtils.isRubleSymbol(decimalFormatSymbols_ru, currencySymbol_ru, "руб."))
            {
                currencySymbol_ru = context.getString(R.string.ruble);
            }
            // Unlike the balance, this uses 0 as the third formatting argument. The integer and
            // fraction parts are computed but only amount_str, with sign and currency, is put into
            // the dialog.
            String amount_number = FormatUtils.formatAmount(nf_ru, 2, 0, amount);
            amount_str = amount_minus + amount_number + " " + currencySymbol_ru;
            String amount_rubles_str = amount_number.split(decimalSeparator_ru)[0];
            String amount_dec_str = "";
            if (amount_number.split(decimalSeparator_ru).length > 1)
            {
                amount_dec_str = amount_number.split(decimalSeparator_ru)[1];
            }
            else amount_dec_str = "";
            // The date is shown as "dd MMM yyyy", the same style as the fallback in the "updated"
            // label.
            String date_str = AppUtils.formatDate((Date) account.recurrent.second, "dd MMM yyyy");
            recurrentEdit1.setText(date_str);
            recurrentEdit2.setText(((String) account.recurrent.fourth).replaceAll("[*]","•"));
            recurrentEdit3.setText(amount_str);
            recurrentEdit4.setText((String) account.recurrent.first);
            recurrentEdit5.setText((String) account.recurrent.third);
            // The email field in the dialog follows the same hasEmail flag that shows the email
            // line on the main screen.
            if(account.hasEmail)
            {
                emailLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                emailLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            recurrentLayout.setVisibility(View.GONE);
        }
        // список балансов, сгруппированный по поставщикам
        ArrayList<ArrayList<String>> balances = new ArrayList<>();
        // The query keeps only each service's latest-period balance, through the same self-join as
        // the debt total. It keeps rows that are non-zero or whose service kod is 10. Rows are
        // ordered with main providers first (prSort 0), then by provider id and service sort, so
        // each provider's services are consecutive.
        Cursor balanceCursor = db.rawQuery("select s.service_id, s.service_name, b1.end_balance as saldo, pr.provider_id, pr.provider_name, (case when pr.main = 1 then 0 else 1 end) as prSort from balance b1 inner join service s on b1.org_id=s.org_id and b1.provider_id=s.provider_id and b1.service_id=s.service_id and b1.account_no=?"
                + " inner join provider pr on s.org_id = pr.org_id and s.provider_id = pr.provider_id left join balance b2 on b1.org_id=b2.org_id and b1.account_no=b2.account_no and b1.provider_id=b2.provider_id and b1.service_id=b2.service_id and b1.period<b2.period where b2.account_no is null and (b1.end_balance<>0 or s.kod=10) order by prSort, pr.provider_id, s.sort",
                new String[]{accountNo});
        // Counts distinct providers seen. A header entry is inserted whenever provider_id changes,
        // and these rely on the ordering above.
        int saldoYesRecords = 0;
        String prevProvider = "";
        while (balanceCursor.moveToNext())
        {
            String providerId = balanceCursor.getString(balanceCursor.getColumnIndexOrThrow("provider_id"));
            if (!prevProvider.equals(providerId))
            {
                String providerName = balanceCursor.getString(balanceCursor.getColumnIndexOrThrow("provider_name"));
                // Header entries have an empty id in slot 0. That is how the later loops tell them
                // apart from service rows, so a service with an empty id would be taken for a
                // header.
                balances.add(new ArrayList<>(Arrays.asList("", providerName, "0")));
                saldoYesRecords ++;
                prevProvider = providerId;
            }
            String serviceId = balanceCursor.getString(balanceCursor.getColumnIndexOrThrow("service_id"));
            String serviceName = balanceCursor.getString(balanceCursor.getColumnIndexOrThrow("service_name"));
            String serviceSaldo = balanceCursor.getString(balanceCursor.getColumnIndexOrThrow("saldo"));
            balances.add(new ArrayList<>(Arrays.asList(serviceId, serviceName, serviceSaldo)));
        }
        balanceCursor.close();
        // With a single provider, its header adds nothing, so every entry with an empty id is
        // dropped. Example: [header A, s1, s2] becomes [s1, s2], while [header A, s1, header B,
        // s2] is left as is.
        if (saldoYesRecords == 1)
        {
            ArrayList<ArrayList<String>> rows_new = new ArrayList<>();
            int i = 0;
            while (i < balances.size())
            {
                if (balances.get(i).get(0).isEmpty() == false)
                {
                    rows_new.add(balances.get(i));
                }
                i++;
            }
            balances = rows_new;
        }

        LayoutInflater inflater1 = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first so repeated calls replace the rows rather than appending to them.
        serviceTable.removeAllViews();
        if (balances.size() > 0){
            saldoLayout.setVisibility(View.VISIBLE);
        }
        else{
            saldoLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < balances.size(); i++){
            TableRow tr;
            // Header entries use the group layout and show only the provider name.
            if (balances.get(i).get(0).isEmpty())
            {
                tr = (TableRow) inflater1.inflate(R.layout.item_payment_gr, null);
                TextView tv1 = (TextView) tr.findViewById(R.id.textView1);
                tv1.setText(balances.get(i).get(1));
            }
            else
            {
                // splitAmount's parts are combined by index: 1 to 3 make the main amount text, and
                // 4 and 5, joined by a space, make the second text. Part 1 equal to "-" marks a
                // negative amount and switches both colours to the bad pair.
                double saldo1 = Double.parseDouble(balances.get(i).get(2));
                ArrayList<String> saldoInfo1 = dbHelper.splitAmount(saldo1, 2, 2);
                String saldoInfo = saldoInfo1.get(1) + saldoInfo1.get(2) + saldoInfo1.get(3);
                String saldoInfo_1 = saldoInfo1.get(4) + " " + saldoInfo1.get(5);
                tr = (TableRow) inflater1.inflate(R.layout.item_payment_service, null);
                TextView tv1 = (TextView) tr.findViewById(R.id.textView1);
                TextView tv2 = (TextView) tr.findViewById(R.id.textView2);
                TextView tv3 = (TextView) tr.findViewById(R.id.textView3);

                tv1.setText(balances.get(i).get(1));
                tv2.setText(saldoInfo);
                tv3.setText(saldoInfo_1);

                TableRow.LayoutParams tlp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);

                tv2.setLayoutParams(tlp);
                tv3.setLayoutParams(tlp);
                int id1 = ContextCompat.getColor(getActivity(), R.color.good1);
                int id2 = ContextCompat.getColor(getActivity(), R.color.good2);
                if(saldoInfo1.get(1).equals("-"))
                {
                    id1 = ContextCompat.getColor(getActivity(), R.color.bad1);
                    id2 = ContextCompat.getColor(getActivity(), R.color.bad2);
                }
                tv2.setTextColor(id1);
                tv3.setTextColor(id2);
            }
            serviceTable.addView(tr);
        }

        //Список услуг и тарифов
        ArrayList<ArrayList<String>> tariff = new ArrayList<>();
        // Tariffs are read in their stored sort order. Each row holds a name and two numeric
        // strings that are parsed with Double.parseDouble further down.
        Cursor tariffCursor = db.rawQuery("select t.tariff_name, t.tariff1, t.tariff2  from tariff t where t.account_no=? order by t.sort",
                new String[]{accountNo});
        while (tariffCursor.moveToNext())
        {
            String tariffNameValue = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("tariff_name"));
            String tariff1Value = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("tariff1"));
            String tariff2Value = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("tariff2"));
            tariff.add(new ArrayList<>(Arrays.asList(tariffNameValue, tariff1Value, tariff2Value)));
        }
        tariffCursor.close();

        tariffTable.removeAllViews();

        // The header row is added only when there are tariffs. Its norm columns follow the same
        // tariffType == 1 rule as the layoutNorm block in each data row, so the columns line up.
        if (tariff.size() > 0){
            tariffLayout.setVisibility(View.VISIBLE);
            TableRow tr;
            tr = (TableRow) inflater1.inflate(R.layout.item_tariff_h, null);
            TextView tv1 = (TextView) tr.findViewById(R.id.textView1);
            TextView tv2 = (TextView) tr.findViewById(R.id.textView2);
            TextView tv3 = (TextView) tr.findViewById(R.id.textView3);

            tv1.setText(getString(R.string.tariff));
            tv2.setText(getString(R.string.norm));
            tv3.setText(getString(R.string.snorm));

            if (account.tariffType == 1)
            {
                tv2.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.VISIBLE);
            }
            else
            {
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
            }

            tariffTable.addView(tr);
        }
        else{
            tariffLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < tariff.size(); i++){
            TableRow tr = (TableRow) inflater1.inflate(R.layout.item_tariff, null);
            // visibility for LinearLayout ll
            LinearLayout ll = (LinearLayout) tr.findViewById(R.id.layoutNorm);
            if (account.tariffType == 1) {
                ll.setVisibility(View.VISIBLE);
            }
            else ll.setVisibility(View.GONE);
            TextView tv1 = (TextView) tr.findViewById(R.id.textView1);
            TextView tv2 = (TextView) tr.findViewById(R.id.textView2);
            TextView tv3 = (TextView) tr.findViewById(R.id.textView3);
            TextView tv4 = (TextView) tr.findViewById(R.id.textView4);
            TextView tv5 = (TextView) tr.findViewById(R.id.textView5);

            tv1.setText(tariff.get(i).get(0));
            double tariff1 = Double.parseDouble(tariff.get(i).get(1));
            // Both tariff values use splitAmount with 7 as the third argument. Parts 1 to 3 form
            // the main text and part 4 the secondary text, and part 5 is not used here.
            ArrayList<String> tariffInfo1 = dbHelper.splitAmount(tariff1, 2, 7);
            String tariffInfo = tariffInfo1.get(1) + tariffInfo1.get(2) + tariffInfo1.get(3);
            String tariffInfo_1 = tariffInfo1.get(4);
            tv2.setText(tariffInfo);
            tv3.setText(tariffInfo_1);
            double tariff2 = Double.parseDouble(tariff.get(i).get(2));
            ArrayList<String> tariffInfo2 = dbHelper.splitAmount(tariff2, 2, 7);
            String tariffInfo_2 = tariffInfo2.get(1) + tariffInfo2.get(2) + tariffInfo2.get(3);
            String tariffInfo_2_1 = tariffInfo2.get(4);
            tv4.setText(tariffInfo_2);
            tv5.setText(tariffInfo_2_1);

            TableRow.LayoutParams tlp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            tv2.setLayoutParams(tlp);
            tv3.setLayoutParams(tlp);
            tv4.setLayoutParams(tlp);
            tv5.setLayoutParams(tlp);

            tariffTable.addView(tr);

        }

        //банер
        Bitmap bitmap = null;
        ArrayList<ArrayList<String>> banner = new ArrayList<>();
        // At most one banner is taken: the one whose org_id equals the account's tariffType.
        // Empty-string defaults for the nullable columns let the later checks compare with ""
        // instead of handling null.
        String bannerQuery = "select b.org_id, b.banner_id, ifnull(b.title,'') as title, ifnull(b.url,'') as url, ifnull(b.text_color,'') as text_color, ifnull(b.bg_color,'') as bg_color  from banner b where b.org_id="
                + account.tariffType + " limit 1";
        try {
            Cursor bannerCursor = db.rawQuery(bannerQuery, null);
            while (bannerCursor.moveToNext())
            {
                // The banner image is looked up as a file named "<org_id>_<banner_id>.png" in the
                // app's private files.
                String fileName = bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("org_id")) + "_"
                        + bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("banner_id")) + ".png";
                String title = bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("title"));
                String url = bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("url"));
                String textColor = bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("text_color"));
                String bgColor = bannerCursor.getString(bannerCursor.getColumnIndexOrThrow("bg_color"));
                banner.add(new ArrayList<>(Arrays.asList(fileName, title, url, textColor, bgColor)));
            }
            bannerCursor.close();
        } catch (Exception e) {
            // таблица банеров повреждена или устарела - пересоздаём
            e.printStackTrace();
            // Any failure reading the banner table drops and recreates it empty with a unique
            // (org_id, banner_id) index. The banner list then stays empty, and the card is hidden
            // below.
            db.execSQL("DROP TABLE IF EXISTS banner;");
            db.execSQL("create table if not exists `banner` (org_id int not null, banner_id int not null, url varchar(500), title varchar(200), text_color varchar(6), bg_color varchar(6), update_time datetime);");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_banner ON banner(org_id,banner_id);");
        }
        if(banner.size() > 0)
        {
            Context bannerContext = getActivity();
            try {
                // If the file is missing or cannot be decoded, bitmap stays null, and the card is
                // hidden even though title and colours were loaded.
                FileInputStream stream = bannerContext.openFileInput(banner.get(0).get(0));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                Log.d("saveImage", "Exception 3, Something went wrong!");
                e.printStackTrace();
            }

            bannerTitle = banner.get(0).get(1);
            bannerUrl = banner.get(0).get(2);
            bannerTextColor = banner.get(0).get(3);
            bannerBgColor = banner.get(0).get(4);

        }
        // Whether the banner card shows depends only on having a decoded bitmap.
        if(bitmap == null)
        {
            bannerCard.setVisibility(View.GONE);
        }
        else
        {
            bannerImage.setImageBitmap(bitmap);
            // The ARGB filter has alpha 0x50 in the dark theme and 0x00 otherwise, so only the
            // dark theme puts a black tint over the image.
            int noTransparentColor = Color.parseColor("#"+(dbHelper.isDarkTheme(getActivity()) ? "50" : "00")+"000000");
            bannerImage.setColorFilter(noTransparentColor);
            // An empty title hides the caption but keeps the image.
            if(bannerTitle.equals(""))
            {
                bannerTextView.setVisibility(View.GONE);
            }
            else
            {
                try {
                    GradientDrawable gradientDrawable = new GradientDrawable();

                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    // bannerBgColor is used as six hex digits. The third stop prefixes it with
                    // "00" to give a fully transparent ARGB colour, so the caption background
                    // fades from solid on the left to clear on the right. An empty or malformed
                    // colour makes parseColor throw, and the caption then keeps its default
                    // background.
                    int[] colors = {Color.parseColor("#"+bannerBgColor), Color.parseColor("#"+bannerBgColor), Color.parseColor("#00"+bannerBgColor)};
                    gradientDrawable.setColors(colors);
                    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    bannerTextView.setBackground(gradientDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The text colour starts as white and is replaced only if the stored colour
                // parses.
                int textId = ContextCompat.getColor(getActivity(), R.color.white);
                try {
                    textId = Color.parseColor("#" + bannerTextColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bannerTextView.setVisibility(View.VISIBLE);
                bannerTextView.setText(bannerTitle);
                bannerTextView.setTextColor(textId);
            }
            bannerCard.setVisibility(View.VISIBLE);
        }


        PromoData promoAction1 = null;

        // Takes the single promo action with the latest date_begin among those linked to this
        // account through a promocode for the same org. Missing optional texts come back as "".
        Cursor promoCursor = db.rawQuery("Select pr.name, pr.date_begin, pr.date_end, ifnull(pr.descr,'') as descr, ifnull(pr.terms,'') as terms, ifnull(pr.url,'') as url, prc.promocode  FROM account a INNER JOIN promocode prc ON a.account_no = prc.account_no AND a.org_id = prc.org_id AND a.account_no = ?"
                + " INNER JOIN promoaction pr ON prc.org_id = pr.org_id AND pr.promoaction_id = prc.promoaction_id order by pr.date_begin desc limit 1",
                new String[]{accountNo});
        if (promoCursor.moveToNext())
        {

            String name = promoCursor.getString(promoCursor.getColumnIndexOrThrow("name"));
            // Dates are stored as "yyyy-MM-dd". A missing or unparsable date leaves d1 or d2 null.
            DateFormat dt = new SimpleDateFormat("yyyy-MM-dd",new Locale("ru"));
            String dateBegin = promoCursor.getString(promoCursor.getColumnIndexOrThrow("date_begin"));
            Date d1 = null;
            try {
                if (dateBegin != null) {
                    d1 = dt.parse(dateBegin);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dateEnd = promoCursor.getString(promoCursor.getColumnIndexOrThrow("date_end"));
            Date d2 = null;
            try {
                if (dateEnd != null) {
                    d2 = dt.parse(dateEnd);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String descr = promoCursor.getString(promoCursor.getColumnIndexOrThrow("descr"));
            String terms = promoCursor.getString(promoCursor.getColumnIndexOrThrow("terms"));
            String url = promoCursor.getString(promoCursor.getColumnIndexOrThrow("url"));
            String promocode = promoCursor.getString(promoCursor.getColumnIndexOrThrow("promocode"));
            // The promo is built only when both dates parsed. Otherwise promoAction becomes null
            // and the card is hidden.
            if(d1 != null && d2 != null) {
                promoAction1 = new PromoData();
                promoAction1.title = name;
                promoAction1.dateBegin = d1;
                promoAction1.dateEnd = d2;
                promoAction1.description = descr;
                promoAction1.terms = terms;
                promoAction1.url = url;
                promoAction1.promoCode = promocode;
            }
        }
        promoCursor.close();
        // The field is replaced on every call, so a promo removed from the database also
        // disappears from the screen.
        promoAction = promoAction1;
        if (promoAction == null)
        {
            promoCard.setVisibility(View.GONE);
        }
        else
        {
            promoCard.setVisibility(View.VISIBLE);
            promoTitleView.setText(promoAction.description);
        }

        int currentAPIVersion = Build.VERSION.SDK_INT;
        // The minimum supported API level comes from preferences and defaults to 21.
        int minOsVersion = prefs.getInt("min_OS_version",21);

        // Example: a device on API 23 with a stored minimum of 26 shows the warning naming
        // "Android 8.0".
        if(currentAPIVersion < minOsVersion)
        {
            osVersionLayout.setVisibility(View.VISIBLE);
            // A minimum level that is not in the map falls back to the generic "new Android
            // version" string.
            String osVersionName = OS_VERSIONS.getOrDefault(minOsVersion, getActivity().getString(R.string.new_android_version));
            String osVersionText = String.format(getActivity().getString(R.string.os_version_outdated), osVersionName);
            osVersionView.setText(osVersionText);
        }
        else
        {
            osVersionLayout.setVisibility(View.GONE);
        }

        // These run last, after the account data is on screen.
        updateServiceBadge(accountNo);
        updateNotificationDot();

    }

    /**
     * The dot is shown when the helper's notification count, queried with a null account, is above
     * zero.
     */
    public final void updateNotificationDot()
    {
        dbHelper.getNotificationCount(db, accountNo);
        if(dbHelper.getNotificationCount(db, null) > 0)
        {
            notificationDotView.setVisibility(View.VISIBLE);
        }
        else
        {
            notificationDotView.setVisibility(View.GONE);
        }
    }

    /**
     * mAccountNo says which account changed. The badge is updated only when that is the account on
     * screen, but the account dot is always recomputed.
     */
    public final void updateServiceBadge(String mAccountNo) {
        int unpaid = dbHelper.countUnpaid(db, accountNo);
        int unpaidAll = dbHelper.countUnpaid(db, "");
        if (accountNo.equals(mAccountNo)) {
            if (unpaid > 0) {
                // Counts above nine are capped at "9+" to keep the badge short.
                serviceBadgeView.setText(unpaid > 9 ? "9+" : String.valueOf(unpaid));
                serviceBadgeView.setVisibility(View.VISIBLE);
            } else if (prefs.getBoolean("badge_service", false)) {
                serviceBadgeView.setText("Н");
                serviceBadgeView.setVisibility(View.VISIBLE);
            } else {
                serviceBadgeView.setText("");
                serviceBadgeView.setVisibility(View.GONE);
            }
        }
        // The dot shows when the count returned for the "" argument is greater than this account's
        // own count.
        if (unpaidAll > unpaid) {
            accountDotView.setVisibility(View.VISIBLE);
        } else {
            accountDotView.setVisibility(View.GONE);
        }
    }

}
