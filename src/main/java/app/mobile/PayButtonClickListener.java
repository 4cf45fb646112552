/*
 * When the pay button is tapped, hides the keyboard and starts the payment task that fits the
 * payer. Agents always use PaymentTask2. Other payers use PaymentTask3 with the payhub token and
 * "acq" when payhub settings exist, and PaymentTask otherwise.
 */
package app.mobile;

import android.view.View;

public final class PayButtonClickListener implements View.OnClickListener {
    public final PayActivity activity;

    public PayButtonClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final PayActivity activity = this.activity;
        if (activity.accountType == PayActivity.PayerType.AGENT) {
            AppUtils.hideKeyboard(activity);
            new PaymentTask2(activity).execute();
            return;
        }

        AppUtils.hideKeyboard(activity);
        if (activity.payhubSettings != null) {
            new PaymentTask3(activity).execute(activity.payhubSettings.token, "acq", "", "");
        } else {
            new PaymentTask(activity).execute();
        }
    }
}
