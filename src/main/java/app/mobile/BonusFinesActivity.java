/*
 * Lets the user spend bonus points against an account's fines debt. onCreate takes the point
 * balance and the fines exchange rate from the bonusInfo parcel, and reads the latest balance of
 * service code 20 from the main provider in the local database. It shows both values and sets the
 * seek bar's maximum to the smaller of the rounded-up debt and the whole rubles the points can
 * buy. When that maximum is zero, the write-off controls are hidden and a notice is shown instead.
 * SeekBarListener and ButtonClickListener (code 2) receive this activity to handle the chosen
 * amount.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import format.FormatUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;
import util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class BonusFinesActivity extends AppCompatActivity {
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public int exchangeRate;
    public int maxPoints = 0;
    public double finesDebt;
    public String account, sharedSetting, unusedLabel;
    public DelayedProgressDialog repository;
    public SeekBar seekBar;
    public int unusedLimit;


    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_fines);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.spend_for_fines);
        setSupportActionBar(myToolbar);

        // Extras must be present. Missing account or address keys become "".
        account = getIntent().getExtras().getString("account", "");
        String address = getIntent().getExtras().getString("address", "");
        BonusInfo bonusInfo = getIntent().getParcelableExtra("bonusInfo");
        int bonusSaldo = 0;

        // Without a bonusInfo parcel, the balance, the rate and maxPoints all stay 0, so the
        // write-off controls end up hidden.
        if (bonusInfo != null) {
            bonusSaldo = bonusInfo.bonus_saldo;
            exchangeRate = bonusInfo.fines_payment_exchange_rate;
            if (exchangeRate > 0) {
                // Integer division: 250 points at a rate of 100 give 2. A rate of zero or less
                // leaves maxPoints at 0.
                maxPoints = bonusSaldo / exchangeRate;
            }
        }

        //mysettings - глобальные настройки приложения
        SharedPreferences settings = this.getSharedPreferences("mysettings", MODE_PRIVATE);
        // This is null when nothing is stored under this account's key.
        sharedSetting = settings.getString(account, null);

        TextView textViewBonusSaldo = findViewById(R.id.textViewBonusSaldo);
        TextView textViewFinesSaldo = findViewById(R.id.textViewFinesSaldo);
        TextView textViewPoints = findViewById(R.id.textViewPoints);
        TextView textViewWriteOff = findViewById(R.id.textViewWriteOff);

        String pointsCount = AppUtils.formatPointsCount(this, exchangeRate);

        String rubles ="1 " + getString(R.string.ruble);
        String writeOffHint = getString(R.string.write_off_with_rate);

        // Example: a rate of 100 fills the string's placeholder with the points text for 100, then
        // " = 1 " and the ruble word.
        writeOffHint = String.format(writeOffHint, pointsCount + " = " + rubles);

        textViewWriteOff.setText(writeOffHint);

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView textView2 = (TextView) findViewById(R.id.textView2);

        LinearLayout writeOffLayout = (LinearLayout) findViewById(R.id.writeOffLayout);
        TextView textViewNotAvailable = (TextView) findViewById(R.id.textViewNotAvailable);

        Button button = findViewById(R.id.button);

        seekBar = findViewById(R.id.seekBar);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        textView1.setText(account);
        textView2.setText(address);

        // The left join on b2 keeps only the b1 row that has no later period, which is the latest
        // balance. A negative end_balance becomes a positive debt, and any other value becomes 0.
        Cursor c = database.rawQuery(
                "select s.kod,  " +
                "s.service_name, " +
                " (case when ifnull(b1.end_balance,0)<0 then b1.end_balance*-1 else 0 end) as saldo " +
                " from account a" +
                " inner join service s on a.account_no=? and s.kod = 20 and a.org_id=s.org_id" +
                " inner join provider pr on s.org_id = pr.org_id and s.provider_id = pr.provider_id" +
                " and pr.main = 1" +
                " left join balance b1 on a.account_no=b1.account_no" +
                " and s.org_id=b1.org_id and s.provider_id=b1.provider_id" +
                " and s.service_id=b1.service_id" +
                " left join balance b2 on b1.org_id=b2.org_id" +
                " and b1.account_no=b2.account_no" +
                " and b1.provider_id=b2.provider_id" +
                " and b1.service_id=b2.service_id" +
                " and b1.period<b2.period" +
                " where b2.account_no is null" +
                " order by s.sort", new String[]{account});

        double saldo = 0.0;
        // If several services match, the last row's saldo wins. No rows leave it at 0.0.
        while (c.moveToNext()) {
            saldo = c.getDouble(c.getColumnIndexOrThrow("saldo"));
        }
        c.close();
        finesDebt = saldo;

        String sign = "";
        if (saldo < 0) {
            sign = "-";
            saldo *= -1;
        }

        // Separators and the currency symbol come from this format's symbols, so they follow the
        // ru/ru format rather than the device settings.
        NumberFormat numberFormat = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();

        String decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        String currencySymbol = decimalFormatSymbols.getCurrencySymbol();

        String currency;
        // When the format's symbol counts as the ruble, the localized ruble word is shown instead
        // of it.
        if (FormatUtils.isRubleSymbol(decimalFormatSymbols, currencySymbol, "руб.")) {
            currency = getString(R.string.ruble);
        }
        else {
            currency = currencySymbol;
        }

        String rub = FormatUtils.formatAmount(numberFormat, 2,2, saldo);
        String r = StringUtils.concat(sign, rub, " ", currency);

        String rub_01 = rub.split(decimalSeparator)[0];
        String cop_02 = "00";

        if (rub.split(decimalSeparator).length > 1) {
            cop_02 = rub.split(decimalSeparator)[1];
        }

        String bonusSaldoText = AppUtils.formatPointsCount(this, bonusSaldo);

        textViewBonusSaldo.setText(bonusSaldoText);
        textViewFinesSaldo.setText(r);

        // Example: a debt of 120.40 rounds up to 121. With maxPoints of 2, the cap becomes 2.
        int maxWriteOff = (int) Math.ceil(finesDebt);

        if (maxWriteOff > maxPoints) {
            maxWriteOff = maxPoints;
        }

        if (maxWriteOff == 0) {
            writeOffLayout.setVisibility(View.GONE);
            textViewNotAvailable.setVisibility(View.VISIBLE);
        } else {
            writeOffLayout.setVisibility(View.VISIBLE);
            textViewNotAvailable.setVisibility(View.GONE);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, button, textViewPoints));
        // The seek bar then covers 0 to maxWriteOff inclusive, in whole rubles.
        seekBar.setMax(maxWriteOff);

        button.setOnClickListener(new ButtonClickListener(2, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Calls the superclass directly, so up always returns to the previous screen.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
