/*
 * Shows a problem-entry screen where a TextChangeWatcher tracks the input and a define action
 * hides the keyboard before starting AccountTask. A copy action puts the login field's value on
 * the clipboard. Only loginView and sendButton among the public fields are assigned here, and
 * login, title and problemText are left to other code.
 */
package app.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ProblemActivity extends androidx.appcompat.app.AppCompatActivity {

    public DelayedProgressDialog sender;

    public TextView loginView;
    public Button sendButton;

    public String login, title, problemText;
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Copies the current login value under the login label and confirms with a long toast.
     */
    public void onClickCopyLogin(View view) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(R.string.login), login);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), getString(R.string.login_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * The keyboard is hidden only when some view has focus, because getCurrentFocus returns null
     * otherwise.
     */
    public void onClickDefine(View view) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // AccountTask runs with code 7 and a reference to this activity.
        new AccountTask(7,this).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);

        getIntent().getExtras().getInt("mode");
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.enter_problem);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.problemTitle);
        loginView = (TextView) findViewById(R.id.textViewLogin);
        sendButton = (Button) findViewById(R.id.button);

        EditText editText = (EditText) findViewById(R.id.editText1);
        // Every edit of the problem text goes to TextChangeWatcher code 5.
        editText.addTextChangedListener(new TextChangeWatcher(5,this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up calls the base onBackPressed directly.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
