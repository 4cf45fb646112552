package app.mobile;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

/**
 * Buttons of the power quality complaint. Kind 0 opens the file picker (result code 1); any other
 * kind checks the form, stopping at the first failure, and sends it with ServerRequestTask 8.
 */
public final class PowerQualityClickListener implements View.OnClickListener {
    public final PowerQualityActivity activity;
    public final int kind;

    public PowerQualityClickListener(PowerQualityActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        PowerQualityActivity a = activity;
        if (kind == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            a.startActivityForResult(intent, 1);
            return;
        }
        AppUtils.hideKeyboard(a);
        int error = 0;
        if (!Patterns.EMAIL_ADDRESS.matcher(a.fourthInputText).matches()) {
            error = R.string.email_err;
        } else if (a.thirdInputText.length() != 18) {
            error = R.string.phone_err;
        } else if (a.date == null) {
            error = R.string.enter_date_of_birth;
        } else {
            for (Object file : a.files) {
                // 5 MiB per file, as on the other request forms.
                if (((UploadItem) file).size > 5242880) {
                    error = R.string.size_limit_error;
                    break;
                }
            }
        }
        if (error != 0) {
            Toast.makeText(a.getApplicationContext(), a.getString(error), Toast.LENGTH_LONG).show();
        } else {
            new ServerRequestTask(8, a).execute(new Void[0]);
        }
    }
}
