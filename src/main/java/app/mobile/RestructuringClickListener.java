/*
 * Handles the two buttons of the restructuring form. Type 0 opens a file picker; any other type
 * checks the form and, if every check passes, starts ServerRequestTask.
 */
package app.mobile;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

// Class for handling clicks when filling out a restructuring application
public final class RestructuringClickListener implements View.OnClickListener {
    public final RestructuringFormActivity activity;
    public final int type;

    // Constructor
    public RestructuringClickListener(RestructuringFormActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    // Method for handling a click on a view
    @Override
    public final void onClick(View input) {
        switch (type) {
            case 0:
                // Lets the user pick several files of any type; the result returns to the activity
                // with request code 1.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                activity.startActivityForResult(intent, 1);
                return;
            default:
                RestructuringFormActivity _this = activity;
                final ArrayList<UploadItem> fileArray = _this.fileList;
                // Checks run in this order, and the first failure shows its message and stops: a
                // valid e-mail, a phone of exactly 18 characters, a chosen provider, 1 to 12
                // months, a sum above zero, and at least one file.
                if (!Patterns.EMAIL_ADDRESS.matcher(_this.email).matches()) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                } else if (_this.phone.length() != 18) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                } else if (_this.provider.isEmpty()) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.choice_provider), Toast.LENGTH_LONG).show();
                } else if (_this.monthCount < 1 || _this.monthCount > 12) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.month_limit), Toast.LENGTH_LONG).show();
                } else if (_this.totalSum <= 0.0D) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.restr_service), Toast.LENGTH_LONG).show();
                } else if (fileArray.size() < 1) {
                    Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < fileArray.size(); i++) {
                        // Each file must be at most 5242880 bytes (5 MiB); a single file of
                        // 6,000,000 bytes stops the whole request.
                        if (((UploadItem) fileArray.get(i)).size > 5242880L) {
                            Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // An empty fileName is reported with the office message and blocks the
                    // request.
                    if (_this.fileName.isEmpty()) {
                        Toast.makeText(_this.getApplicationContext(), _this.getString(R.string.restr_office), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Runs ServerRequestTask with type 12 for this activity, only after every
                        // check above has passed.
                        new ServerRequestTask(12, _this).execute(new Void[0]);
                    }
                }
        }
    }
}
