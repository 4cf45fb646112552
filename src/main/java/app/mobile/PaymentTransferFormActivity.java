/*
 * Builds a transfer form whose layout depends on the transferMode extra (0, 1 or 2), with the
 * source total capped by maxTransfer. onCreate reads the launch extras and fills the header from
 * them and from the local database. It then sets up a source list of services and an initially
 * empty target list, and shows only the sections and attachment lists the current mode needs. Two
 * local broadcast receivers listen for the "transferSum" and "transferToSum" actions until
 * onDestroy, and updateTransferSums redraws both totals and their error lines. Picked files arrive
 * in onActivityResult and deletions in onItemAction; both keep each section's empty-list error
 * line in step with its list.
 */
package app.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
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

public class PaymentTransferFormActivity extends AppCompatActivity implements ItemActionListener {

    /**
     * Helper opened in onCreate; its writable database is used for the account address and the
     * countval due-date lookups.
     */
    public DatabaseHelper dbh;
    public SQLiteDatabase db;
    public String theme;
    public String account;
    /**
     * Upper bound for the source total, read from the "maxTransfer" extra (default 0.00); a
     * transferSum above it shows the transfer_more_then_credit error, and in modes 1 and 2 it is
     * printed as the credit total.
     */
    public double maxTransfer;
    public String phone;
    public String email;
    public String providerName;
    public String providerId;
    public String person;
    /**
     * Mode 0 hides the credit total and the reason picker and asks only for passport files; mode 1
     * adds the target account plus tenant, property and receipt files; mode 2 shows the target
     * entity and also an entity file and a template button. clearDuplicateServices acts only in
     * mode 0.
     */
    public int transferMode;

    public RecyclerView rvServices;
    public RefundAdapter rvServicesAdapter;
    /**
     * Total of the source list, starting as the adapter's getTotalAmount() for the passed
     * services; updateTransferSums compares it with maxTransfer and with transferTo1Sum.
     */
    public double transferSum;
    public TextView transferSumView;
    public TextView serviceErrorView;

    public RecyclerView rvServicesTo;
    /**
     * Backing list for the target adapter, created empty in onCreate; clearDuplicateServices edits
     * totals in it directly and then notifies the adapter.
     */
    public ArrayList<ServiceItem2> rvServicesToList;
    public RefundAdapter rvServicesToAdapter;
    /**
     * Total of the target list; it starts at 0.0, so the mismatch line under the target list is
     * visible on the first updateTransferSums call whenever transferSum is non-zero.
     */
    public double transferTo1Sum;
    public TextView transferTo1SumView;
    public TextView serviceErrorTo1View;

    /**
     * Filled from the TransferTo extra only in modes 1 and 2; in mode 2 addressTo holds the text
     * shown as the entity name.
     */
    public String accountTo = "";
    public String addressTo = "";
    public String reason = "";

    /**
     * Compared with providerId in clearDuplicateServices; while it is still empty, that method
     * returns at once unless providerId is also empty.
     */
    public String parentProviderId = "";
    public String parentProviderName = "";

    public ArrayList selectedPositiveOption = new ArrayList();

    /**
     * Picked files per section; each list is handed to its AttachmentAdapter, and its size decides
     * whether the section's error line shows.
     */
    public final ArrayList passportArrayFiles = new ArrayList();
    public final ArrayList tenantArrayFiles = new ArrayList();
    public final ArrayList propertyArrayFiles = new ArrayList();
    public final ArrayList receiptArrayFiles = new ArrayList();
    public final ArrayList entityArrayFiles = new ArrayList();
    public AttachmentAdapter passportAdapter;
    public AttachmentAdapter tenantAdapter;
    public AttachmentAdapter propertyAdapter;
    public AttachmentAdapter receiptAdapter;
    public AttachmentAdapter entityAdapter;
    /**
     * Scene root for the removal animation in onItemAction.
     */
    public LinearLayout rootLayout;
    /**
     * Every attached file of the five lists, gathered by PaymentTransferFormClickListener before the
     * size check and sent with the transfer request (ServerRequestTask, do_payment_transfer).
     */
    public ArrayList<UploadItem> selectedServices = new ArrayList<>();

    /**
     * Wraps the base context with ViewPump before anything is inflated, so views from
     * setContentView pass through ViewPump's inflation interceptors.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Kept in final fields so the same instances registered in onCreate can be unregistered in
     * onDestroy; the second constructor argument tells the two apart.
     */
    public final TransferExtrasReceiver transferSumBR = new TransferExtrasReceiver(this, 0);
    public final TransferExtrasReceiver transferTo1SumBR = new TransferExtrasReceiver(this, 1);

    /**
     * Every getIntent().getExtras() call assumes the activity was started with extras. transferTo
     * must be non-null in every mode, since its items fill the provider spinner even in mode 0.
     */
    @SuppressLint({"SetTextI18n", "WrongConstant"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_form);

        theme = getIntent().getExtras().getString("theme", getString(R.string.payment_transfer));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(theme);
        setSupportActionBar(toolbar);

        account = getIntent().getExtras().getString("account", "");
        ArrayList services = (ArrayList) getIntent().getExtras().getSerializable("serviceArray");
        TransferTo transferTo = (TransferTo) getIntent().getExtras().getSerializable("transferTo");
        maxTransfer = getIntent().getExtras().getDouble("maxTransfer", 0.00);
        phone = getIntent().getExtras().getString("phone", "");
        email = getIntent().getExtras().getString("email", "");
        providerName = getIntent().getExtras().getString("providerName", "");
        providerId = getIntent().getExtras().getString("providerId", "");
        person = getIntent().getExtras().getString("person", "");
        transferMode = getIntent().getExtras().getInt("transferMode", 0);

        dbh = new DatabaseHelper(this);
        db = dbh.getWritableDatabase();

        // accountInfo.address is read without a null check, so the account must be present in the
        // local database.
        AccountInfo accountInfo = dbh.getAccountInfo(db, account);

        TextView textAccount = (TextView) findViewById(R.id.textViewAccount);
        TextView textAddress = (TextView) findViewById(R.id.textViewAddress);
        TextView textPerson = (TextView) findViewById(R.id.textViewPerson);
        TextView textPhone = (TextView) findViewById(R.id.textViewPhone);
        TextView textEmail = (TextView) findViewById(R.id.textViewEmail);
        TextView textProvider = (TextView) findViewById(R.id.textViewProvider);
        TextView textViewCreditTotal = (TextView) findViewById(R.id.textViewCreditTotal);

        textAccount.setText(account);
        textAddress.setText(accountInfo.address);
        textPerson.setText(person);
        textPhone.setText(phone);
        textEmail.setText(email);
        textProvider.setText(providerName);

        // Formats the credit total by splitting off the sign, formatting the magnitude with the ru
        // number format, then joining sign, amount, a space and the currency symbol. For
        // maxTransfer = -250.5, price becomes 250.5 and strSign "-", giving "-" + formatted 250.5
        // + " " + symbol.
        String strSign = "";
        double price = maxTransfer;
        if (price < 0) {
            price *= -1.0;
            strSign = "-";
        }
        NumberFormat nf = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormat df = (DecimalFormat)nf;
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(dfs.getDecimalSeparator());
        String currencySymbol = String.valueOf(dfs.getCurrencySymbol());
        // When the locale's currency symbol is recognised as the ruble (checked against "руб."),
        // the app's own ruble string replaces it.
        if (FormatUtils.isRubleSymbol(dfs, currencySymbol, "руб.")) {
            currencySymbol = getString(R.string.ruble);
        }
        String priceFormatted = FormatUtils.formatAmount(nf, 2, 2, price);
        String priceConcatenated = StringUtils.concat(strSign, priceFormatted, " ", currencySymbol);
        String priceValue = priceFormatted.split(decimalSeparator)[0];
        if (priceFormatted.split(decimalSeparator).length > 1) {
            String priceFraction = priceFormatted.split(decimalSeparator)[1];
        }
        textViewCreditTotal.setText(priceConcatenated);

        // These four views must be found before the first updateTransferSums call below, which
        // writes to all of them.
        serviceErrorView = (TextView) findViewById(R.id.textViewServiceError);
        transferSumView = (TextView) findViewById(R.id.textViewTransferSum);
        serviceErrorTo1View = (TextView) findViewById(R.id.textViewServiceToError);
        transferTo1SumView = (TextView) findViewById(R.id.textViewTransferToSum);

        TextView transferFromInfo = (TextView) findViewById(R.id.textViewTransferFromInfo);
        LinearLayout creditTotalLayout = (LinearLayout) findViewById(R.id.creditTotalLayout);
        // Mode 0 uses the first info text and hides the credit total; modes 1 and 2 use the second
        // text and show it.
        if (transferMode == 0) {
            transferFromInfo.setText(getString(R.string.payment_transfer_from_info1));
            creditTotalLayout.setVisibility(View.GONE);
        }
        else {
            transferFromInfo.setText(getString(R.string.payment_transfer_from_info2));
            creditTotalLayout.setVisibility(View.VISIBLE);
        }

        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.setOnTouchListener(new HideKeyboardTouchListener(this, 2));

        // The source total is taken from the adapter before updateTransferSums runs, so the first
        // draw already shows it along with any limit or service error.
        rvServices = findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new LinearLayoutManager(this));
        rvServicesAdapter = new RefundAdapter(services, this, 0);
        transferSum = rvServicesAdapter.getTotalAmount();
        updateTransferSums();
        rvServices.setAdapter(rvServicesAdapter);

        // Listens for local "transferSum" broadcasts until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(transferSumBR, new IntentFilter("transferSum"));

        // Both target panels start hidden; only the one for the current mode is shown and filled
        // from transferTo, and mode 0 leaves accountTo and addressTo empty.
        LinearLayout accountLayout = (LinearLayout) findViewById(R.id.layoutAccountTo);
        accountLayout.setVisibility(View.GONE);
        LinearLayout entityLayout = (LinearLayout) findViewById(R.id.layoutEntityTo);
        entityLayout.setVisibility(View.GONE);
        if (transferMode == 1) {
            accountLayout.setVisibility(View.VISIBLE);
            accountTo = transferTo.account;
            TextView textAccountTo = (TextView) findViewById(R.id.textViewAccountTo);
            textAccountTo.setText(accountTo);
            addressTo = transferTo.address;
            TextView textAddressTo = (TextView) findViewById(R.id.textViewAddressTo);
            textAddressTo.setText(addressTo);
        }
        else if (transferMode == 2) {
            entityLayout.setVisibility(View.VISIBLE);
            accountTo = transferTo.account;
            TextView textEntityAccount = (TextView) findViewById(R.id.textViewEntityAccount);
            textEntityAccount.setText(accountTo);
            addressTo = transferTo.address;
            TextView textEntityName = (TextView) findViewById(R.id.textViewEntityName);
            textEntityName.setText(addressTo);
        }

        // The target list starts empty and is built with adapter mode 1, unlike the source list's
        // 0.
        rvServicesTo = findViewById(R.id.rvServicesTo);
        rvServicesTo.setLayoutManager(new LinearLayoutManager(this));
        rvServicesToList = new ArrayList<>();
        rvServicesToAdapter = new RefundAdapter(rvServicesToList, this, 1);
        rvServicesTo.setAdapter(rvServicesToAdapter);

        LocalBroadcastManager.getInstance(this).registerReceiver(transferTo1SumBR, new IntentFilter("transferToSum"));

        // Provider choices are the value of each transferTo item in item order, and the listener
        // is given transferTo, whose items keep that same order.
        Spinner spinner = (Spinner) findViewById(R.id.spinnerProvider);
        ArrayList<String> options = new ArrayList<String>();
        for (int i=0; i < transferTo.items.size(); i++) {
            options.add(((Provider)transferTo.items.get(i)).value);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item1, options);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 3, transferTo));

        // The reason picker exists only in modes 1 and 2; its two options are passed to the
        // listener in the order they are shown.
        LinearLayout reasonLayout = (LinearLayout) findViewById(R.id.layourReason);
        reasonLayout.setVisibility(View.GONE);
        if (transferMode != 0) {
            reasonLayout.setVisibility(View.VISIBLE);
            ArrayList<String> reasons = new ArrayList<String>();
            reasons.add(getString(R.string.overpay));
            reasons.add(getString(R.string.contract_termination_short));
            ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item1, reasons);
            reasonAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            Spinner spinnerReason = (Spinner) findViewById(R.id.spinnerReason);
            spinnerReason.setAdapter(reasonAdapter);
            spinnerReason.setSelection(0);
            spinnerReason.setOnItemSelectedListener(new SpinnerSelectionListener(this, 4, reasons));
        }

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

        // Fills the countval_info template with the due-date text read from the database for this
        // account.
        TextView textViewCountvalInfo = (TextView) findViewById(R.id.textViewCountvalInfo);
        String countvalCheckDueDate = dbh.getCountvalInfo(db, account);
        textViewCountvalInfo.setText(String.format(getString(R.string.countval_info), countvalCheckDueDate));

        // Error views are assigned before any attachment list is set up, because onItemAction and
        // onActivityResult toggle them; receipts have no error view.
        passportErrorView = (TextView)findViewById(R.id.textViewFileErrorPassport);
        tenantErrorView = (TextView)findViewById(R.id.textViewFileErrorTenant);
        propertyErrorView = (TextView)findViewById(R.id.textViewFileErrorProperty);
        entityErrorView = (TextView)findViewById(R.id.textViewFileErrorEntity);

        // Passport files are asked for in every mode; the limit of 2 in the info text matches the
        // limit passed to addPickedFiles for request code 1.
        RecyclerView rvPassport = (RecyclerView) findViewById(R.id.rvPassport);
        rvPassport.setLayoutManager(new LinearLayoutManager(this));
        passportAdapter = new AttachmentAdapter(passportArrayFiles, this, "passport");
        passportAdapter.listener = this;
        rvPassport.setAdapter(passportAdapter);

        Button button = (Button)findViewById(R.id.buttonAddFilePassport);
        button.setOnClickListener(new PaymentTransferFormClickListener(this, 1));

        TextView textViewFileInfo = (TextView)findViewById(R.id.textViewFileInfoPassport);
        textViewFileInfo.setText(String.format(getString(R.string.file_limit_info), Integer.toString(2)));

        // All optional attachment sections start hidden, and their adapters are only created when
        // shown. tenantAdapter, propertyAdapter, receiptAdapter and entityAdapter stay null in
        // mode 0, and entityAdapter also stays null in mode 1.
        LinearLayout tenantLayout = (LinearLayout) findViewById(R.id.layoutTenant);
        tenantLayout.setVisibility(View.GONE);
        LinearLayout propertyLayout = (LinearLayout) findViewById(R.id.layoutProperty);
        propertyLayout.setVisibility(View.GONE);
        LinearLayout receiptLayout = (LinearLayout) findViewById(R.id.layoutReceipt);
        receiptLayout.setVisibility(View.GONE);
        LinearLayout entityLayout2 = (LinearLayout) findViewById(R.id.layoutEntity);
        entityLayout2.setVisibility(View.GONE);
        // Tenant, property and receipt sections show in modes 1 and 2, with limits 1, 5 and 5 in
        // their info texts and the same limits in onActivityResult.
        if (transferMode == 1 || transferMode == 2) {
            tenantLayout.setVisibility(View.VISIBLE);

            RecyclerView rvTenant = (RecyclerView) findViewById(R.id.rvTenant);
            rvTenant.setLayoutManager(new LinearLayoutManager(this));
            tenantAdapter = new AttachmentAdapter(tenantArrayFiles, this, "tenant");
            tenantAdapter.listener = this;
            rvTenant.setAdapter(tenantAdapter);

            Button buttonAddFileTenant = (Button)findViewById(R.id.buttonAddFileTenant);
            buttonAddFileTenant.setOnClickListener(new PaymentTransferFormClickListener(this, 2));

            TextView textViewFileInfoTenant = (TextView)findViewById(R.id.textViewFileInfoTenant);
            textViewFileInfoTenant.setText(String.format(getString(R.string.file_limit_info), Integer.toString(1)));

            propertyLayout.setVisibility(View.VISIBLE);

            RecyclerView rvProperty = (RecyclerView) findViewById(R.id.rvProperty);
            rvProperty.setLayoutManager(new LinearLayoutManager(this));
            propertyAdapter = new AttachmentAdapter(propertyArrayFiles, this, "property");
            propertyAdapter.listener = this;
            rvProperty.setAdapter(propertyAdapter);

            Button buttonPropertyFile = (Button)findViewById(R.id.buttonAddFileProperty);
            buttonPropertyFile.setOnClickListener(new PaymentTransferFormClickListener(this, 3));

            TextView textViewFileInfoProperty = (TextView)findViewById(R.id.textViewFileInfoProperty);
            textViewFileInfoProperty.setText(String.format(getString(R.string.file_limit_info), Integer.toString(5)));

            receiptLayout.setVisibility(View.VISIBLE);

            RecyclerView rvReceipt = (RecyclerView) findViewById(R.id.rvReceipt);
            rvReceipt.setLayoutManager(new LinearLayoutManager(this));
            receiptAdapter = new AttachmentAdapter(receiptArrayFiles, this, "receipt");
            receiptAdapter.listener = this;
            rvReceipt.setAdapter(receiptAdapter);

            Button buttonAddFileReceipt = (Button)findViewById(R.id.buttonAddFileReceipt);
            buttonAddFileReceipt.setOnClickListener(new PaymentTransferFormClickListener(this, 4));

            TextView textViewFileInfoReceipt = (TextView)findViewById(R.id.textViewFileInfoReceipt);
            textViewFileInfoReceipt.setText(String.format(getString(R.string.file_limit_info), Integer.toString(5)));

            // The entity file section and the template button appear only in mode 2.
            if (transferMode == 2) {
                entityLayout2.setVisibility(View.VISIBLE);

                RecyclerView rvEntity = (RecyclerView) findViewById(R.id.rvEntity);
                rvEntity.setLayoutManager(new LinearLayoutManager(this));
                entityAdapter = new AttachmentAdapter(entityArrayFiles, this, "entity");
                entityAdapter.listener = this;
                rvEntity.setAdapter(entityAdapter);

                Button buttonEntityFile = (Button)findViewById(R.id.buttonAddFileEntity);
                buttonEntityFile.setOnClickListener(new PaymentTransferFormClickListener(this, 5));

                TextView textViewFileInfoEntity = (TextView)findViewById(R.id.textViewFileInfoEntity);
                textViewFileInfoEntity.setText(String.format(getString(R.string.file_limit_info), Integer.toString(1)));

                LinearLayout buttonTemplate = (LinearLayout) findViewById(R.id.layoutButtonTemplate);
                buttonTemplate.setOnClickListener(new PaymentTransferFormClickListener(this, 6));
            }
        }

        // Main action button, handled by PaymentTransferFormClickListener with code 0.
        Button button1 = (Button)findViewById(R.id.button);
        button1.setOnClickListener(new PaymentTransferFormClickListener(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes both receivers registered in onCreate; left registered, LocalBroadcastManager
        // would keep referring to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferSumBR);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferTo1SumBR);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back and consumes the event; other items get the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public TextView passportErrorView;
    public TextView tenantErrorView;
    public TextView propertyErrorView;
    public TextView entityErrorView;

    /**
     * Handles delete taps from the attachment adapters; filter is the tag each adapter was built
     * with. The transition runs its steps one after another: fade out, move the remaining views
     * after a 200 ms delay, then fade in, with RecyclerView children left out.
     */
    @Override
    public final void onItemAction(View view, int position, String filter) {
        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        set.addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);

        if (view.getId() == R.id.imageDel) {
            switch (filter) {
                case "passport":
                    // beginDelayedTransition must run before removeItem so that the layout change
                    // caused by the removal is animated.
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    passportAdapter.removeItem(position);
                    // Checks the activity's list after removal; an empty list brings the section's
                    // error line back.
                    if (passportArrayFiles.size() > 0) {
                        passportErrorView.setVisibility(View.GONE);
                    }
                    else {
                        passportErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "tenant":
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    tenantAdapter.removeItem(position);
                    if (tenantArrayFiles.size() > 0) {
                        tenantErrorView.setVisibility(View.GONE);
                    }
                    else {
                        tenantErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "property":
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    propertyAdapter.removeItem(position);
                    if (propertyArrayFiles.size() > 0) {
                        propertyErrorView.setVisibility(View.GONE);
                    }
                    else {
                        propertyErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                // No error line is kept for receipts, so removal here only animates.
                case "receipt":
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    receiptAdapter.removeItem(position);
                    break;
                case "entity":
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    entityAdapter.removeItem(position);
                    if (entityArrayFiles.size() > 0) {
                        entityErrorView.setVisibility(View.GONE);
                    }
                    else {
                        entityErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code feeds one list through AppUtils.addPickedFiles with that section's
        // limit (passport 2, tenant 1, property 5, receipt 5, entity 1, matching the info texts).
        // The error line is then set from the list size whatever the result code, so a cancelled
        // pick on an empty list still shows it.
        switch (requestCode) {
            case 1:
                AppUtils.addPickedFiles(this, resultCode, data, 2, passportArrayFiles, passportAdapter);
                if (passportArrayFiles.size() > 0) {
                    passportErrorView.setVisibility(View.GONE);
                }
                else {
                    passportErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                AppUtils.addPickedFiles(this, resultCode, data, 1, tenantArrayFiles, tenantAdapter);
                if (tenantArrayFiles.size() > 0) {
                    tenantErrorView.setVisibility(View.GONE);
                }
                else {
                    tenantErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                AppUtils.addPickedFiles(this, resultCode, data, 5, propertyArrayFiles, propertyAdapter);
                if (propertyArrayFiles.size() > 0) {
                    propertyErrorView.setVisibility(View.GONE);
                }
                else {
                    propertyErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                AppUtils.addPickedFiles(this, resultCode, data, 5, receiptArrayFiles, receiptAdapter);
                break;
            case 5:
                AppUtils.addPickedFiles(this, resultCode, data, 1, entityArrayFiles, entityAdapter);
                if (entityArrayFiles.size() > 0) {
                    entityErrorView.setVisibility(View.GONE);
                }
                else {
                    entityErrorView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Redraws both totals and their error lines using the same sign-splitting format as the credit
     * total in onCreate. It needs transferSum, transferTo1Sum, both adapters' data and the four
     * views to be set first.
     */
    public final void updateTransferSums() {
        String strSign = "";
        double price = transferSum;
        if (price < 0) {
            price *= -1.0;
            strSign = "-";
        }
        NumberFormat nf = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormat df = (DecimalFormat)nf;
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        String decimalSeparator = String.valueOf(dfs.getDecimalSeparator());
        String currencySymbol = String.valueOf(dfs.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(dfs, currencySymbol, "руб.")) {
            currencySymbol = getString(R.string.ruble);
        }
        String priceFormatted = FormatUtils.formatAmount(nf, 2, 2, price);
        String priceConcatenated = StringUtils.concat(strSign, priceFormatted, " ", currencySymbol);
        String priceValue = priceFormatted.split(decimalSeparator)[0];
        if (priceFormatted.split(decimalSeparator).length > 1) {
            String priceFraction = priceFormatted.split(decimalSeparator)[1];
        }
        transferSumView.setText(priceConcatenated);

        // The error line is hidden first, then at most one message is shown, and an unpaid-service
        // title from the adapter wins over the cap. For transferSum = 1500 and maxTransfer = 1000
        // with no title, the cap message shows; with a title, only the title message shows.
        serviceErrorView.setVisibility(View.GONE);
        String title = rvServicesAdapter.firstUnpaidTitle();
        if (!title.isEmpty()) {
            serviceErrorView.setText(String.format(getString(R.string.transfer_service_limit), title));
            serviceErrorView.setVisibility(View.VISIBLE);
        }
        else if (transferSum > maxTransfer) {
            serviceErrorView.setText(getString(R.string.transfer_more_then_credit));
            serviceErrorView.setVisibility(View.VISIBLE);
        }

        strSign = "";
        price = transferTo1Sum;
        if (price < 0) {
            price *= -1.0;
            strSign = "-";
        }
        nf = FormatUtils.getNumberFormat("ru", "ru");
        df = (DecimalFormat)nf;
        dfs = df.getDecimalFormatSymbols();
        decimalSeparator = String.valueOf(dfs.getDecimalSeparator());
        currencySymbol = String.valueOf(dfs.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(dfs, currencySymbol, "руб.")) {
            currencySymbol = getString(R.string.ruble);
        }
        priceFormatted = FormatUtils.formatAmount(nf, 2, 2, price);
        priceConcatenated = StringUtils.concat(strSign, priceFormatted, " ", currencySymbol);
        priceValue = priceFormatted.split(decimalSeparator)[0];
        if (priceFormatted.split(decimalSeparator).length > 1) {
            String priceFraction = priceFormatted.split(decimalSeparator)[1];
        }
        transferTo1SumView.setText(priceConcatenated);

        // No text is set for the target error here; it shows only when the two totals differ. The
        // comparison is exact, so 100.0 against 99.99 shows it, as would any rounding difference.
        serviceErrorTo1View.setVisibility(View.GONE);
        if (transferSum != transferTo1Sum) {
            serviceErrorTo1View.setVisibility(View.VISIBLE);
        }
    }

    // Services chosen as sources are zeroed and locked in the target list
    public final void clearDuplicateServices() {
        // Acts only in mode 0 and when parentProviderId equals the source provider; otherwise both
        // lists are left untouched.
        if (transferMode != 0 || !providerId.equals(parentProviderId)) {
            return;
        }

        // serviceIdList collects the ids of every positive source item in list order, and any
        // target item with one of those ids and a non-zero total is set to 0.0. For source ids [3,
        // 7] and a target item with id 7 and total 50.0, that total becomes 0.0 and changed turns
        // true.
        ArrayList<ServiceItem2> servicesList = rvServicesAdapter.getPositiveItems();
        ArrayList<Integer> serviceIdList = new ArrayList<>();

        boolean changed = false;
        for(ServiceItem2 servicesItem : servicesList) {
            serviceIdList.add(servicesItem.id);
            for(ServiceItem2 to1Item : rvServicesToList) {
                if (to1Item.id == servicesItem.id && to1Item.total != 0.0) {
                    to1Item.total = 0.0;
                    changed = true;
                }
            }
        }

        // The adapter is notified only when a total was actually zeroed, so calls that find
        // nothing to clear cause no redraw.
        if (changed) {
            rvServicesToAdapter.notifyDataSetChanged();
        }
        // ArrayList.equals compares elements in order, so the same ids in a different order still
        // replace disabledIds and trigger a refresh.
        if (!serviceIdList.equals(rvServicesToAdapter.disabledIds)) {
            rvServicesToAdapter.disabledIds = serviceIdList;
            rvServicesToAdapter.notifyDataSetChanged();
        }
    }
}
