/*
 * Handles the clicks on the payment transfer form, choosing the action by the mode given at
 * construction. Mode 0 validates the form in a fixed order: email, phone, provider, transfer sum,
 * unpaid services, credit limit, the match with the second sum, then the required document groups.
 * It sends the form with ServerRequestTask code 7 only when every check passes. Modes 1 to 5 open
 * a file picker whose request code equals the mode, and the activity gets that number back with
 * the picked files. Any other mode opens the page named by the application_entity string, trying
 * Chrome first.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class PaymentTransferFormClickListener implements View.OnClickListener {
    public final int mode;
    public final PaymentTransferFormActivity activity;

    public PaymentTransferFormClickListener(PaymentTransferFormActivity paymentTransferFormActivity, int mode) {
        this.mode = mode;
        this.activity = paymentTransferFormActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        PaymentTransferFormActivity paymentTransferFormActivity = this.activity;
        switch (mode) {
            case 0:
                AppUtils.hideKeyboard(paymentTransferFormActivity);
                ArrayList<UploadItem> entityFiles = paymentTransferFormActivity.entityArrayFiles;
                ArrayList<UploadItem> propertyFiles = paymentTransferFormActivity.propertyArrayFiles;
                ArrayList<UploadItem> tenantFiles = paymentTransferFormActivity.tenantArrayFiles;
                ArrayList<UploadItem> passportFiles = paymentTransferFormActivity.passportArrayFiles;
                // All six error labels are cleared first, so only errors from this attempt stay
                // visible.
                paymentTransferFormActivity.serviceErrorView.setVisibility(View.GONE);
                paymentTransferFormActivity.serviceErrorTo1View.setVisibility(View.GONE);
                paymentTransferFormActivity.passportErrorView.setVisibility(View.GONE);
                paymentTransferFormActivity.tenantErrorView.setVisibility(View.GONE);
                paymentTransferFormActivity.propertyErrorView.setVisibility(View.GONE);
                paymentTransferFormActivity.entityErrorView.setVisibility(View.GONE);
                // These checks run one at a time and stop at the first failure with a toast. Only
                // the document checks further down collect several errors.
                if (!Patterns.EMAIL_ADDRESS.matcher(paymentTransferFormActivity.email).matches()) {
                    Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                    return;
                } else if (paymentTransferFormActivity.phone.length() != 18) {
                    Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                    return;
                } else if (paymentTransferFormActivity.providerName.isEmpty()) {
                    Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.choice_provider), Toast.LENGTH_LONG).show();
                    return;
                } else if (paymentTransferFormActivity.transferSum <= 0.0d) {
                    paymentTransferFormActivity.serviceErrorView.setText(paymentTransferFormActivity.getString(R.string.zero_transfer));
                    paymentTransferFormActivity.serviceErrorView.setVisibility(View.VISIBLE);
                    Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.zero_transfer), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // A non-empty title from firstUnpaidTitle stops the send and is placed into
                    // the transfer_service_limit message. Only an empty result lets the checks go
                    // on.
                    String formatted = paymentTransferFormActivity.rvServicesAdapter.firstUnpaidTitle();
                    if (!formatted.isEmpty()) {
                        paymentTransferFormActivity.serviceErrorView.setText(String.format(paymentTransferFormActivity.getString(R.string.transfer_service_limit), formatted));
                        paymentTransferFormActivity.serviceErrorView.setVisibility(View.VISIBLE);
                        Toast.makeText(paymentTransferFormActivity.getApplicationContext(), String.format(paymentTransferFormActivity.getString(R.string.transfer_service_limit), formatted), Toast.LENGTH_LONG).show();
                        return;
                    } else if (paymentTransferFormActivity.transferSum > paymentTransferFormActivity.maxTransfer) {
                        paymentTransferFormActivity.serviceErrorView.setText(paymentTransferFormActivity.getString(R.string.transfer_more_then_credit));
                        paymentTransferFormActivity.serviceErrorView.setVisibility(View.VISIBLE);
                        Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.transfer_more_then_credit), Toast.LENGTH_LONG).show();
                        return;
                    } else if (paymentTransferFormActivity.transferSum != paymentTransferFormActivity.transferTo1Sum) {
                        paymentTransferFormActivity.serviceErrorTo1View.setVisibility(View.VISIBLE);
                        Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.transfer_to_sum_error), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // From here every document rule is checked without returning, so each
                        // missing group shows its label at once.
                        Boolean valid = Boolean.TRUE;
                        // Passport files are needed in every transfer mode.
                        if (passportFiles.size() < 1) {
                            valid = Boolean.FALSE;
                            paymentTransferFormActivity.passportErrorView.setVisibility(View.VISIBLE);
                        }
                        // Any mode other than 0 also needs tenant and property files, and mode 2
                        // also needs entity files. So mode 2 needs four groups and mode 0 needs
                        // only one.
                        if (paymentTransferFormActivity.transferMode != 0) {
                            if (tenantFiles.size() < 1) {
                                valid = Boolean.FALSE;
                                paymentTransferFormActivity.tenantErrorView.setVisibility(View.VISIBLE);
                            }
                            if (propertyFiles.size() < 1) {
                                valid = Boolean.FALSE;
                                paymentTransferFormActivity.propertyErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (paymentTransferFormActivity.transferMode == 2 && entityFiles.size() < 1) {
                            paymentTransferFormActivity.entityErrorView.setVisibility(View.VISIBLE);
                            valid = Boolean.FALSE;
                        }
                        if (valid.booleanValue()) {
                            // A new list replaces selectedServices on each valid attempt, so files
                            // from earlier attempts are not kept. Receipt files are added too, but
                            // they are never required.
                            ArrayList<UploadItem> allFiles = new ArrayList<>();
                            paymentTransferFormActivity.selectedServices = allFiles;
                            allFiles.addAll(passportFiles);
                            paymentTransferFormActivity.selectedServices.addAll(tenantFiles);
                            paymentTransferFormActivity.selectedServices.addAll(propertyFiles);
                            paymentTransferFormActivity.selectedServices.addAll(paymentTransferFormActivity.receiptArrayFiles);
                            paymentTransferFormActivity.selectedServices.addAll(entityFiles);
                            // Each attached file may be at most 5 MB
                            for (int i = 0; i < paymentTransferFormActivity.selectedServices.size(); i++) {
                                // 5242880 is 5 × 1024 × 1024 bytes. A file of exactly that size
                                // passes, and the first larger one stops the send before any
                                // request is made.
                                if (paymentTransferFormActivity.selectedServices.get(i).size > 5242880) {
                                    Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            // Reached only when all checks pass and every file fits within the
                            // size limit.
                            new ServerRequestTask(7, paymentTransferFormActivity).execute(new Void[0]);
                            return;
                        }
                        // At least one required document group was empty, and its label is already
                        // visible.
                        Toast.makeText(paymentTransferFormActivity.getApplicationContext(), paymentTransferFormActivity.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            case 1:
                // Lets the user pick files of any MIME type, several at once. The result returns
                // to the activity with request code 1.
                Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
                intent1.setType("*/*");
                intent1.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent1.setAction("android.intent.action.GET_CONTENT");
                paymentTransferFormActivity.startActivityForResult(intent1, 1);
                return;
            case 2:
                // Same picker as mode 1, answered with request code 2.
                Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
                intent2.setType("*/*");
                intent2.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent2.setAction("android.intent.action.GET_CONTENT");
                paymentTransferFormActivity.startActivityForResult(intent2, 2);
                return;
            case 3:
                // Same picker as mode 1, answered with request code 3.
                Intent intent3 = new Intent("android.intent.action.GET_CONTENT");
                intent3.setType("*/*");
                intent3.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent3.setAction("android.intent.action.GET_CONTENT");
                paymentTransferFormActivity.startActivityForResult(intent3, 3);
                return;
            case 4:
                // Same picker as mode 1, answered with request code 4.
                Intent intent4 = new Intent("android.intent.action.GET_CONTENT");
                intent4.setType("*/*");
                intent4.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent4.setAction("android.intent.action.GET_CONTENT");
                paymentTransferFormActivity.startActivityForResult(intent4, 4);
                return;
            case 5:
                // Same picker as mode 1, answered with request code 5.
                Intent intent5 = new Intent("android.intent.action.GET_CONTENT");
                intent5.setType("*/*");
                intent5.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent5.setAction("android.intent.action.GET_CONTENT");
                paymentTransferFormActivity.startActivityForResult(intent5, 5);
                return;
            default:
                // The address comes from the application_entity string resource. Chrome is tried
                // first, and any handler of the VIEW intent is used if Chrome is missing.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(paymentTransferFormActivity.getString(R.string.application_entity)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                try {
                    paymentTransferFormActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    paymentTransferFormActivity.startActivity(intent);
                    return;
                }
        }
    }
}
