/*
 * Handles three buttons of VerifyActivity, chosen by actionType. Mode 0 opens a verification page,
 * built by databaseHelper, in a browser. Mode 1 lets the user pick files. Any other mode validates
 * the form and, if it passes, starts ServerRequestTask 13. The checks run in order, and the first
 * failure shows a toast and stops.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class VerifyClickListener implements View.OnClickListener
{
    public final VerifyActivity activity;
    public final int actionType;

    public VerifyClickListener(final VerifyActivity activity, final int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.actionType) {
            default: {
                final VerifyActivity activity = this.activity;
                final ArrayList files = activity.files;
                // firstName needs at least 10 characters and fails with the phone error text;
                // lastName must match the platform email pattern.
                if (activity.firstName.length() < 10) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                }
                else if (!Patterns.EMAIL_ADDRESS.matcher(activity.lastName).matches()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                }
                else {
                    // At least one file is required; an empty list shows doc_err.
                    if (files.size() >= 1) {
                        for (int i = 0; i < files.size(); ++i) {
                            // 5 MB per attached file
                            if (((UploadItem)files.get(i)).size > 5242880) {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        new ServerRequestTask(13, activity).execute(new Void[0]);
                        return;
                    }
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                // Any MIME type with multiple selection; the chosen files come back to the
                // activity's onActivityResult with request code 1.
                final Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 1);
                return;
            }
            case 0: {
                final VerifyActivity activity2 = this.activity;
                final Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(activity2.databaseHelper.buildVerifyUrl(activity2.account, activity2.userName, activity2.region)));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chrome is tried first; when it is not installed, the package restriction is
                // dropped and the system picks any app for the URL.
                intent2.setPackage("com.android.chrome");
                try {
                    activity2.startActivity(intent2);
                }
                catch (ActivityNotFoundException ex) {
                    intent2.setPackage(null);
                    activity2.startActivity(intent2);
                }
                return;
            }
        }
    }
}
