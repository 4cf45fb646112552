package app.mobile;

import android.view.View;
import android.widget.Toast;

/**
 * Payment method tiles of PayActivity. Kind 0 is SBP without a bank choice (the payment link is
 * opened by whatever app handles it); kind 1 is Sber Pay, which only the payhub serves.
 */
public final class PayMethodClickListener implements View.OnClickListener {
    public final PayActivity activity;
    public final int kind;

    public PayMethodClickListener(PayActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(activity);
        switch (kind) {
            case 0:
                if (activity.payhubSettings != null) {
                    new PaymentTask3(activity).execute(activity.payhubSettings.token, "sbp", "", "");
                } else {
                    new SbpPaymentTask(activity).execute("", "");
                }
                break;
            default:
                if (activity.payhubSettings != null) {
                    new PaymentTask3(activity).execute(activity.payhubSettings.token, "sberpay", "", "");
                } else {
                    Toast.makeText(activity, activity.getString(R.string.data_error), Toast.LENGTH_LONG).show();
                }
        }
    }
}
