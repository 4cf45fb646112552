/*
 * Drives the buttons of a refund form. Actions 0 to 5 each open the system content picker for any
 * file type with multiple selection, and any other action validates the form and starts the upload
 * request. The field checks run in a fixed order, and only the first failing one is reported, by
 * toast and, for refund amounts, by an inline error view. Once the fields pass, all four required
 * document groups are checked together, and then every collected file is size-checked before
 * ServerRequestTask with mode 9 is started.
 */
package app.mobile;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class RefundFormClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 5 pick files, and any other value submits the form.
     */
    public final int action;
    public final RefundFormActivity activity;

    public RefundFormClickListener(RefundFormActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent intent;
        switch (this.action) {
            case 0:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                // The request code is the action plus one, so action 0 returns its result to the
                // activity under code 1 and action 5 under code 6; this code is the only thing
                // that differs between the six picker branches.
                this.activity.startActivityForResult(intent, 1);
                break;
            case 1:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 2);
                break;
            case 2:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 3);
                break;
            case 3:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 4);
                break;
            case 4:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 5);
                break;
            case 5:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 6);
                break;
            default:
                ArrayList<UploadItem> bankFiles = this.activity.bankFiles;
                ArrayList<UploadItem> propertyFiles = this.activity.propertyFiles;
                ArrayList<UploadItem> tenantFiles = this.activity.tenantFiles;
                ArrayList<UploadItem> passportFiles = this.activity.passportFiles;
                boolean filesOk = true;
                // All inline error views are hidden first, so an error from an earlier submit does
                // not stay visible when a different check fails now.
                this.activity.serviceErrorView.setVisibility(View.GONE);
                this.activity.passportErrorView.setVisibility(View.GONE);
                this.activity.tenantErrorView.setVisibility(View.GONE);
                this.activity.propertyErrorView.setVisibility(View.GONE);
                this.activity.bankErrorView.setVisibility(View.GONE);
                if (!Patterns.EMAIL_ADDRESS.matcher(this.activity.email).matches()) {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                } else if (this.activity.phone.length() != 18) {
                    // Reached when the phone is not exactly 18 characters long; 17 or 19
                    // characters both land here.
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                } else if (this.activity.provider.isEmpty()) {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.choice_provider), Toast.LENGTH_LONG).show();
                } else if (this.activity.remainingRefund <= 0) {
                    // Reached when the remaining refund is zero or negative, before the adapter is
                    // asked about individual services.
                    this.activity.serviceErrorView.setText(this.activity.getString(R.string.zero_refund));
                    this.activity.serviceErrorView.setVisibility(View.VISIBLE);
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.zero_refund), Toast.LENGTH_LONG).show();
                } else {
                    // An empty string from the adapter means no service is over its limit; any
                    // other text is put into the refund_service_limit format and shown inline and
                    // as a toast.
                    String limitError = this.activity.refundAdapter.getOverpaidService();
                    if (!limitError.isEmpty()) {
                        this.activity.serviceErrorView.setText(String.format(this.activity.getString(R.string.refund_service_limit), limitError));
                        this.activity.serviceErrorView.setVisibility(View.VISIBLE);
                        Toast.makeText(this.activity.getApplicationContext(), String.format(this.activity.getString(R.string.refund_service_limit), limitError), Toast.LENGTH_LONG).show();
                    } else if (this.activity.remainingRefund > this.activity.totalRefund) {
                        // Reached when the remaining refund exceeds the total refund; equal values
                        // go on to the document checks.
                        this.activity.serviceErrorView.setText(this.activity.getString(R.string.refund_more_then_credit));
                        this.activity.serviceErrorView.setVisibility(View.VISIBLE);
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.refund_more_then_credit), Toast.LENGTH_LONG).show();
                    } else {
                        // The four group checks are separate ifs, not an else chain, so every
                        // empty group gets its error view in one pass, and filesOk ends false if
                        // any one group is empty.
                        if (passportFiles.size() < 1) {
                            filesOk = false;
                            this.activity.passportErrorView.setVisibility(View.VISIBLE);
                        }
                        if (tenantFiles.size() < 1) {
                            this.activity.tenantErrorView.setVisibility(View.VISIBLE);
                            filesOk = false;
                        }
                        if (propertyFiles.size() < 1) {
                            this.activity.propertyErrorView.setVisibility(View.VISIBLE);
                            filesOk = false;
                        }
                        if (bankFiles.size() < 1) {
                            this.activity.bankErrorView.setVisibility(View.VISIBLE);
                            filesOk = false;
                        }
                        if (filesOk) {
                            // The list is rebuilt on every submit in the order passport, tenant,
                            // property, bank, receipt, agreement; receipt and agreement files are
                            // added but are not required by the checks above.
                            this.activity.pendingFiles = new ArrayList<>();
                            this.activity.pendingFiles.addAll(passportFiles);
                            this.activity.pendingFiles.addAll(tenantFiles);
                            this.activity.pendingFiles.addAll(propertyFiles);
                            this.activity.pendingFiles.addAll(bankFiles);
                            this.activity.pendingFiles.addAll(this.activity.receiptFiles);
                            this.activity.pendingFiles.addAll(this.activity.agreementFiles);
                            for (int i = 0; i < this.activity.pendingFiles.size(); ++i) {
                                // The first item whose size is above 5242880 stops the submit with
                                // a toast; pendingFiles then keeps the full list, but no request
                                // is started.
                                if (((UploadItem) this.activity.pendingFiles.get(i)).size > 5242880) {
                                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            // Reached only when every file passes the size check, and pendingFiles
                            // is already set on the activity before the task starts.
                            new ServerRequestTask(9, this.activity).execute(new Void[0]);
                        } else {
                            // Shown in addition to the per-group error views set above.
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        }
    }
}
