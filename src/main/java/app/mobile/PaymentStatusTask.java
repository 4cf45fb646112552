/*
 * Refreshes account data after a payment result and then leaves PayResultActivity. onPreExecute
 * shows a delayed loading dialog. doInBackground syncs either the payer's own account or the
 * selected provider's first account, using a value saved under that account number in
 * "mysettings". onPostExecute closes the dialog, clears the activity's processing flag and goes
 * back. The result is always 0.
 */
package app.mobile;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

public final class PaymentStatusTask extends AsyncTask<Void, String, Integer> {
    public final PayResultActivity activity;

    public PaymentStatusTask(PayResultActivity payResultActivity) {
        this.activity = payResultActivity;
    }

    @Override // android.os.AsyncTask
    public final Integer doInBackground(Void[] params) {
        PayResultActivity payResultActivity = this.activity;
        SharedPreferences sharedPreferences = payResultActivity.getSharedPreferences("mysettings", 0);
        // SBYT payers sync by the activity's account field. Any other payer type uses the first
        // account of the selected provider, and nothing is synced if there is no provider or it
        // has no accounts.
        if (payResultActivity.payerType == PayActivity.PayerType.SBYT) {
            String savedValue = sharedPreferences.getString(payResultActivity.account, "");
            // With no saved value for the account, the sync is skipped, but the task still
            // finishes and navigates back.
            if (!savedValue.isEmpty()) {
                payResultActivity.dbHelper.syncAccount(payResultActivity.db, savedValue, payResultActivity.account, 3000);
                return 0;
            }
            return 0;
        }
        AgentAccount agentAccount = payResultActivity.selectedProvider;
        if (agentAccount != null && agentAccount.accounts.size() > 0) {
            String accountNumber = (String) payResultActivity.selectedProvider.accounts.get(0);
            String savedValue = sharedPreferences.getString(accountNumber, "");
            if (!savedValue.isEmpty()) {
                payResultActivity.dbHelper.syncAgentAccount(payResultActivity.db, savedValue, accountNumber, Boolean.FALSE, 3000);
                return 0;
            }
            return 0;
        }
        return 0;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        PayResultActivity payResultActivity = this.activity;
        if (payResultActivity.loadingDialog.isShowing()) {
            payResultActivity.loadingDialog.dismiss();
        }
        payResultActivity.loadingDialog.cancel();
        payResultActivity.processing = false;
        payResultActivity.onBackPressed();
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
        PayResultActivity payResultActivity = this.activity;
        payResultActivity.loadingDialog = DelayedProgressDialog.showDelayed(payResultActivity, payResultActivity.getString(R.string.loading));
    }

    @Override // android.os.AsyncTask
    public final void onProgressUpdate(String[] values) {
        super.onProgressUpdate(values);
        // Each published message is shown as a long toast. doInBackground here never calls
        // publishProgress.
        Toast.makeText(this.activity.getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
    }
}
