/*
 * Handles two buttons on ContractTerminationActivity, chosen by kind. Kind 0 opens the system
 * content picker for any file type with multiple selection allowed, and the result comes back to
 * the activity under request code 1. Any other kind hides the keyboard and validates the form. The
 * checks run in a fixed order (email format, phone text length, at least one file, each file
 * size), and only when all pass does it start ServerRequestTask kind 3. The first failing check
 * shows its own toast and stops.
 */
package app.mobile;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;

public final class ContractClickListener implements View.OnClickListener {
    public final int kind;
    public final ContractTerminationActivity activity;

    public ContractClickListener(ContractTerminationActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 1);
                return;
            default:
                ContractTerminationActivity activity = this.activity;
                // The keyboard is hidden first, whether or not validation passes, so the toast
                // that may follow is not covered.
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                ArrayList<UploadItem> medias = activity.files;
                // accountText is the field checked against the platform's email address pattern.
                if (!Patterns.EMAIL_ADDRESS.matcher(activity.accountText).matches()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                    return;
                } else if (activity.phoneText.length() != 18) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                    return;
                } else if (medias.size() >= 1) {
                    for (int j = 0; j < medias.size(); j++) {
                        // 5242880 equals 5 × 1024 × 1024. A file of exactly that size passes
                        // because the test is strictly greater, and the first larger file stops
                        // the loop.
                        if (medias.get(j).size > 5242880) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // ServerRequestTask kind 3 is the request whose result dialog is handled by
                    // ClickHandler case 3.
                    new ServerRequestTask(3, activity).execute(new Void[0]);
                    return;
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
