/*
 * Click handler whose behaviour is set by the constructor that built it. The PaymentSheetDialog
 * constructor sets mode 0: a click runs ServerRequestTask with code 5, passing the account and the
 * payload string. The PaymentTransferTypeActivity constructor sets mode 1: a click turns the
 * checked radio button into a transfer mode and starts PaymentTransferActivity with the account,
 * that mode and the host's theme.
 */
package app.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioGroup;

public final class TransferModeClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;
    /**
     * Holds a String in mode 0 and a RadioGroup in mode 1; the casts in onClick depend on this
     * pairing.
     */
    public final Object payload;
    public final String account;

    public TransferModeClickListener(PaymentTransferTypeActivity activity, RadioGroup transferTypeRadioGroup, String account) {
        this.mode = 1;
        this.host = activity;
        this.payload = transferTypeRadioGroup;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AsyncTask task = new ServerRequestTask(5, ((PaymentSheetDialog) this.host));
                // Task parameters are ordered as the account first, then the payload text.
                String[] uri = new String[2];
                String payloadText = (String) payload;
                uri[0] = account;
                uri[1] = payloadText;

                task.execute(uri);
                break;

            default:
                PaymentTransferTypeActivity host = (PaymentTransferTypeActivity) this.host;
                RadioGroup transferTypeRadioGroup = (RadioGroup) this.payload;
                // radio1, no selection or any unknown button gives 0, radio2 gives 1, and radio3
                // gives 2. For example, with radio3 checked, transferMode is 2.
                int transferMode = 0;

                if (transferTypeRadioGroup.getCheckedRadioButtonId() != R.id.radio1) {
                    if (transferTypeRadioGroup.getCheckedRadioButtonId() == R.id.radio2) {
                        transferMode = 1;
                    } else if (transferTypeRadioGroup.getCheckedRadioButtonId() == R.id.radio3) {
                        transferMode = 2;
                    }
                }

                Intent intent = new Intent(host, PaymentTransferActivity.class);
                intent.putExtra("account", this.account);
                intent.putExtra("transferMode", transferMode);
                // The host's theme is passed on so the next screen receives it.
                intent.putExtra("theme", host.theme);
                host.startActivity(intent);
                break;
        }
    }

    public TransferModeClickListener(PaymentSheetDialog dialog, String account, String payload) {
        this.mode = 0;
        this.host = dialog;
        this.account = account;
        this.payload = payload;
    }
}
