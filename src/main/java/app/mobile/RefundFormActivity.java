/*
 * Shows the refund form for one account, built from intent extras: a header with account and
 * contact details and the total credit, a list of services shown through RefundListAdapter, and a
 * footer holding the running sum, error labels, a reason picker, six attachment lists and a send
 * button. onCreate sets up the list, adapters, listeners and the local broadcast receiver only
 * when the service list is non-empty. updateSum formats remainingRefund into the footer and checks
 * it against per-service limits and totalRefund. Attachments come back through onActivityResult
 * and are removed through onItemAction; both keep the four error labels in step with their list
 * sizes. The receiver registered in onCreate is unregistered in onDestroy.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

import format.FormatUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import util.StringUtils;

public class RefundFormActivity extends AppCompatActivity implements ItemActionListener {

    /**
     * Opened in onCreate and used to read the account info and the countval text.
     */
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    /**
     * Stays null when serviceArray is empty; updateSum reads it, so updateSum only works after the
     * non-empty branch of onCreate.
     */
    public RefundListAdapter refundAdapter;
    public LinearLayout rootLayout;

    public String title;
    public String account;
    public double totalRefund;
    /**
     * Starts as refundAdapter.getTotalRefund(); updateSum shows it and compares it with
     * totalRefund.
     */
    public double remainingRefund;
    public String phone;
    public String email;
    public String provider;
    public String person;
    public TextView serviceErrorView;
    public TextView sumView;
    public String selectedReason = "";

    /**
     * Each attachment list is final and handed to its AttachmentAdapter; after removeItem or
     * addPickedFiles, the size of the matching list decides whether its error label shows.
     */
    public final ArrayList passportFiles = new ArrayList();
    public AttachmentAdapter passportAdapter;
    public TextView passportErrorView;

    public final ArrayList tenantFiles = new ArrayList();
    public AttachmentAdapter tenantAdapter;
    public TextView tenantErrorView;

    public final ArrayList propertyFiles = new ArrayList();
    public AttachmentAdapter propertyAdapter;
    public TextView propertyErrorView;

    public final ArrayList bankFiles = new ArrayList();
    public AttachmentAdapter bankAdapter;
    public TextView bankErrorView;

    /**
     * The receipt and agreement lists have no error label field, so changes to them toggle no
     * label.
     */
    public final ArrayList receiptFiles = new ArrayList();
    public AttachmentAdapter receiptAdapter;

    public final ArrayList agreementFiles = new ArrayList();
    public AttachmentAdapter agreementAdapter;
    public ArrayList pendingFiles = new ArrayList();

    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    public final UpdateReceiver sumReceiver = new UpdateReceiver(4, this);

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_form);

        // getExtras() must be non-null; missing values default to the refund title, empty strings
        // or 0.0.
        title = getIntent().getExtras().getString("theme", getString(R.string.refund));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        account = getIntent().getExtras().getString("account", "");
        // Must be present, since a null serviceArray fails at the size() check below.
        ArrayList serviceArray = (ArrayList)getIntent().getExtras().getSerializable("serviceArray");
        totalRefund = getIntent().getExtras().getDouble("totalRefund", 0.0);
        phone = getIntent().getExtras().getString("phone", "");
        email = getIntent().getExtras().getString("email", "");
        provider = getIntent().getExtras().getString("provider", "");
        person = getIntent().getExtras().getString("person", "");

        // работаем с базой
        this.databaseHelper = new DatabaseHelper(this);
        database = databaseHelper.getWritableDatabase();

        // add account info
        AccountInfo ai = databaseHelper.getAccountInfo(database, account);

        // установка элементов
        LinearLayout noRefund = findViewById(R.id.noRefund);
        // noRefund and lvRefund get opposite visibility depending on whether any services exist.
        ListView lvRefund = (ListView) findViewById(R.id.listView);

        //Инфо аккаунта в шапке списка
        View hv = getLayoutInflater().inflate(R.layout.header_refund, null);
        ((TextView)hv.findViewById(R.id.textViewAccount)).setText(account);
        ((TextView)hv.findViewById(R.id.textViewAddress)).setText(ai.address);
        ((TextView)hv.findViewById(R.id.textViewPerson)).setText(person);
        ((TextView)hv.findViewById(R.id.textViewPhone)).setText(phone);
        ((TextView)hv.findViewById(R.id.textViewEmail)).setText(email);
        ((TextView)hv.findViewById(R.id.textViewProvider)).setText(provider);

        TextView creditTotal = (TextView)hv.findViewById(R.id.textViewCreditTotal);
        // The sign is split off and the absolute value formatted, so -1234.5 shows as a minus
        // sign, the formatted 1234.5, a space and the currency sign.
        double num = totalRefund;
        String sign = "";
        if (num < 0) {
            sign = "-";
            num = num * (-1);
        }
        // The currency sign comes from the ru-locale symbols and is replaced by the ruble string
        // resource when FormatUtils.isRubleSymbol accepts it against the text руб.
        NumberFormat p1 = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols decimal = ((DecimalFormat)p1).getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(decimal.getDecimalSeparator());
        String currencySign = String.valueOf(decimal.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(decimal, currencySign, "руб.")) currencySign = getString(R.string.ruble);
        String n1 = FormatUtils.formatAmount(p1, 2, 2, num);
        String n2 = "0";
        if (n1.split(decimalSeparator).length > 1) {
            n2 = n1.split(decimalSeparator)[1];
        }
        String intPart = n1.split(decimalSeparator)[0];
        String text = StringUtils.concat(sign, n1, " ", currencySign);
        creditTotal.setText(text);

        // Inflated without a parent; the sum, error labels, buttons, spinner and attachment lists
        // below are all looked up inside this footer.
        View fv = getLayoutInflater().inflate(R.layout.footer_refund, null);

        // add sum
        serviceErrorView = fv.findViewById(R.id.textViewServiceError);
        sumView = fv.findViewById(R.id.textViewSum);

        // file errors
        passportErrorView = fv.findViewById(R.id.textViewFileErrorPassport);
        tenantErrorView = fv.findViewById(R.id.textViewFileErrorTenant);
        propertyErrorView = fv.findViewById(R.id.textViewFileErrorProperty);
        bankErrorView = fv.findViewById(R.id.textViewFileErrorBank);
        TextView receiptErrorView = fv.findViewById(R.id.textViewFileErrorReceipt);
        TextView agreementErrorView = fv.findViewById(R.id.textViewFileErrorAgreement);

        // add information countval
        TextView countvalInfo = fv.findViewById(R.id.textViewCountvalInfo);

        Button btnAddFilePassport = (Button) fv.findViewById(R.id.buttonAddFilePassport);
        Button btnAddFileTenant = (Button) fv.findViewById(R.id.buttonAddFileTenant);
        Button btnAddFileProperty = (Button) fv.findViewById(R.id.buttonAddFileProperty);
        Button btnAddFileBank = (Button) fv.findViewById(R.id.buttonAddFileBank);
        Button btnAddFileReceipt = (Button) fv.findViewById(R.id.buttonAddFileReceipt);
        Button btnAddFileAgreement = (Button) fv.findViewById(R.id.buttonAddFileAgreement);

        Button button = (Button) fv.findViewById(R.id.button);

        Spinner spinnerReason = (Spinner) fv.findViewById(R.id.spinnerReason);

        // Only a non-empty service list gets the adapter, listeners, receiver and attachment
        // lists; otherwise only the empty message shows, and every field assigned in this branch
        // stays null.
        if (serviceArray.size() > 0) {
            // есть услуги
            noRefund.setVisibility(View.GONE);
            lvRefund.setVisibility(View.VISIBLE);

            // The adapter's fields are assigned directly; separator is the decimal separator of
            // the same ru-locale format used for the totals.
            refundAdapter = new RefundListAdapter();
            refundAdapter.activity = this;
            refundAdapter.items = serviceArray;
            refundAdapter.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            refundAdapter.separator = ((DecimalFormat)FormatUtils.getNumberFormat("ru", "ru")).getDecimalFormatSymbols().getDecimalSeparator();
            refundAdapter.activeIndex = -1;

            // remainingRefund, sumView, serviceErrorView and refundAdapter must all be set before
            // updateSum runs, since it reads each of them.
            remainingRefund = refundAdapter.getTotalRefund();
            updateSum();

            lvRefund.removeHeaderView(hv);
            lvRefund.removeFooterView(fv);

            // Header and footer are added before setAdapter, which older ListView versions
            // require; passing false makes them non-selectable.
            lvRefund.addHeaderView(hv, null, false);
            lvRefund.addFooterView(fv, null ,false);

            lvRefund.setAdapter(refundAdapter);
            // KeyboardHideListener is handed this activity and the list.
            lvRefund.setOnTouchListener(new KeyboardHideListener(this, lvRefund, 1));

            // register broadcast receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(sumReceiver, new IntentFilter("sumToRefund"));

            // reason spinner
            ArrayList reason = new ArrayList();
            // Position 0 is overpay and position 1 the shortened contract termination label;
            // position 0 is selected at start.
            reason.add(getString(R.string.overpay));
            reason.add(getString(R.string.contract_termination_short)); // сокращаем название
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item1, reason);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            spinnerReason.setAdapter(adapter);
            spinnerReason.setSelection(0);
            // The listener receives the same reason list that backs the adapter.
            spinnerReason.setOnItemSelectedListener(new SpinnerSelectionListener(this, 5, reason));

            // root for file list transitions
            rootLayout = fv.findViewById(R.id.rootLayout);

            // add passport
            RecyclerView recyclerPassport = (RecyclerView) fv.findViewById(R.id.rvPassport);
            recyclerPassport.setLayoutManager(new LinearLayoutManager(this));
            // Each adapter gets its list and a list name; the names match the listName cases in
            // onItemAction, and listener is set to this activity.
            passportAdapter = new AttachmentAdapter(passportFiles, this, "passport");
            passportAdapter.listener = this;
            recyclerPassport.setAdapter(passportAdapter);
            // RefundFormClickListener gets indexes 0 to 5 for the six add buttons and 6 for the
            // send button.
            btnAddFilePassport.setOnClickListener(new RefundFormClickListener(this, 0));
            TextView fileInfoPassport = findViewById(R.id.textViewFileInfoPassport);
            // The limit shown here, 2, is the same number passed to addPickedFiles for passport
            // files in onActivityResult; the other lists show 1, 5, 1, 5 and 1, which also match
            // their calls there.
            String fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(2));
            fileInfoPassport.setText(fileInfo);

            // add tenant
            RecyclerView recyclerTenant = (RecyclerView) fv.findViewById(R.id.rvTenant);
            recyclerTenant.setLayoutManager(new LinearLayoutManager(this));
            tenantAdapter = new AttachmentAdapter(tenantFiles, this, "tenant");
            tenantAdapter.listener = this;
            recyclerTenant.setAdapter(tenantAdapter);
            btnAddFileTenant.setOnClickListener(new RefundFormClickListener(this, 1));
            TextView fileInfoTenant = findViewById(R.id.textViewFileInfoTenant);
            fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(1));
            fileInfoTenant.setText(fileInfo);

            // add property
            RecyclerView recyclerProperty = (RecyclerView) fv.findViewById(R.id.rvProperty);
            recyclerProperty.setLayoutManager(new LinearLayoutManager(this));
            propertyAdapter = new AttachmentAdapter(propertyFiles, this, "property");
            propertyAdapter.listener = this;
            recyclerProperty.setAdapter(propertyAdapter);
            btnAddFileProperty.setOnClickListener(new RefundFormClickListener(this, 2));
            TextView fileInfoProperty = findViewById(R.id.textViewFileInfoProperty);
            fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(5));
            fileInfoProperty.setText(fileInfo);

            // add bank
            RecyclerView recyclerBank = (RecyclerView) fv.findViewById(R.id.rvBank);
            recyclerBank.setLayoutManager(new LinearLayoutManager(this));
            bankAdapter = new AttachmentAdapter(bankFiles, this, "bank");
            bankAdapter.listener = this;
            recyclerBank.setAdapter(bankAdapter);
            btnAddFileBank.setOnClickListener(new RefundFormClickListener(this, 3));
            TextView fileInfoBank = findViewById(R.id.textViewFileInfoBank);
            fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(1));
            fileInfoBank.setText(fileInfo);

            // add receipt
            RecyclerView recyclerReceipt = (RecyclerView) fv.findViewById(R.id.rvReceipt);
            recyclerReceipt.setLayoutManager(new LinearLayoutManager(this));
            receiptAdapter = new AttachmentAdapter(receiptFiles, this, "receipt");
            receiptAdapter.listener = this;
            recyclerReceipt.setAdapter(receiptAdapter);
            btnAddFileReceipt.setOnClickListener(new RefundFormClickListener(this, 4));
            TextView fileInfoReceipt = findViewById(R.id.textViewFileInfoReceipt);
            fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(5));
            fileInfoReceipt.setText(fileInfo);

            // add agreement
            RecyclerView recyclerAgreement = (RecyclerView) fv.findViewById(R.id.rvAgreement);
            recyclerAgreement.setLayoutManager(new LinearLayoutManager(this));
            agreementAdapter = new AttachmentAdapter(agreementFiles, this, "agreement");
            agreementAdapter.listener = this;
            recyclerAgreement.setAdapter(agreementAdapter);
            btnAddFileAgreement.setOnClickListener(new RefundFormClickListener(this, 5));
            TextView fileInfoAgreement = findViewById(R.id.textViewFileInfoAgreement);
            fileInfo = String.format(getString(R.string.file_limit_info), Integer.toString(1));
            fileInfoAgreement.setText(fileInfo);

            // get countval info
            String dirname = databaseHelper.getCountvalInfo(database, account);
            fileInfo = String.format(getString(R.string.countval_info), dirname);
            countvalInfo.setText(fileInfo);

            // add send button
            button.setOnClickListener(new RefundFormClickListener(this, 6));

        } else {
            // нет услуг
            noRefund.setVisibility(View.VISIBLE);
            lvRefund.setVisibility(View.GONE);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles delete clicks from any attachment list. Only views with id imageDel act: the list
     * name picks the adapter, the item at position is removed inside an animated transition, and
     * for the four lists that have an error label, the label shows again once that list is empty.
     */
    @Override
    public final void onItemAction(View view, int position, String listName) {

        // delete item
        int id = view.getId();
        int index = -1;

        // Runs a fade out, then a bounds change delayed 200 ms, then a fade in, one after another;
        // children of any RecyclerView are excluded, so only the surrounding layout under
        // rootLayout is animated.
        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);

        if (id == R.id.imageDel) {
            // Maps the list name to a case key; for example, passport gives 5 and property gives
            // 0. An unknown name leaves index at -1, which matches no case, so nothing is removed.
            switch (listName) {
                case "passport":
                    index = 5;
                    break;
                case "tenant":
                    index = 1;
                    break;
                case "property":
                    index = 0;
                    break;
                case "bank":
                    index = 2;
                    break;
                case "receipt":
                    index = 4;
                    break;
                case "agreement":
                    index = 3;
                    break;
            }
            switch (index) {
                case 5:
                    // beginDelayedTransition must come before removeItem so that the layout change
                    // it causes is captured and animated.
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    passportAdapter.removeItem(position);
                    // Read after removal: removing the only passport file leaves size 0 and shows
                    // the error label.
                    if (passportFiles.size() > 0) {
                        passportErrorView.setVisibility(View.GONE);
                    } else {
                        passportErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    tenantAdapter.removeItem(position);
                    if (tenantFiles.size() > 0) {
                        tenantErrorView.setVisibility(View.GONE);
                    } else {
                        tenantErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    propertyAdapter.removeItem(position);
                    if (propertyFiles.size() > 0) {
                        propertyErrorView.setVisibility(View.GONE);
                    } else {
                        propertyErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    bankAdapter.removeItem(position);
                    if (bankFiles.size() > 0) {
                        bankErrorView.setVisibility(View.GONE);
                    } else {
                        bankErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Receipt and agreement have no error label, so only the removal runs.
                case 4:
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    receiptAdapter.removeItem(position);
                    break;
                case 3:
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    agreementAdapter.removeItem(position);
                    break;
            }
        }
    }

    /**
     * Request codes 1 to 6 select, in order, the passport, tenant, property, bank, receipt and
     * agreement lists. Each call hands addPickedFiles the result code, the returned intent, the
     * list's limit, the list and its adapter. For the first four lists, the error label is then
     * shown or hidden by list size; any other code does nothing.
     */
    @Override
    public final void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            case 1:
                AppUtils.addPickedFiles(this, resCode, data, 2, passportFiles, passportAdapter);
                // Example: once two passport files are in the list, size is 2 and the label is
                // hidden; while the list is empty, the label shows.
                if (passportFiles.size() > 0) {
                    passportErrorView.setVisibility(View.GONE);
                } else {
                    passportErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                AppUtils.addPickedFiles(this, resCode, data, 1, tenantFiles, tenantAdapter);
                if (tenantFiles.size() > 0) {
                    tenantErrorView.setVisibility(View.GONE);
                } else {
                    tenantErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                AppUtils.addPickedFiles(this, resCode, data, 5, propertyFiles, propertyAdapter);
                if (propertyFiles.size() > 0) {
                    propertyErrorView.setVisibility(View.GONE);
                } else {
                    propertyErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                AppUtils.addPickedFiles(this, resCode, data, 1, bankFiles, bankAdapter);
                if (bankFiles.size() > 0) {
                    bankErrorView.setVisibility(View.GONE);
                } else {
                    bankErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                AppUtils.addPickedFiles(this, resCode, data, 5, receiptFiles, receiptAdapter);
                break;
            case 6:
                AppUtils.addPickedFiles(this, resCode, data, 1, agreementFiles, agreementAdapter);
                break;
        }
    }

    /**
     * Unregisters sumReceiver, the same instance passed to registerReceiver in onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sumReceiver);
    }

    /**
     * Shows remainingRefund in the footer sum and sets the service error. The sign is split off
     * and the absolute value formatted with the same ru-locale format and ruble replacement as the
     * header total, so -50 shows as a minus sign followed by the formatted 50 and the currency
     * sign.
     */
    public final void updateSum() {
        double total = remainingRefund;
        String sign = "";
        if (total < 0) {
            sign = "-";
            total = total * (-1);
        }
        NumberFormat p1 = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols decimal = ((DecimalFormat)p1).getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(decimal.getDecimalSeparator());
        String currencySign = String.valueOf(decimal.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(decimal, currencySign, "руб.")) currencySign = getString(R.string.ruble);
        String n1 = FormatUtils.formatAmount(p1, 2, 2, total);
        String n2 = "0";
        if (n1.split(decimalSeparator).length > 1) {
            n2 = n1.split(decimalSeparator)[1];
        }
        String intPart = n1.split(decimalSeparator)[0];
        String text = StringUtils.concat(sign, n1, " ", currencySign);
        sumView.setText(text);

        // check amount or services
        serviceErrorView.setVisibility(View.GONE);
        String overpaidService = refundAdapter.getOverpaidService();
        if (!overpaidService.isEmpty()) {
            String errorText = String.format(getString(R.string.refund_service_limit), overpaidService);
            serviceErrorView.setText(errorText);
            serviceErrorView.setVisibility(View.VISIBLE);
        } else if (remainingRefund > totalRefund) {
            serviceErrorView.setText(getString(R.string.refund_more_then_credit));
            serviceErrorView.setVisibility(View.VISIBLE);
        }
    }
}
