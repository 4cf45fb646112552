package app.mobile;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

/**
 * Buttons of RequestAddActivity. Kind 0 opens the file picker (result code 1); any other kind
 * checks the request, stopping at the first failure, and sends it with ServerRequestTask 11.
 */
public final class RequestAddClickListener implements View.OnClickListener {
    public final RequestAddActivity activity;
    public final int kind;

    public RequestAddClickListener(RequestAddActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        RequestAddActivity a = activity;
        if (kind == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            a.startActivityForResult(intent, 1);
            return;
        }
        AppUtils.hideKeyboard(a);
        int error = 0;
        // Until a theme is picked, theme holds the spinner's prompt (or "" for the prompt's code).
        if (a.theme.isEmpty() || a.theme.equals(a.getString(R.string.choose_request_theme))) {
            error = R.string.choose_request_theme;
        } else if (a.extraText.length() != 18) {
            error = R.string.phone_err;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(a.extraNote).matches()) {
            error = R.string.email_err;
        } else if (a.requireAttach && a.files.isEmpty()) {
            error = R.string.doc_err;
        } else {
            for (Object file : a.files) {
                if (((UploadItem) file).size > 5242880) {
                    error = R.string.size_limit_error;
                    break;
                }
            }
        }
        if (error != 0) {
            Toast.makeText(a.getApplicationContext(), a.getString(error), Toast.LENGTH_LONG).show();
        } else {
            new ServerRequestTask(11, a).execute(new Void[0]);
        }
    }
}
