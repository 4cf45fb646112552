package app.mobile;

import android.view.View;

/**
 * Payment method tiles of PayActivity. Kind 0 is SBP without a bank chosen in the app (NSPC mode):
 * the payment link goes to the SBP bank sheet, through payhub when its settings came, else
 * through the direct SBP gateway. Kind 1 is Sber Pay: PayTask asks the gateway for the Sber
 * app's link and opens it.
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
                new PayTask(activity).execute(new Void[0]);
        }
    }
}
