/*
 * Shows the payment screen for one account. onCreate reads the account, an optional agent account,
 * bonus data and payhub settings from the launching intent, loads the payable services from the
 * local SQLite database, and fills a ListView with a header, one row per service and a footer that
 * holds the totals and the pay buttons. The row adapter and the footer share state through public
 * fields. updateTotals turns totalAmount, the adapter's bonus usage and feePercent into the fee
 * and the final total, then updateSubmitState enables or disables the pay buttons. buildServerUrl
 * and buildPaymentKey map payer type, region and pay system to an endpoint and a key string.
 * onDestroy closes the database opened in onCreate and unregisters the sum receiver.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import format.FormatUtils;
import com.bumptech.glide.request.RequestOptions;
import listeners.ToggleListener;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import util.StringUtils;
import androidx.core.content.ContextCompat;

/**
 * Implements ItemListener so the bank grid adapter can report the tapped bank through
 * onItemAction; onIndexChanged does nothing here.
 */
public class PayActivity extends AppCompatActivity implements ItemListener {
    /**
     * Created in onCreate and used there for the account record, the service queries and the fee
     * label split.
     */
    public DatabaseHelper dbHelper;

    /**
     * Set from accountInfo.orgId in onCreate; buildServerUrl uses it to pick the endpoint path for
     * non-agent payments.
     */
    public PaymentOption bankRegion;
    /**
     * AGENT when the intent carries an agentAccount extra, SBYT otherwise. It selects the header
     * layout, the SQL query, the server base URL and the nav extra used when onResume relaunches
     * the main screen.
     */
    public PayerType accountType;
    public View headerView;
    public View footerView;
    public TextView sumView;
    public TextView serviceSumView;
    public TextView feeSumView;
    public TextView bonusAmountView;
    public TextView bonusSumView;
    public LinearLayout serviceSumLayout;
    public LinearLayout feeLayout;
    public LinearLayout bonusDiscountLayout;
    public SwitchMaterial recurrentSwitch;
    public EditText bonusLimitInput;
    public LinearLayout recurrentLayout;
    public TextView recurrentInfoView;
    public ListView serviceListView;
    public AlertDialog contactDialog;
    /**
     * Read by updateSubmitState: while the recurrent switch is checked, the pay buttons stay
     * disabled until this value is at least 1.
     */
    public double recurrentLimit;
    public PayhubSettings payhubSettings;
    public BottomSheetDialog bottomSheetBanks;
    public MixedItemAdapter bankItemAdapter;
    public RelativeLayout sbp_layout;
    public RelativeLayout sber_layout;
    public RelativeLayout cardpay_layout;
    /**
     * After onCreate this holds at most the last ten characters of the stored phone.
     */
    public String phoneNumber;
    public String accountOwner;
    public String bankCode;
    /**
     * Percent added on top of the payable sum. Only the agent branch of onCreate sets it, so for
     * SBYT payers it stays 0 and the fee row stays hidden.
     */
    public double feePercent;
    public String secondaryAccount;
    public PayServiceAdapter adapter;
    public PaymentRequest paymentRequest;
    /**
     * One "serviceId;name;amount" line per service in the payment; the payment tasks fill it and
     * pass it on to PayResultActivity as "payList".
     */
    public ArrayList<String> bonusLimits;
    /**
     * The loading dialog the payment tasks show while they run.
     */
    public DelayedProgressDialog paymentSettings;

    public String pendingAction;
    public String pendingToken;

    /**
     * Sum of all row amounts, first computed in onCreate; provider header rows add 0. updateTotals
     * subtracts the bonus-covered amounts from it before it applies the fee.
     */
    public double totalAmount;
    /**
     * Both values are rounded to two decimals by updateTotals; totalWithFee alone decides in
     * updateSubmitState whether the sum is payable.
     */
    public double feeAmount;
    public double totalWithFee;

    /**
     * Opened writable in onCreate and held for the activity's whole life; onDestroy closes it if
     * it was opened.
     */
    public SQLiteDatabase database;
    public String account;
    public String activeAccount;
    public AgentAccount agentAccount;
    /**
     * Boxed flags filled in onCreate. The payhub settings clear banksAvailable when they don't
     * allow the SBP button, and onCreate always sets sbpAvailable to false.
     */
    public Boolean banksAvailable, sbpAvailable;
    /**
     * When true, onResume starts MainActivity again; it starts out false.
     */
    public Boolean needsRestart = false;

    /**
     * Each value maps to a path in buildServerUrl and to a lowercase code in buildPaymentKey.
     * PAYHUB gets a code but no URL, and UNKNOWN gets neither.
     */
    public enum PaySystem {
        VP, SBP, SBER, SBERPAY, PAYHUB, UNKNOWN
    }

    public enum PayerType {
        SBYT, AGENT
    }

    /**
     * onCreate assigns only CHES, BUR or EL; buildServerUrl treats every value other than BUR and
     * EL the same way as CHES.
     */
    public enum PaymentOption {
        ALL, CHES, BUR, EL
    }

    public static final int INITIAL_FLAG;

    static {
        INITIAL_FLAG = 0;
    }

    public enum PayMode {
        NSPC, CUSTOM
    }


    public final PayMode bankAppMode = PayMode.NSPC;


    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the whole screen in one pass. The launching intent must carry extras, and
     * dbHelper.getAccountInfo must return a record with a non-null phone for the account, because
     * both are dereferenced without checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.payment);
        setSupportActionBar(toolbar);
        // account defaults to an empty string, and accountActive falls back to account when that
        // extra is absent.
        account = getIntent().getExtras().getString("account", "");
        activeAccount = getIntent().getExtras().getString("accountActive", account);
        agentAccount = getIntent().getParcelableExtra("agentAccount");
        // Without bonusInfo the limits list is empty and the balance and rate are 0, which later
        // keeps the bonus switch hidden because the rate must be above 0.
        ArrayList<BonusPayLimit> bonusLimits = new ArrayList<>();
        int mainChange = 0, exchangeRate = 0;
        BonusInfo bonusInfo = getIntent().getParcelableExtra("bonusInfo");
        if (bonusInfo != null) {
            bonusLimits = bonusInfo.limit;
            mainChange = bonusInfo.bonus_saldo;
            exchangeRate = bonusInfo.payment_exchange_rate;
        }
        payhubSettings = getIntent().getParcelableExtra("payhubSettings");
        dbHelper = new DatabaseHelper(this);
        // The writable handle is kept in a field, so it stays open until onDestroy.
        database = dbHelper.getWritableDatabase();
        AccountInfo accountInfo = dbHelper.getAccountInfo(database, account);
        accountOwner = accountInfo.ownerName;
        if (agentAccount == null)
            accountType = PayerType.SBYT;
        else
            accountType = PayerType.AGENT;
        phoneNumber = accountInfo.phone;
        String query = "";
        // Keeps only the last ten characters; for example, a 12-character "+71234567890" becomes
        // "1234567890", and shorter numbers stay whole.
        int maxLength = 10;
        if (phoneNumber.length() > maxLength)
            query = phoneNumber.substring(phoneNumber.length() - maxLength);
        else
            query = phoneNumber;
        phoneNumber = query;
        secondaryAccount = accountInfo.secondaryAccount;
        // orgId 2 selects BUR/"bur", orgId 3 selects EL/"el", and every other value keeps the
        // CHES/"ches" default set here.
        bankRegion = PaymentOption.CHES;
        bankCode = "ches";
        if (accountInfo.orgId == 2) {
            bankRegion = PaymentOption.BUR;
            bankCode = "bur";
        } else if (accountInfo.orgId == 3) {
            bankRegion = PaymentOption.EL;
            bankCode = "el";
        }
        // The footer is inflated once without a parent, and each footer control is found through
        // it. That makes these fields valid even when no services are found, and the set...Enabled
        // helpers rely on it.
        footerView = getLayoutInflater().inflate(R.layout.footer_pay, null);
        sumView = footerView.findViewById(R.id.textViewSum);
        recurrentSwitch = footerView.findViewById(R.id.switchRecurrent);
        SwitchMaterial bonusSwitch = footerView.findViewById(R.id.switchBonus);
        bonusLimitInput = footerView.findViewById(R.id.editTextLimit);
        recurrentLayout = footerView.findViewById(R.id.layoutRecurrent);
        recurrentInfoView = footerView.findViewById(R.id.textViewRecurrentInfo);
        TextView bonusInfoView = footerView.findViewById(R.id.textViewBonusInfo);

        // The bonus explanation starts hidden; the bonus switch listener later receives this view
        // to toggle it.
        bonusInfoView.setVisibility(View.GONE);
        TextView feeView = footerView.findViewById(R.id.textViewFee);
        feeSumView = footerView.findViewById(R.id.textViewFeeSum);
        bonusAmountView = footerView.findViewById(R.id.textViewBonusAmount);
        bonusSumView = footerView.findViewById(R.id.textViewBonusSum);
        serviceSumView = footerView.findViewById(R.id.textViewServiceSum);
        feeLayout = footerView.findViewById(R.id.layoutFee);
        serviceSumLayout = footerView.findViewById(R.id.layoutServiceSum);
        bonusDiscountLayout = footerView.findViewById(R.id.layoutBonusDiscount);
        LinearLayout bonusLayout = footerView.findViewById(R.id.layoutBonus);
        cardpay_layout = footerView.findViewById(R.id.layoutCardPay);
        sbp_layout = footerView.findViewById(R.id.layoutSBPPay);
        sber_layout = footerView.findViewById(R.id.layoutSberPay);
        CardView bannerView = footerView.findViewById(R.id.bannerView);
        ImageView bannerImageView = footerView.findViewById(R.id.bannerImageView);

        ArrayList<AmountItem> serviceList = new ArrayList<>();
        // Reset to 0 so that only the agent branch below can introduce a fee.
        feePercent = 0;

        if (accountType == PayerType.AGENT) {
            headerView = getLayoutInflater().inflate(R.layout.header_pay, null);
            TextView textView1 = headerView.findViewById(R.id.textView1);
            TextView textView2 = headerView.findViewById(R.id.textView2);
            TextView textView3 = headerView.findViewById(R.id.textViewAgent);
            ImageView imageViewIcon = headerView.findViewById(R.id.imageViewIcon);

            // Agent header: the agent name, its account number and address, plus an icon loaded
            // from the server base plus iconPath, with a placeholder shown until it loads.
            textView3.setText(agentAccount.agentName);
            textView1.setText(agentAccount.accountNo);
            textView2.setText(agentAccount.address);


            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this)
                    .load(getString(R.string.server) + agentAccount.iconPath)
                    .fitCenter())
                    .placeholder(R.drawable.ic_home_fill))
                    .into(imageViewIcon);

            // On API levels above LOLLIPOP the icon's background gets a tint list in the agent's
            // colour. Otherwise the current background drawable gets an SRC colour filter, which
            // replaces its pixels with that colour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                imageViewIcon.setBackgroundTintList(ColorStateList.valueOf(agentAccount.color));
            } else {
                imageViewIcon.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(agentAccount.color, PorterDuff.Mode.SRC));
            }

            int idx = 0;
            // Lists the services of the agent's provider with the largest debt per service code.
            // Services marked not_show appear only while they carry a positive debt. Rows are
            // ordered by service id and numbered 1, 2, 3 and so on in idx.
            Cursor cursor = database.rawQuery("select s.id as id, s.name as service_name, max(ifnull(d.amount,0)) as saldo from agent_accountprovider a inner join agent_provider p on a.provider_id = p.id and a.agent_account=? and p.code=? inner join agent_serviceprovider s on p.id = s.provider_id left join agent_debtprovider d on a.agent_account = d.agent_account and s.id = d.service_id and p.id = d.provider_id where s.not_show = 0 or ifnull(d.amount,0)>0 group by s.code order by s.id",
                    new String[]{String.valueOf(agentAccount.accountNo), String.valueOf(agentAccount.providerCode)});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                String serviceName = cursor.getString(cursor.getColumnIndexOrThrow("service_name"));
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("saldo"));
                idx++;
                // Agent rows have no provider header, a bonus limit of 0 and priority 9999, so the
                // bonus section can never become visible for agent payers.
                serviceList.add(new AmountItem(UUID.randomUUID().toString(), "", "", id, serviceName, 0, Double.valueOf(amount), idx, 0, 9999, false));
            }
            cursor.close();

            // The label shows the fee percent as elements 1 to 3 of the list returned by
            // dbHelper.splitAmount, followed by a percent sign.
            ArrayList<String> feeInfo = dbHelper.splitAmount(agentAccount.feePercent, 0, 2);
            feeView.setText(getString(R.string.fee) + " (" + feeInfo.get(1) + feeInfo.get(2) + feeInfo.get(3) + "%):");
            feePercent = agentAccount.feePercent;

        } else {
            // Non-agent payers get the short header with only the account number and address.
            headerView = getLayoutInflater().inflate(R.layout.header_pay_short, null);
            TextView textView1 = headerView.findViewById(R.id.textView1);
            TextView textView2 = headerView.findViewById(R.id.textView2);

            textView1.setText(account);
            textView2.setText(accountInfo.address);

            String lastProvider = "";
            // Uses each service's latest balance period: the b2 self-join keeps the b1 row that
            // has no later period. A negative end balance becomes a positive debt, and anything
            // else becomes 0. A service is listed if it is required, is in debt, or has
            // display_rule 1 and a balance row. Main providers sort first, then by provider id and
            // service sort.
            Cursor cursor = database.rawQuery("select s.kod,  s.service_name,  s.sort,  pr.provider_id,  pr.provider_name,  (case when ifnull(b1.end_balance,0)<0 then b1.end_balance*-1 else 0 end) as saldo, (case when pr.main=1 then 0 else 1 end) as provSort,  s.sort from account a inner join service s on a.account_no=? and a.org_id=s.org_id inner join provider pr on s.org_id = pr.org_id and s.provider_id = pr.provider_id left join balance b1 on a.account_no=b1.account_no and s.org_id=b1.org_id and s.provider_id=b1.provider_id and s.service_id=b1.service_id left join balance b2 on b1.org_id=b2.org_id and b1.account_no=b2.account_no and b1.provider_id=b2.provider_id and b1.service_id=b2.service_id and b1.period<b2.period where b2.account_no is null and (ifnull(s.required,0) = 1 or (case when ifnull(b1.end_balance,0)<0 then b1.end_balance*-1 else 0 end) > 0 or (s.display_rule = 1 and b1.period is not null)) order by provSort, pr.provider_id, s.sort",
                    new String[]{account});
            while (cursor.moveToNext()) {
                String provider = cursor.getString(cursor.getColumnIndexOrThrow("provider_id"));
                String providerName = cursor.getString(cursor.getColumnIndexOrThrow("provider_name"));
                // Rows arrive grouped by provider, so a header item (id -1, empty service name,
                // amount 0, flag true) is inserted each time provider_id changes, which gives one
                // header per provider.
                if (!lastProvider.equals(provider)) {
                    lastProvider = provider;
                    serviceList.add(new AmountItem(UUID.randomUUID().toString(), provider, providerName, -1, "", 0, Double.valueOf(0.0), -1, -1, -1, true));
                }
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("kod"));
                String serviceName = cursor.getString(cursor.getColumnIndexOrThrow("service_name"));
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("saldo"));
                int idx = cursor.getInt(cursor.getColumnIndexOrThrow("sort"));
                int bonusLimit = 0, bonusPriority = 9999;
                // The first limit whose service_code equals the service id wins; services without
                // a limit keep limit 0 and priority 9999.
                if (bonusLimits != null) {
                    for (BonusPayLimit limit : bonusLimits) {
                        if (limit.service_code == id) {
                            bonusLimit = limit.limit_percent;
                            bonusPriority = limit.priority;
                            break;
                        }
                    }
                }
                serviceList.add(new AmountItem(UUID.randomUUID().toString(), provider, providerName, id, serviceName, 0, Double.valueOf(amount), idx, bonusLimit, bonusPriority, false));
            }
            cursor.close();

        }

        // Builds the rate phrase "N <points> = 1 <ruble>" and the list of services that accept
        // bonus payment, then formats both into the info text.
        if (bonusInfo != null) {
            String s = "" + exchangeRate + " ";
            String s1 = getString(R.string.point1);
            String s2 = getString(R.string.point2);
            String s5 = getString(R.string.point5);
            // Picks one of three word forms for the point count by the index AppUtils.pluralIndex
            // returns; any index other than 1 or 2 uses the third form.
            switch (AppUtils.pluralIndex((long) exchangeRate)) {
                case 1:
                    s += s1;
                    break;
                case 2:
                    s += s2;
                    break;
                default:
                    s += s5;
                    break;
            }
            // Non-breaking spaces keep "= 1 ruble" from wrapping across lines.
            s += "\u00A0=\u00A01\u00A0" + getString(R.string.ruble);
            String serviceName = "";
            // Sorts a copy, so the order of serviceList, which the adapter shows, is left
            // unchanged.
            ArrayList<AmountItem> sortedList = new ArrayList<>(serviceList);
            Collections.sort(sortedList, new ItemComparator(0));
            for (AmountItem value : sortedList) {
                if (value.bonusLimitPercent > 0)
                    serviceName = StringUtils.appendWith(StringUtils.builderOf(serviceName), value.serviceName, ", ");
            }
            // Cuts the last two characters, the same length as the ", " separator passed to
            // appendWith above.
            if (serviceName.length() > 2)
                serviceName = serviceName.substring(0, serviceName.length() - 2);
            bonusInfoView.setText(String.format(getString(R.string.bonus_pay_info), s, serviceName));
        }

        boolean isBonusVisible = false;
        int bonusServicesCount = 0;
        for (AmountItem value : serviceList) {
            if (value.bonusLimitPercent > 0)
                bonusServicesCount++;
        }
        // The bonus section needs a positive rate, a balance of at least one rate step and at
        // least one bonus-eligible service; with rate 10, a balance of 25 shows it and a balance
        // of 5 hides it.
        if (exchangeRate > 0 && mainChange >= exchangeRate && bonusServicesCount > 0)
            isBonusVisible = true;

        if (isBonusVisible)
            bonusLayout.setVisibility(View.VISIBLE);
        else
            bonusLayout.setVisibility(View.GONE);

        totalAmount = 0;
        feeAmount = 0;
        totalWithFee = 0;

        // With no services, only the "no service" notice shows and the card and SBP buttons are
        // disabled. No adapter is created and no sum receiver is registered.
        if (serviceList.size() == 0) {
            LinearLayout noService = findViewById(R.id.NoService);
            noService.setVisibility(View.VISIBLE);
            setCardPayEnabled(false);
            setSbpEnabled(false);
        } else {
            // Header rows hold 0, so they don't change the sum.
            for (int i = 0; i < serviceList.size(); i++) {
                totalAmount += serviceList.get(i).amount;
            }

            // The adapter reads its data and settings from public fields, so every field must be
            // set before recalculate runs.
            adapter = new PayServiceAdapter();
            adapter.activity = this;
            adapter.services = serviceList;
            adapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each row's amount is pre-formatted as money, one string per index in services.
            adapter.amounts = new String[serviceList.size()];
            for (int i = 0; i < adapter.services.size(); i++) {
                adapter.amounts[i] = AppUtils.formatMoney(adapter.activity, ((AmountItem) adapter.services.get(i)).amount);
            }
            // -1 means no row is active yet. Bonus use starts off even when it is applicable,
            // until the bonus switch turns it on.
            adapter.activeIndex = -1;
            adapter.bonusBalance = mainChange;
            adapter.bonusStep = exchangeRate;
            adapter.bonusApplicable = isBonusVisible;
            adapter.bonusEnabled = false;
            // Runs after all adapter fields are set and before updateTotals reads
            // adapter.bonusUsage.
            adapter.recalculate();


            serviceListView = findViewById(R.id.listView);
            // Removing first keeps at most one copy of the header and the footer on the list.
            serviceListView.removeHeaderView(headerView);
            serviceListView.removeFooterView(footerView);
            // Header and footer are added as non-selectable rows and before setAdapter, because
            // older platform versions reject addHeaderView after an adapter is set.
            serviceListView.addHeaderView(headerView, null, false);
            serviceListView.addFooterView(footerView, null, false);
            serviceListView.setAdapter(adapter);

            // Fills the footer totals and the button state once the list is built.
            updateTotals();
            // Registered only when services exist; onDestroy unregisters it.
            IntentFilter intentFilter = new IntentFilter("sumServiceTotal");
            LocalBroadcastManager.getInstance(this).registerReceiver(sumBroadcastReceiver, intentFilter);
        }
        cardpay_layout.setOnClickListener(new PayButtonClickListener(this));
        // The recurrent option appears only for SBYT payers with no existing autopay whose payhub
        // settings allow acquiring.
        if (accountInfo.autopayId == null && accountType == PayerType.SBYT && payhubSettings != null && payhubSettings.acq)
            recurrentSwitch.setVisibility(View.VISIBLE);
        else
            recurrentSwitch.setVisibility(View.GONE);

        recurrentLayout.setVisibility(View.GONE);
        SharedPreferences pref = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // The info text shows the autopay day saved in preferences, or 9 if none is saved.
        String info = getString(R.string.recurrent_info, pref.getInt("autopay_day", 9));
        recurrentInfoView.setText(info);

        if (bankAppMode == PayMode.CUSTOM) {
            ArrayList<BankAppItem> bankAppResult = new ArrayList<>();
            for (String scheme : getResources().getStringArray(R.array.bankAppSchema)) {
                if (scheme == null) {
                    scheme = "https";
                }
                ArrayList<BankAppItem> localResult = new ArrayList<>();
                PackageManager packageManager = getPackageManager();
                Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://qr.nspk.ru/AD100077FJ0KC62P9B1BHMNGTMH7O24L?type=02&bank=100000000010&sum=58334&cur=RUB&crc=5D31"));
                List<ResolveInfo> list;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_ALL);
                } else {
                    list = packageManager.queryIntentActivities(testIntent, 0);
                }

                for (ResolveInfo resInfo : list) {
                    String packageName = resInfo.activityInfo.packageName;
                    String label = String.valueOf(resInfo.loadLabel(packageManager));
                    Drawable icon = resInfo.loadIcon(packageManager);
                    BankAppItem app = new BankAppItem();
                    app.packageName = packageName;
                    app.scheme = scheme;
                    app.label = label;
                    app.icon = icon;
                    localResult.add(app);
                }
                bankAppResult.addAll(localResult);
            }
            if (!bankAppResult.isEmpty()) {
                banksAvailable = true;
                sbp_layout.setVisibility(View.VISIBLE);
                View banksSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_banks, null);
                RecyclerView recyclerViewBanks = banksSheetView.findViewById(R.id.rvBanks);
                int spanCount = 4;
                if (bankAppResult.size() < spanCount)
                    spanCount = bankAppResult.size();
                recyclerViewBanks.setLayoutManager(new GridLayoutManager(this, spanCount));
                bankItemAdapter = new MixedItemAdapter(bankAppResult, PayActivity.this, "banks", ListType.BANK_APP);
                bankItemAdapter.listener = PayActivity.this;
                recyclerViewBanks.setAdapter(bankItemAdapter);
                bottomSheetBanks = new BottomSheetDialog(PayActivity.this);
                bottomSheetBanks.setContentView(banksSheetView);
                sbp_layout.setOnClickListener(new ActionClickListener3(this, 0, bankAppResult));
            } else {
                banksAvailable = false;
                sbp_layout.setVisibility(View.GONE);
            }
        } else {
            // In the NSPC mode the SBP button is shown without checking for bank apps; the payhub
            // settings below may still hide it.
            banksAvailable = true;
            sbp_layout.setVisibility(View.VISIBLE);
            sbp_layout.setOnClickListener(new PayMethodClickListener(this, 0));
        }

        // This screen never shows the separate Sber button, although a click listener is attached
        // to it at the end of onCreate.
        sbpAvailable = false;
        sber_layout.setVisibility(View.GONE);

        // Payhub settings narrow the choices: card payment shows only when acq is set, and the SBP
        // button stays only when sbp is set and banks were available. In every other case
        // banksAvailable is cleared.
        if (payhubSettings != null) {
            if (payhubSettings.acq)
                cardpay_layout.setVisibility(View.VISIBLE);
            else
                cardpay_layout.setVisibility(View.GONE);
            if (payhubSettings.sbp && banksAvailable)
                sbp_layout.setVisibility(View.VISIBLE);
            else {
                banksAvailable = false;
                sbp_layout.setVisibility(View.GONE);
            }
            if (payhubSettings.banner != null && !TextUtils.isEmpty(payhubSettings.banner.img)) {
                bannerView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this)
                        .load(payhubSettings.banner.img)
                        .apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                        .into(bannerImageView);
                // The banner is clickable only when it also has a non-empty url.
                if (!TextUtils.isEmpty(payhubSettings.banner.url))
                    bannerView.setOnClickListener(new PayLinkClickListener(this));
            }
        }

        recurrentSwitch.setOnCheckedChangeListener(new ToggleListener(this, 1));
        bonusSwitch.setOnCheckedChangeListener(new PayCheckedListener(this, bonusInfoView));
        // recurrentLimit starts at 0, so checking the recurrent switch disables payment until a
        // limit of at least 1 is recorded.
        recurrentLimit = 0;
        bonusLimitInput.addTextChangedListener(new GenericTextWatcher(this));
        sber_layout.setOnClickListener(new PayMethodClickListener(this, 1));

    }

    /**
     * Created with the activity and registered in onCreate for the "sumServiceTotal" action only
     * when services exist.
     */
    public final UpdateReceiver sumBroadcastReceiver = new UpdateReceiver(3, this);

    /**
     * Builds the warning dialog on first use and reuses it afterwards; the isShowing check stops a
     * second show while it is open.
     */
    public void showContactDialog() {
        if (contactDialog == null) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            // Both buttons have null listeners, so by default a tap only dismisses the dialog.
            // Because it is not cancelable, the back key and outside taps don't close it.
            adb.setPositiveButton(getString(R.string.yes), null);
            adb.setNegativeButton(getString(R.string.no), null);
            adb.setCancelable(false);

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_icon_text, null);
            ImageView imageViewIcon1 = dialogView.findViewById(R.id.imageViewIcon1);
            TextView textView1 = dialogView.findViewById(R.id.textView1);
            TextView textView2 = dialogView.findViewById(R.id.textView2);

            imageViewIcon1.setImageResource(R.drawable.ic_account_edit24);
            textView1.setText(getString(R.string.attention));
            textView2.setText(getString(R.string.payment_contact));

            adb.setView(dialogView);

            contactDialog = adb.create();
            contactDialog.setOnShowListener(new DialogShowListener(3, this));

        }
        if (!contactDialog.isShowing()) {
            contactDialog.show();
        }

    }

    /**
     * Returns the package of a browser that offers a Custom Tabs service: the one whose name
     * matches the hard-coded package if present, else the last such browser found, else an empty
     * string.
     */
    public static String findCustomTabsBrowser(Context context) {
        PackageManager pm = context.getPackageManager();
        String browserPackage = "";
        // Query every app that can open http links.
        Intent activityIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE);

        // An http URI with an empty body matches all apps that handle web links, whatever the
        // host.
        activityIntent.setData(Uri.fromParts("http", "", null));
        // MATCH_ALL includes non-default handlers, so every browser is returned, not only the
        // user's default.
        List<ResolveInfo> matches = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL);
        List<ResolveInfo> customTabs = new ArrayList<>();

        // Keep only apps that provide a Custom Tabs service.
        for (ResolveInfo browser : matches) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(browser.activityInfo.packageName);
            // A browser qualifies only if it resolves a service for the Custom Tabs action inside
            // its own package.
            if (pm.resolveService(serviceIntent, 0) != null) {
                customTabs.add(browser);
            }
        }
        // browserPackage holds the current candidate on each pass, so when no match is found it
        // ends as the last candidate.
        for (int i = 0; i < customTabs.size(); i++) {
            browserPackage = customTabs.get(i).activityInfo.packageName;
            if (browserPackage.equals("com.android.chrome")) {
                return browserPackage;
            }
        }
        return browserPackage;
    }

    /**
     * Joins seven parts with underscores; for example account "123", agentCode "x", no agent
     * account, action "pay" and VP give "123_x_0_0_0_pay_vp". UNKNOWN leaves the last part empty,
     * as in "..._pay_".
     */
    public static String buildPaymentKey(String account, String agentCode, AgentAccount agentAccount, String action, PaySystem paySystem) {
        String agentAccountNo = "";
        String agentProviderCode = "";
        String agentActive = "0";
        if (agentAccount != null) {
            agentAccountNo = agentAccount.accountNo;
            agentProviderCode = agentAccount.providerCode;
            agentActive = "1";
        } else {
            // Without an agent account, both agent fields and the active flag become "0".
            agentAccountNo = "0";
            agentProviderCode = "0";
        }
        String paySystemCode = "";
        if (paySystem == PaySystem.VP)
            paySystemCode = "vp";
        else if (paySystem == PaySystem.SBP)
            paySystemCode = "sbp";
        else if (paySystem == PaySystem.SBER)
            paySystemCode = "sber";
        else if (paySystem == PaySystem.SBERPAY)
            paySystemCode = "sberpay";
        else if (paySystem == PaySystem.PAYHUB)
            paySystemCode = "payhub";
        return account + "_" + agentCode + "_" + agentActive + "_" + agentAccountNo + "_" + agentProviderCode + "_" + action + "_" + paySystemCode;
    }

    /**
     * Picks an endpoint: agent payments use the R.string.server base and ignore the region, while
     * other payers use R.string.server_payment with a path per region and pay system.
     */
    public String buildServerUrl(PayerType agentCode, PaymentOption bankId, PaySystem paySystem) {
        String serverUrl = "";
        // For agents, SBP, SBER, SBERPAY and VP each have one path; PAYHUB and UNKNOWN leave the
        // URL empty.
        if (agentCode == PayerType.AGENT) {
            String server = getString(R.string.server);
            if (paySystem == PaySystem.SBP)
                serverUrl = StringUtils.concat(server, "agent/sbp/create");

            else if (paySystem == PaySystem.SBER)
                serverUrl = StringUtils.concat(server, "sber/acquire/create");

            else if (paySystem == PaySystem.SBERPAY)
                serverUrl = StringUtils.concat(server, "sberpay/create");

            else if (paySystem == PaySystem.VP)
                serverUrl = StringUtils.concat(server, "acquire/create");
        } else {
            // Within each pay system, BUR and EL have their own paths and every other region falls
            // to the last else.
            String server = getString(R.string.server_payment);
            if (paySystem == PaySystem.VP) {
                if (bankId == PaymentOption.BUR)
                    serverUrl = StringUtils.concat(server, "vseplatbur/acquire/create");

                else if (bankId == PaymentOption.EL)
                    serverUrl = StringUtils.concat(server, "vseplat_el/acquire/create");

                else
                    serverUrl = StringUtils.concat(server, "vseplat/acquire/create");

            } else if (paySystem == PaySystem.SBP) {
                if (bankId == PaymentOption.BUR)
                    serverUrl = StringUtils.concat(server, "vseplatbur/sbp/create");

                else if (bankId == PaymentOption.EL)
                    serverUrl = StringUtils.concat(server, "vseplat_el/sbp/create");

                else
                    serverUrl = StringUtils.concat(server, "psbank/sbp/create");

            } else if (paySystem == PaySystem.SBER) {
                if (bankId == PaymentOption.BUR)
                    serverUrl = StringUtils.concat(server, "sber/acquire/create");

                else if (bankId == PaymentOption.EL)
                    serverUrl = StringUtils.concat(server, "sber_el/acquire/create");

                else
                    serverUrl = StringUtils.concat(server, "sberches/acquire/create");

            } else if (paySystem == PaySystem.SBERPAY) {
                if (bankId == PaymentOption.BUR)
                    serverUrl = StringUtils.concat(server, "sber/sberpay/create");

                else if (bankId == PaymentOption.EL)
                    serverUrl = StringUtils.concat(server, "sber_el/sberpay/create");

                else
                    serverUrl = StringUtils.concat(server, "sberches/sberpay/create");

            }
        }
        // Returns an empty string for PAYHUB and UNKNOWN whatever the payer type.
        return serverUrl;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow acts as the back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relaunches MainActivity for the same account. The nav extra from the original intent is
        // passed on, or "agentpay" or "myaccount" by payer type when it is absent.
        if (needsRestart) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("account", account);
            if (accountType == PayerType.AGENT)
                intent.putExtra("nav", getIntent().getExtras().getString("nav", "agentpay"));
            else
                intent.putExtra("nav", getIntent().getExtras().getString("nav", "myaccount"));
            startActivity(intent);
        }
    }

    /**
     * Enables or disables the card button and its label. Disabled card logos get a grey tint that
     * depends on the theme, and enabling clears the tint so the logos show their own colours.
     */
    public void setCardPayEnabled(Boolean enabled) {
        cardpay_layout.setEnabled(enabled);
        TextView textViewCardPay = footerView.findViewById(R.id.textViewCardPay);
        textViewCardPay.setEnabled(enabled);
        ImageView imageVisa = footerView.findViewById(R.id.imageVisa);
        ImageView imageMaster = footerView.findViewById(R.id.imageMaster);
        ImageView imageMir = footerView.findViewById(R.id.imageMir);
        if (enabled) {
            imageVisa.setImageTintList(null);
            imageMaster.setImageTintList(null);
            imageMir.setImageTintList(null);
        } else {
            int color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text);
            if (DatabaseHelper.isDarkTheme(this))
                color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text_dark);
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            imageVisa.setImageTintList(colorStateList);
            imageMaster.setImageTintList(colorStateList);
            imageMir.setImageTintList(colorStateList);
        }
    }

    /**
     * Unlike the other two helpers, this one always sets a tint: white when enabled and
     * theme-dependent grey when disabled.
     */
    public void setSberPayEnabled(Boolean enabled) {
        sber_layout.setEnabled(enabled);
        TextView textViewSberPay = footerView.findViewById(R.id.textViewSberPay);
        textViewSberPay.setEnabled(enabled);
        ImageView imageSberPay = footerView.findViewById(R.id.imageSberPay);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.white);
        if (!enabled) {
            color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text);
            if (DatabaseHelper.isDarkTheme(this))
                color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text_dark);
        }
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        imageSberPay.setImageTintList(colorStateList);
    }

    /**
     * Same pattern as setCardPayEnabled for the single SBP logo.
     */
    public void setSbpEnabled(Boolean enabled) {
        sbp_layout.setEnabled(enabled);
        TextView textViewSbpPay = footerView.findViewById(R.id.textViewSBPPay);
        textViewSbpPay.setEnabled(enabled);
        ImageView imageSbpPay = footerView.findViewById(R.id.imageSBPPay);
        if (enabled) {
            imageSbpPay.setImageTintList(null);
        } else {
            int color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text);
            if (DatabaseHelper.isDarkTheme(this))
                color = ContextCompat.getColor(getApplicationContext(), R.color.disabled_button_text_dark);
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            imageSbpPay.setImageTintList(colorStateList);
        }
    }

    // Расчет итогов при редактировании
    public void updateTotals() {
        // Recomputes fee and totals from totalAmount, the adapter's bonus usage and feePercent,
        // writes them into the footer, and then refreshes the buttons. It needs the adapter, so it
        // runs only when services exist.
        String defaultCurrency = "-";
        PayServiceAdapter adapter = this.adapter;

        // While bonus payment is on, the bonus part of each row is rebound. A row whose child view
        // or tag can't be read throws inside the try and is skipped through the null check.
        if (adapter.bonusEnabled && adapter.bonusApplicable) {
            for (int i = 0; i < serviceListView.getCount(); i++) {
                RequestHolder holder = null;
                try {
                    holder = (RequestHolder) serviceListView.getChildAt(i).getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (holder != null) {
                    // holder.code is used as the index into adapter.services for that row.
                    AmountItem itemHolder = (AmountItem) this.adapter.services.get(holder.code);
                    this.adapter.bindBonusRow(holder.request, itemHolder);
                }
            }
        }
        // bonusUsage holds the amounts covered by bonus points; their sum is subtracted from the
        // total before the fee is applied.
        ArrayList<AmountItem> serviceList = adapter.bonusUsage;
        int totalBonus = 0;
        double totalSum = 0;
        for (AmountItem value : serviceList) {
            totalBonus += value.bonusPoints;
            totalSum += value.amount;
        }
        double payable = totalAmount - totalSum;
        // round to two decimal places
        double factor = Math.pow(10.0, 2);
        // Example: feePercent 1.5 and payable 1234.56 give 18.5184, which rounds to 18.52, and
        // totalWithFee becomes 1253.08.
        feeAmount = Math.round(feePercent * payable / 100.0 * factor) / factor;
        totalWithFee = Math.round((payable + feeAmount) * factor) / factor;

        String sign = "";
        // Negative amounts are shown as "-" plus their absolute value; the same sign handling
        // repeats for each of the four amounts below.
        double displayAmount = totalAmount;
        if (displayAmount < 0) {
            sign = defaultCurrency;
            displayAmount = -1 * displayAmount;
        }
        DecimalFormat df = (DecimalFormat) FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols ds = df.getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(ds.getDecimalSeparator());
        String currencySymbol = String.valueOf(ds.getCurrencySymbol());
        // When FormatUtils reports the locale's ruble symbol, it is replaced by the app's ruble
        // string.
        if (FormatUtils.isRubleSymbol(ds, currencySymbol, "руб."))
            currencySymbol = getString(R.string.ruble);
        String displaySum = FormatUtils.formatAmount(df, 2, 2, displayAmount);
        String displaySumText = StringUtils.concat(sign, displaySum, " ", currencySymbol);
        String wholePart = displaySum.split(decimalSeparator)[0];
        String decimalPart = "00";
        if (displaySum.split(decimalSeparator).length > 1) {
            decimalPart = displaySum.split(decimalSeparator)[1];
        }

        sign = "";
        // The bonus discount is negated, so a covered sum of 150 is shown as "-" followed by 150
        // with two decimals.
        displayAmount = -totalSum;
        if (displayAmount < 0) {
            sign = defaultCurrency;
            displayAmount = -1 * displayAmount;
        }
        df = (DecimalFormat) FormatUtils.getNumberFormat("ru", "ru");
        ds = df.getDecimalFormatSymbols();
        decimalSeparator = String.valueOf(ds.getDecimalSeparator());
        currencySymbol = String.valueOf(ds.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(ds, currencySymbol, "руб."))
            currencySymbol = getString(R.string.ruble);
        String displayBonus = FormatUtils.formatAmount(df, 2, 2, displayAmount);
        String displayBonusText = StringUtils.concat(sign, displayBonus, " ", currencySymbol);
        wholePart = displayBonus.split(decimalSeparator)[0];
        decimalPart = "00";
        if (displayBonus.split(decimalSeparator).length > 1) {
            decimalPart = displayBonus.split(decimalSeparator)[1];
        }

        sign = "";
        displayAmount = feeAmount;
        if (displayAmount < 0) {
            sign = defaultCurrency;
            displayAmount = -1 * displayAmount;
        }
        df = (DecimalFormat) FormatUtils.getNumberFormat("ru", "ru");
        ds = df.getDecimalFormatSymbols();
        decimalSeparator = String.valueOf(ds.getDecimalSeparator());
        currencySymbol = String.valueOf(ds.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(ds, currencySymbol, "руб."))
            currencySymbol = getString(R.string.ruble);
        String displayFee = FormatUtils.formatAmount(df, 2, 2, displayAmount);
        String displayFeeText = StringUtils.concat(sign, displayFee, " ", currencySymbol);
        wholePart = displayFee.split(decimalSeparator)[0];
        decimalPart = "00";
        if (displayFee.split(decimalSeparator).length > 1) {
            decimalPart = displayFee.split(decimalSeparator)[1];
        }

        sign = "";
        displayAmount = totalWithFee;
        if (displayAmount < 0) {
            sign = defaultCurrency;
            displayAmount = -1 * displayAmount;
        }
        df = (DecimalFormat) FormatUtils.getNumberFormat("ru", "ru");
        ds = df.getDecimalFormatSymbols();
        decimalSeparator = String.valueOf(ds.getDecimalSeparator());
        currencySymbol = String.valueOf(ds.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(ds, currencySymbol, "руб."))
            currencySymbol = getString(R.string.ruble);
        String displayTotal = FormatUtils.formatAmount(df, 2, 2, displayAmount);
        String displayTotalText = StringUtils.concat(sign, displayTotal, " ", currencySymbol);
        wholePart = displayTotal.split(decimalSeparator)[0];
        decimalPart = "00";
        if (displayTotal.split(decimalSeparator).length > 1) {
            decimalPart = displayTotal.split(decimalSeparator)[1];
        }

        // Writes the service subtotal, the points used, the bonus discount, the fee and the final
        // total into the footer.
        serviceSumView.setText(displaySumText);
        bonusAmountView.setText(String.format(getString(R.string.bonus_usage), Integer.toString(totalBonus)));
        bonusSumView.setText(displayBonusText);
        feeSumView.setText(displayFeeText);
        sumView.setText(displayTotalText);
        // The subtotal row appears only when something changes it, that is, a fee or a bonus
        // discount.
        if (feePercent > 0 || totalBonus > 0)
            serviceSumLayout.setVisibility(View.VISIBLE);
        else
            serviceSumLayout.setVisibility(View.GONE);
        if (totalBonus > 0)
            bonusDiscountLayout.setVisibility(View.VISIBLE);
        else
            bonusDiscountLayout.setVisibility(View.GONE);

        if (feePercent > 0)
            feeLayout.setVisibility(View.VISIBLE);
        else
            feeLayout.setVisibility(View.GONE);

        // Button state depends on the new totalWithFee, so it is refreshed last.
        updateSubmitState();
    }

    /**
     * Pay buttons are enabled only when the total with fee is at least 1 and, if the recurrent
     * switch is on, the recurrent limit is at least 1. A total of 0.50 disables all three.
     */
    public void updateSubmitState() {
        if (totalWithFee >= 1 && (recurrentLimit >= 1 || !recurrentSwitch.isChecked())) {
            setCardPayEnabled(true);
            setSbpEnabled(true);
            setSberPayEnabled(true);
        } else {
            setCardPayEnabled(false);
            setSbpEnabled(false);
            setSberPayEnabled(false);
        }
        TextView textViewError = footerView.findViewById(R.id.textViewError);
        // The limit error text depends only on recurrentLimit, not on whether the recurrent switch
        // is checked.
        if (recurrentLimit >= 1)
            textViewError.setText("");
        else
            textViewError.setText(getString(R.string.recurrent_limit_error));
        TextView textViewLimit = footerView.findViewById(R.id.textViewLimit);
        // The limit label turns red while the total is below 1.
        if (totalWithFee >= 1)
            textViewLimit.setTextColor(getResources().getColor(R.drawable.text_color_secondary));
        else
            textViewLimit.setTextColor(getResources().getColor(R.color.bad2));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering also runs when onCreate never registered the receiver because the list was
        // empty.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sumBroadcastReceiver);
        if (database != null)
            database.close();
    }

    /**
     * Handles a bank tapped in the bottom sheet. The sheet is closed and the keyboard hidden
     * first, then a payment task starts with the bank app's package and scheme.
     */
    @Override
    public void onItemAction(View v, int bankIndex, String method) {
        BankAppItem item = (BankAppItem) bankItemAdapter.items.get(bankIndex);
        bottomSheetBanks.cancel();
        AppUtils.hideKeyboard(this);
        // With payhub settings, payment goes through PaymentTask3 with the payhub token and "sbp";
        // otherwise SbpPaymentTask is used.
        if (payhubSettings != null) {
            new PaymentTask3(this).execute(payhubSettings.token, "sbp", item.packageName, item.scheme);
            return;
        }
        new SbpPaymentTask(this).execute(item.packageName, item.scheme);
    }

    @Override
    public void onIndexChanged(int newIndex) {

    }
}
