/*
 * Shows the restructuring form for one account and collects a month count, attachments and an
 * office. onCreate reads the account, contact details, provider, person and a serializable service
 * list from the extras, and fills a ListView header with them. With a non-empty service list it
 * sets up the services adapter and total, a month seek bar, an attachment list capped at maxFiles,
 * and an office spinner from dbHelper.getPoints. It also sets up a local receiver for
 * "sumToPayRestr" and the add-file and submit buttons. With an empty list only the
 * no-restructuring layout is shown. Listeners receive the activity and share its public fields
 * such as totalSum, monthCount, fileName and fileList, and updateSumText redraws the total.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import format.FormatUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

public class RestructuringFormActivity extends AppCompatActivity implements ItemListener {
    public double totalSum;
    public TextView sumTextView;
    public TextView serviceError;
    public TextView fileError;
    public String fileName;

    public String phone;
    public String email;
    public String provider;
    public String account;
    public String theme;
    public String person;
    public LinearLayout rootLayout;

    public final static int requestCode = 0;
    public final int maxFiles = 5;

    public AttachmentAdapter fileAdapter;
    public OptionsAdapter sumCalculator;

    public final ArrayList fileList = new ArrayList();

    public int monthCount;

    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;

    /**
     * UpdateReceiver in mode 6 is given this activity. It is registered for "sumToPayRestr"
     * broadcasts in onCreate and unregistered in onDestroy.
     */
    public final UpdateReceiver syncReceiver = new UpdateReceiver(6, this);

    /**
     * Only a tap on imageDel with note "file" does anything: the attachment is removed under the
     * transition, and fileError is shown when fileList is empty afterwards.
     */
    @Override
    public final void onItemAction(View view, int index, String note) {
        // The steps run one after another: fade out, then a bounds change starting 200 ms into its
        // turn, then fade in. Children of any RecyclerView are left out of the animation.
        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL).addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds().setStartDelay(200)).
                addTransition(new Fade(Fade.IN)).excludeChildren(RecyclerView.class, true);
        if (view.getId() == R.id.imageDel) {
            switch (note) {
                case "file":
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    fileAdapter.removeItem(index);
                    if (fileList.size() > 0) fileError.setVisibility(View.GONE);
                    else fileError.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries picked files. AppUtils.addPickedFiles gets the result code, the
        // data and the maxFiles limit, and fileError then shows whether any attachment is present.
        // The requestCode parameter shadows the field of the same name.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            AppUtils.addPickedFiles(this, resultCode, data, maxFiles, fileList, fileAdapter);
            if (fileList.size() > 0) fileError.setVisibility(View.GONE);
            else fileError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restructuring_form);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        theme = getIntent().getExtras().getString("theme", getString(R.string.debt_restructuring_agreement));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(theme);
        setSupportActionBar(toolbar);

        Intent myIntent = getIntent();
        account = myIntent.getExtras().getString("account", "");
        // Must be non-null, because its size is read below without a check.
        ArrayList itemList = (ArrayList) myIntent.getExtras().getSerializable("serviceArray");
        phone = myIntent.getExtras().getString("phone", "");
        email = myIntent.getExtras().getString("email", "");
        provider = myIntent.getExtras().getString("provider", "");
        person = myIntent.getExtras().getString("person", "");

        fileName = "";
        totalSum = 0;
        monthCount = 0;

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        AccountInfo accountInfo = dbHelper.getAccountInfo(database, account);
        // The account's officeCode is used below to preselect the matching office in the spinner.
        String accountInitial = accountInfo.officeCode;

        LinearLayout layout = (LinearLayout) findViewById(R.id.noRestruct);
        final ListView listView = (ListView) findViewById(R.id.listView);

        // Inflated with no parent because it is attached later as a ListView header.
        View header = getLayoutInflater().inflate(R.layout.header_restructuring, null);
        TextView textView0 = (TextView) header.findViewById(R.id.textViewAccount);
        textView0.setText(account);

        TextView textView00 = (TextView) header.findViewById(R.id.textViewAddress);
        textView00.setText(accountInfo.address);

        TextView textView000 = (TextView) header.findViewById(R.id.textViewPerson);
        textView000.setText(person);

        TextView textView2 = (TextView) header.findViewById(R.id.textViewPhone);
        textView2.setText(phone);

        TextView textView3 = (TextView) header.findViewById(R.id.textViewEmail);
        textView3.setText(email);

        TextView textView6 = (TextView) header.findViewById(R.id.textViewMonthError);
        SeekBar seekBar1 = (SeekBar) header.findViewById(R.id.seekBar);
        final TextView textView7 = (TextView) header.findViewById(R.id.textViewMonth);
        TextView textView8 = (TextView) header.findViewById(R.id.textViewProvider);
        textView8.setText(provider);

        View footer = getLayoutInflater().inflate(R.layout.footer_restructuring, null);

        serviceError = (TextView) footer.findViewById(R.id.textViewServiceError);
        fileError = (TextView) footer.findViewById(R.id.textViewFileError);
        sumTextView = (TextView) footer.findViewById(R.id.textViewSum);
        Spinner spinner = (Spinner) footer.findViewById(R.id.spinnerOffice);
        Button bt2 = (Button) footer.findViewById(R.id.buttonAddFile);
        Button bt3 = (Button) footer.findViewById(R.id.button);

        if (itemList.size() > 0) {
            layout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            seekBar1.setOnSeekBarChangeListener(new SeekBarListener(this, textView7, textView6));
            // setMin exists only from API 26, so on older versions the bar's minimum stays at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar1.setMin(1);
            }
            seekBar1.setMax(12);
            // monthCount is set directly, so it holds 3 regardless of what SeekBarListener does
            // with the programmatic progress change.
            monthCount = 3;
            seekBar1.setProgress(3);

            // items must be assigned before getTotalAmount is called.
            sumCalculator = new OptionsAdapter(1);
            sumCalculator.colorContext = this;
            sumCalculator.items = itemList;
            sumCalculator.inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            totalSum = sumCalculator.getTotalAmount();
            // updateSumText writes to sumTextView and serviceError, so both must already be looked
            // up from the footer, as done above.
            updateSumText();
            // Header and footer are removed and then re-added as non-selectable views before
            // setAdapter, the order that older ListView versions require.
            listView.removeHeaderView(header);
            listView.removeFooterView(footer);
            listView.addHeaderView(header, null, false);
            listView.addFooterView(footer, null, false);
            listView.setAdapter(sumCalculator);

            LocalBroadcastManager b = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter("sumToPayRestr");
            b.registerReceiver(syncReceiver, intentFilter);

            RecyclerView rv = (RecyclerView) findViewById(R.id.rvFile);
            rv.setLayoutManager(new LinearLayoutManager(this));
            fileAdapter = new AttachmentAdapter(fileList, this, "file");
            fileAdapter.listener = this;
            rv.setAdapter(fileAdapter);
            bt2.setOnClickListener(new RestructuringClickListener(this, 0));

            // Example: with maxFiles 5, the file_limit_info template gets "5" in its placeholder.
            TextView textView5 = (TextView) findViewById(R.id.textViewFileInfo);
            String limitFileText = getResources().getString(R.string.file_limit_info);
            String textForTextView5 = String.format(limitFileText, Integer.toString(maxFiles));
            textView5.setText(textForTextView5);

            // Spinner for offices
            ArrayList<FileItem> fileRows = dbHelper.getPoints(database, 1, accountInfo.orgId);
            int selection = 0;
            if (fileRows.size() > 0) {
                // Inside this block, this local list of names shadows the fileList attachment
                // field.
                final ArrayList<String> fileList = new ArrayList<>();
                int found = -1;
                for (int i = 0; i < fileRows.size(); i++) {
                    // found<0 keeps the first match. Example: office codes [01, 02, 02] with
                    // officeCode 02 give found 1, and with no match the first office is selected.
                    if (accountInitial.equals(fileRows.get(i).account) && found<0) found = i;
                    fileList.add(fileRows.get(i).fileName);
                }
                if (found >= 0) selection = found;
                // fileName starts as the selected office's name, and SpinnerSelectionListener
                // receives the same fileRows list.
                fileName = fileRows.get(selection).fileName;
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RestructuringFormActivity.this,
                        R.layout.simple_spinner_item1, fileList);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(selection);

                spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 6, fileRows));
            }

            // The submit button gets its listener only when services exist.
            bt3.setOnClickListener(new RestructuringClickListener(this, 1));
        }
        else {
            layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Unregistering the local receiver stops "sumToPayRestr" broadcasts from reaching this
        // destroyed activity.
        super.onDestroy();
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(this);
        b.unregisterReceiver(syncReceiver);
    }

    /**
     * Formats totalSum with a leading minus for negative values, the ru number format and the
     * ruble text, in the same way as buildServiceList. serviceError is shown whenever totalSum is
     * zero or below. Example: totalSum -250 gives "-" before 250 formatted and shows the error,
     * and 0 also shows the error.
     */
    public final void updateSumText() {
        double sum = totalSum;
        String moneyWrapper = "";

        if (sum<0) {
            sum = sum * (-1);
            moneyWrapper = "-";
        }
        NumberFormat format = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
        String decimalSign = String.valueOf(symbols.getDecimalSeparator());
        String rub = String.valueOf(symbols.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(symbols, rub, "\u0440\u0443\u0431.")) rub = getString(R.string.ruble);
        String amount = FormatUtils.formatAmount(format, 2,2, sum);
        String sumText = StringUtils.concat(moneyWrapper, amount, " ", rub);
        String integerPart = amount.split(decimalSign)[0];
        if (amount.split(decimalSign).length > 1) {
            String fractionPart = amount.split(decimalSign)[1];
        }
        sumTextView.setText(sumText);
        if (totalSum<=0) serviceError.setVisibility(View.VISIBLE);
        else serviceError.setVisibility(View.GONE);
    }

}
