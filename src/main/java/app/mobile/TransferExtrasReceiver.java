/*
 * Copies a transfer sum from a broadcast into PaymentTransferFormActivity and refreshes the form's
 * totals. Mode 0 sets transferSum from the "transferSum" extra and runs clearDuplicateServices
 * before the refresh. Any other mode sets transferTo1Sum from "transferToSum". A missing extra
 * reads as 0.0.
 */
package app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TransferExtrasReceiver extends BroadcastReceiver {
    public final int mode;
    public final PaymentTransferFormActivity activity;

    public TransferExtrasReceiver(PaymentTransferFormActivity paymentTransferFormActivity, int mode) {
        this.mode = mode;
        this.activity = paymentTransferFormActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int mode = this.mode;
        PaymentTransferFormActivity paymentTransferFormActivity = this.activity;
        switch (mode) {
            case 0:
                paymentTransferFormActivity.transferSum = intent.getDoubleExtra("transferSum", 0.0d);
                paymentTransferFormActivity.clearDuplicateServices();
                paymentTransferFormActivity.updateTransferSums();
                return;
            default:
                // The extra key here is "transferToSum", which differs from the field name
                // transferTo1Sum.
                paymentTransferFormActivity.transferTo1Sum = intent.getDoubleExtra("transferToSum", 0.0d);
                paymentTransferFormActivity.updateTransferSums();
                return;
        }
    }
}
