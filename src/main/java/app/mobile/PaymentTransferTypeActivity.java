/*
 * Shows a mode choice for a payment transfer and hands the radio group, together with the account
 * from the launch extras, to TransferModeClickListener on the main button. The toolbar title comes
 * from the "theme" extra.
 */
package app.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PaymentTransferTypeActivity extends AppCompatActivity {

    public String theme;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_transfer_type);

        // Extras must be present; with no "theme" key, the payment_transfer string becomes the
        // title.
        theme = getIntent().getExtras().getString("theme", getString(R.string.payment_transfer));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(theme);
        setSupportActionBar(toolbar);

        String account;
        account = getIntent().getExtras().getString("account", "");

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.modeRadio);

        Button buttonPay = (Button)findViewById(R.id.button);
        buttonPay.setOnClickListener(new TransferModeClickListener(this, radioGroup, account));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
