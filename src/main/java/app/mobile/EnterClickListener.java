/*
 * Handles the buttons of AuthActivity according to an action code fixed at construction. Codes 0
 * and 1, and any code outside 0 to 7, switch which of the enter, registration and new layouts is
 * visible, always leaving exactly one shown. Code 2 reads the login and password, rejects an
 * account already stored in the local database and otherwise starts AccountTask 2. Codes 3 to 6
 * open other activities and pass the current mode, and code 7 opens a link in an external viewer.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public final class EnterClickListener implements View.OnClickListener {

    public final int action;
    public final AuthActivity activity;

    public EnterClickListener(AuthActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.enterLayout.setVisibility(View.GONE);
                activity.regLayout.setVisibility(View.VISIBLE);
                activity.newLayout.setVisibility(View.GONE);
                break;
            case 1:
                activity.enterLayout.setVisibility(View.GONE);
                activity.regLayout.setVisibility(View.GONE);
                activity.newLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Check if no view has focus:
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Both values are stored on the activity before the task starts, because
                // AccountTask receives only the activity.
                activity.savedAccount = activity.loginField.getText().toString();
                activity.lastLogin = activity.passwordField.getText().toString();

                // The duplicate check only consults the local database; when the account is found,
                // a long toast is shown and no task starts.
                if (activity.dbHelper.accountExists(activity.database, activity.savedAccount)) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.account_already_exist), Toast.LENGTH_LONG).show();
                } else {
                    new AccountTask(2, activity).execute();
                }
                break;
            case 3:
                // prevAccount carries the activity's current account, and inputAccount carries the
                // login field's text at the moment of the click.
                Intent intent = new Intent(activity, ResetPassActivity.class);
                intent.putExtra("mode", activity.mode);
                intent.putExtra("prevAccount", activity.account);
                intent.putExtra("inputAccount", activity.loginField.getText().toString());
                // The fixed value 2 is passed as "fromActivity"; only this case sets that extra.
                intent.putExtra("fromActivity", 2);
                activity.startActivity(intent);
                break;
            case 4:
                Intent intent2 = new Intent(activity, ProblemActivity.class);
                intent2.putExtra("mode", activity.mode);
                activity.startActivity(intent2);
                break;
            case 5:
                Intent intent3 = new Intent(activity, FindAccountActivity.class);
                intent3.putExtra("mode", activity.mode);
                activity.startActivity(intent3);
                break;
            case 6:
                Intent intent4 = new Intent(activity, RegistrationActivity.class);
                intent4.putExtra("mode", activity.mode);
                intent4.putExtra("prevAccount", activity.account);
                intent4.putExtra("inputAccount", activity.loginField.getText().toString());
                activity.startActivity(intent4);
                break;
            case 7:
                // The address comes from a string resource and goes to whichever app handles
                // ACTION_VIEW; startActivity throws ActivityNotFoundException when no app does.
                Uri uri = Uri.parse(activity.getString(R.string.new_contract_service));
                Intent intent5 = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent5);
                break;
            // Any code outside 0 to 7, for example 8, returns to the enter layout.
            default:
                activity.enterLayout.setVisibility(View.VISIBLE);
                activity.regLayout.setVisibility(View.GONE);
                activity.newLayout.setVisibility(View.GONE);
                break;
        }
    }
}
