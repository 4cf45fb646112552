/*
 * Shows the outcome of a payment after the app is reopened through a deep link, either as the
 * intent data or as an HTML-encoded "url" extra. onCreate and onNewIntent both extract that Uri
 * and call resolveResult, which parses the paydata parameter, fills in the sum, date, account,
 * provider and address, and decides what to do next. The result can be shown directly, checked by
 * payment id through BackgroundTask for PAYHUB or PaymentCheckTask otherwise, or skipped by going
 * straight back to MainActivity. The fields are public so that those tasks and ButtonClickListener
 * can read and update them. While processing is true, a back press starts a PaymentStatusTask
 * instead of leaving.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PayResultActivity extends AppCompatActivity {

    /**
     * SHOW_RESULT leaves the screen showing the status, SKIP leaves at once through onBackPressed,
     * and CHECK_BY_ID starts a status check using paymentId.
     */
    public enum ResultAction { SHOW_RESULT, SKIP, CHECK_BY_ID };
    public String account = "";
    public PayActivity.PaySystem paySystem;
    public String paymentId = "";
    public PayActivity.PayerType payerType;
    public PayActivity.PaymentOption providerKind;
    public AgentAccount selectedProvider;
    /**
     * Reset to false on every new link. While true, back navigation is replaced by a
     * PaymentStatusTask run.
     */
    public boolean processing;
    public DelayedProgressDialog loadingDialog;
    public LinearLayout statusLayout;
    public ImageView iconView;
    public TextView titleView;
    public SQLiteDatabase db;
    public DatabaseHelper dbHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes view inflation through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (processing) {
            PaymentStatusTask task = new PaymentStatusTask(this);
            task.execute();
            return;
        }
        Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
        intent.putExtra("nav", "myaccount");
        // The branch overrides the "myaccount" put above: agent payers go to "agentpay", and every
        // other case, including a null payerType, goes to "myaccount".
        if (payerType == PayActivity.PayerType.AGENT) {
            intent.putExtra("nav", "agentpay");
        } else {
            intent.putExtra("nav", "myaccount");
        }
        intent.putExtra("account", account);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ResultAction resultAction;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        processing = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.payment_status);
        setSupportActionBar(toolbar);

        String urlStr = "";
        Uri appLinkData = null;
        try {
            // getExtras can be null when the activity is started without extras. The exception is
            // caught, and urlStr stays empty so the intent data is used instead.
            urlStr = this.getIntent().getExtras().getString("url", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!urlStr.isEmpty()) {
                // Html.fromHtml decodes entities such as "&amp;" back to "&", so the query
                // parameters separate correctly before parsing.
                urlStr = Html.fromHtml(urlStr).toString();
                appLinkData = Uri.parse(urlStr);
            } else {
                appLinkData = this.getIntent().getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();

        LinearLayout layoutProcessing = (LinearLayout) findViewById(R.id.layoutProcessing);
        statusLayout = (LinearLayout) findViewById(R.id.layoutStatus);
        iconView = (ImageView) findViewById(R.id.imageViewIcon);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        Button buttonContinue = (Button) findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new ButtonClickListener(11, this));

        Log.d("payment", "appLinkData="+appLinkData);
        // With no usable link, the action stays SKIP and the activity immediately navigates away.
        resultAction = ResultAction.SKIP;
        if (appLinkData != null) {
            resultAction = this.resolveResult(appLinkData);
        }
        Log.d("payment", "resultAction="+resultAction);
        // CHECK_BY_ID shows a delayed loading dialog and starts the status check. SKIP navigates
        // back to MainActivity, because processing is false at this point. SHOW_RESULT keeps the
        // screen as resolveResult left it.
        if (resultAction == ResultAction.CHECK_BY_ID) {
            loadingDialog = DelayedProgressDialog.showDelayed(this, getString(R.string.loading));
            if (paySystem == PayActivity.PaySystem.PAYHUB) {
                BackgroundTask task = new BackgroundTask(1, this);
                task.execute();
            } else {
                PaymentCheckTask task = new PaymentCheckTask(this);
                task.execute(new String[]{""});
            }
        } else if (resultAction == ResultAction.SKIP) {
            this.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls see this new link. The views and
        // database opened in onCreate are reused.
        this.setIntent(intent);

        ResultAction resultAction;
        processing = false;
        String urlStr = "";
        Uri appLinkData = null;
        try {
            urlStr = intent.getExtras().getString("url", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!urlStr.isEmpty()) {
                urlStr = Html.fromHtml(urlStr).toString();
                appLinkData = Uri.parse(urlStr);
            } else {
                appLinkData = intent.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resultAction = ResultAction.SKIP;
        if (appLinkData != null) {
            resultAction = this.resolveResult(appLinkData);
        }
        if (resultAction == ResultAction.CHECK_BY_ID) {
            loadingDialog = DelayedProgressDialog.showDelayed(this, getString(R.string.loading));
            if (paySystem == PayActivity.PaySystem.PAYHUB) {
                BackgroundTask task = new BackgroundTask(1, this);
                task.execute();
            } else {
                PaymentCheckTask task = new PaymentCheckTask(this);
                task.execute(new String[]{""});
            }
        } else if (resultAction == ResultAction.SKIP) {
            this.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the title text, icon image and icon tint change. statusLayout is made visible by the
     * caller.
     */
    public void showPaymentStatus(boolean success) {
        int strResId;
        int color;
        int imgResId;
        if (success) {
            strResId = R.string.payment_accept;
            color = ContextCompat.getColor(this, R.color.good2);
            imgResId = R.drawable.ic_check;
        } else {
            strResId = R.string.payment_failed;
            color = ContextCompat.getColor(this, R.color.bad2);
            imgResId = R.drawable.ic_close;
        }
        titleView.setText(strResId);
        iconView.setBackgroundTintList(ColorStateList.valueOf(color));
        iconView.setImageResource(imgResId);
    }

    public ResultAction resolveResult(Uri appLinkData) {
        ResultAction resultAction = ResultAction.SKIP;
        processing = false;
        // The status block stays hidden until a result is known, so an earlier result is not left
        // on screen for a new link.
        statusLayout.setVisibility(View.GONE);
        String paymentData = appLinkData.getQueryParameter("paydata");
        if (paymentData != null) {
            // paydata holds at least seven underscore-separated fields, with empty ones kept: 0
            // account, 1 sum, 2 payer flag, 3 provider number, 4 provider date, 6 payment system
            // code. Field 5 is not read here. For example, "A1_150.5_0_x_y_z_sbp" gives account
            // A1, sum 150.5, a non-agent payer and SBP.
            String[] data = paymentData.split("_", -1);
            if (data.length >= 7) {
                account = data[0];
                Log.d("payment", "account="+account);
                paySystem = PayActivity.PaySystem.UNKNOWN;
                if (data[6].equals("sber")) {
                    paySystem = PayActivity.PaySystem.SBER;
                } else if (data[6].equals("sberpay")) {
                    paySystem = PayActivity.PaySystem.SBERPAY;
                } else if (data[6].equals("vpw")) {
                    paySystem = PayActivity.PaySystem.VP;
                } else if (data[6].equals("sbp")) {
                    paySystem = PayActivity.PaySystem.SBP;
                } else if (data[6].equals("payhub")) {
                    paySystem = PayActivity.PaySystem.PAYHUB;
                }
                Log.d("payment", "type="+paySystem);
                // An unrecognised payment system code returns SKIP before anything is shown.
                if (paySystem == PayActivity.PaySystem.UNKNOWN) {
                    return resultAction;
                }
                double payedSum = Double.parseDouble(data[1]);

                // Items 1 to 3 of the split amount form the main sum text, and items 4 and 5,
                // joined by a space, form the second line.
                ArrayList<String> sumItems = dbHelper.splitAmount(payedSum, 2, 2);
                String sum = sumItems.get(1) + sumItems.get(2) + sumItems.get(3);
                String sumDecStr = sumItems.get(4) + " " + sumItems.get(5);

                TextView textSum = (TextView) findViewById(R.id.textViewSum);
                textSum.setText(sum);
                TextView textSumDec = (TextView) findViewById(R.id.textViewSumDec);
                textSumDec.setText(sumDecStr);

                // Only "1" marks an agent payer. Every other value is treated as SBYT.
                if (data[2].equals("1")) {
                    payerType = PayActivity.PayerType.AGENT;
                } else {
                    payerType = PayActivity.PayerType.SBYT;
                }
                LinearLayout providerLayout = (LinearLayout) findViewById(R.id.layoutProvider);
                LinearLayout addressLayout = (LinearLayout) findViewById(R.id.layoutAddress);

                // The date shown is the device's current date, not a value from paydata.
                String date = DateHelper.formatDate(new Date(), "dd.MM.yyyy");
                TextView textDate = (TextView) findViewById(R.id.textViewDate);
                textDate.setText(date);

                TextView textProvider = (TextView) findViewById(R.id.textViewProvider);
                TextView textNumber = (TextView) findViewById(R.id.textViewAccount);
                TextView textAddress = (TextView) findViewById(R.id.textViewAddress);

                providerLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);

                // For agents, the provider is the first stored agent account whose regNum and
                // regDate both match fields 3 and 4. Without a match, the provider and address
                // rows stay hidden.
                if (payerType == PayActivity.PayerType.AGENT) {
                    providerKind = PayActivity.PaymentOption.CHES;
                    selectedProvider = null;
                    String provNumber = data[3];
                    textNumber.setText(provNumber);
                    String provDate = data[4];
                    ArrayList<AgentAccount> accounts = dbHelper.getAgentAccounts(db, account);
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).regNum.equals(provNumber) && accounts.get(i).regDate.equals(provDate)) {
                            selectedProvider = accounts.get(i);
                            break;
                        }
                    }
                    if (selectedProvider != null) {
                        providerLayout.setVisibility(View.VISIBLE);
                        textProvider.setText(selectedProvider.providerName);
                        if (!selectedProvider.address.equals("")) {
                            addressLayout.setVisibility(View.VISIBLE);
                            textAddress.setText(selectedProvider.address);
                        }
                    }
                } else {
                    textNumber.setText(account);
                    AccountInfo accountInfo = dbHelper.getAccountInfo(db, account);
                    // Account type 2 maps to BUR, 3 to EL, and any other value to CHES.
                    if (accountInfo.accountType == 2) {
                        providerKind = PayActivity.PaymentOption.BUR;
                    } else if (accountInfo.accountType == 3) {
                        providerKind = PayActivity.PaymentOption.EL;
                    } else {
                        providerKind = PayActivity.PaymentOption.CHES;
                    }
                    // The visibility test uses address, but the text shown is addressText.
                    if (!accountInfo.address.equals("")) {
                        addressLayout.setVisibility(View.VISIBLE);
                        textAddress.setText(accountInfo.addressText);
                    }
                }
                // The query key holding the payment id depends on the system: txn_id for SBER and
                // SBERPAY, order_id for SBP and PAYHUB. A missing id falls through and returns
                // SKIP.
                if ((paySystem == PayActivity.PaySystem.SBER) || (paySystem == PayActivity.PaySystem.SBERPAY)) {
                    paymentId = appLinkData.getQueryParameter("txn_id");
                    if (paymentId != null) {
                        resultAction = ResultAction.CHECK_BY_ID;
                        return resultAction;
                    }
                } else if ((paySystem == PayActivity.PaySystem.SBP) || (paySystem == PayActivity.PaySystem.PAYHUB)) {
                    paymentId = appLinkData.getQueryParameter("order_id");
                    if (paymentId != null) {
                        resultAction = ResultAction.CHECK_BY_ID;
                        return resultAction;
                    }
                } else {
                    // For VP the result is read directly from the link: "0", "1" and "2" count as
                    // success, and any other value as failure. A missing result returns SKIP.
                    String paymentResult = appLinkData.getQueryParameter("result");
                    if (paymentResult != null) {
                        if (paymentResult.equals("0") || paymentResult.equals("1") || paymentResult.equals("2")) {
                            showPaymentStatus(true);
                        } else {
                            showPaymentStatus(false);
                        }
                        statusLayout.setVisibility(View.VISIBLE);
                        resultAction = ResultAction.SHOW_RESULT;
                        return resultAction;
                    }
                }
                // Reached only when no action was chosen, so the logged id may be null or left
                // over from an earlier link.
                Log.d("payment", "paymentId="+paymentId);
            }
        }
        return resultAction;
    }
}
