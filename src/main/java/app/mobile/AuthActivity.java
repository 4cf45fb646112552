/*
 * Runs the sign-in screen. onCreate reads the launch extras, opens a writable database and wires
 * the two text fields and nine buttons to listener objects that each get this activity and an
 * integer code. The mode extra controls two things: mode 1 shows the welcome layout with a timed
 * spinner, and back navigation depends on the same value. updateEnterButton keeps the enter button
 * enabled only while both fields hold text. onResume resets the toggle group to the enter panel
 * whenever the screen comes back.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButtonToggleGroup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;

public class AuthActivity extends AppCompatActivity {
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public SharedPreferences settings;
    public DelayedProgressDialog service;
    public String lastLogin, lastPhone, savedAccount, account;
    public Integer mode;
    public EditText loginField;
    public EditText passwordField;
    public Button enterButton;
    public MaterialButtonToggleGroup toggleGroup;
    public LinearLayout enterLayout;
    public LinearLayout regLayout;
    public LinearLayout newLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.authorization);
        setSupportActionBar(myToolbar);

        // getExtras() is called outside any try, so the activity must be started with extras. A
        // missing "mode" key reads as 0, which shows no welcome layout and makes back do nothing.
        mode = getIntent().getExtras().getInt("mode");
        String inputAccount;
        try {
            // A missing key gives null here, not the empty string used when the call throws.
            inputAccount = getIntent().getExtras().getString("inputAccount");
        } catch (Exception ex) {
            inputAccount = "";
            ex.printStackTrace();
        }

        try {
            // The default of "" keeps account non-null, so onBackPressed can call equals on it
            // directly.
            account = getIntent().getExtras().getString("account", "");
        } catch (Exception ex) {
            account = "";
            ex.printStackTrace();
        }

        LinearLayout welcomeLayout = findViewById(R.id.welcomeLayout);
        //mysettings - глобальные настройки приложения
        settings = this.getSharedPreferences("mysettings", MODE_PRIVATE);

        // mode is unboxed for this comparison. Only 1 shows the welcome layout and starts
        // showLoading through dialogs().
        if (mode == 1) {
            //Вывод welcome screen
            dialogs().showLoading();
            welcomeLayout.setVisibility(View.VISIBLE);
        } else {
            welcomeLayout.setVisibility(View.GONE);
        }

        loginField = findViewById(R.id.editText1);
        loginField.setText(inputAccount);
        passwordField = findViewById(R.id.editText2);
        // Both fields use the same watcher type, told apart by the second argument: 0 for login, 1
        // for password.
        loginField.addTextChangedListener(new EnterTextWatcher(this, 0));
        passwordField.addTextChangedListener(new EnterTextWatcher(this, 1));

        enterLayout = findViewById(R.id.layoutEnter);
        regLayout = findViewById(R.id.layoutReg);
        newLayout = findViewById(R.id.layoutNew);
        toggleGroup = findViewById(R.id.toggleButton);

        Button buttonEnter = findViewById(R.id.buttonEnter);
        // Kept in a field so that updateEnterButton can change its enabled state later.
        enterButton = buttonEnter;
        // All nine buttons share EnterClickListener, and the integer picks the action. Each code
        // from 0 to 8 appears exactly once across them.
        buttonEnter.setOnClickListener(new EnterClickListener(this, 2));

        Button buttonForgot = findViewById(R.id.buttonForgot);
        buttonForgot.setOnClickListener(new EnterClickListener(this, 3));

        Button buttonProblem = findViewById(R.id.buttonProblem);
        buttonProblem.setOnClickListener(new EnterClickListener(this, 4));

        Button buttonFindAccount = findViewById(R.id.buttonFindAccount);
        buttonFindAccount.setOnClickListener(new EnterClickListener(this, 5));

        Button buttonReg = findViewById(R.id.buttonReg);
        buttonReg.setOnClickListener(new EnterClickListener(this, 6));

        Button buttonNewAccount = findViewById(R.id.buttonNewAccount);
        buttonNewAccount.setOnClickListener(new EnterClickListener(this, 7));

        Button buttonEnterToggle = findViewById(R.id.buttonEnterToggle);
        buttonEnterToggle.setOnClickListener(new EnterClickListener(this, 8));

        Button buttonRegToggle = findViewById(R.id.buttonRegToggle);
        buttonRegToggle.setOnClickListener(new EnterClickListener(this, 0));

        Button buttonNewToggle = findViewById(R.id.buttonNewToggle);
        buttonNewToggle.setOnClickListener(new EnterClickListener(this, 1));
    }

    /**
     * The dialog helpers the decompiled base activity offered (dialogs().showLoading()); this
     * screen is its own helper.
     */
    public final AuthActivity dialogs() {
        return this;
    }

    /**
     * Welcome mode (first start, no PIN): a short loading spinner over the welcome layout. It is a
     * DelayedProgressDialog (shown after 750 ms) that cancels itself after 1.5 s, so it never
     * blocks the form below; it is kept apart from service, which the login task (AccountTask
     * kind 2) owns.
     */
    public final void showLoading() {
        final DelayedProgressDialog welcome = DelayedProgressDialog.showDelayed(this, getString(R.string.loading));
        // The lambda captures the local welcome rather than a field, so it cancels this spinner
        // only, 1500 ms after the call.
        DelayedProgressDialog.uiHandler.postDelayed(() -> {
            try {
                welcome.cancel();
            } catch (RuntimeException ignored) {
                // The screen was left before the spinner ended.
            }
        }, 1500);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onBackPressed() {
        if (mode == 1) {
            // Mode 1 never finishes this screen. moveTaskToBack(true) sends the whole task to the
            // background instead.
            moveTaskToBack(true);
        } else if (mode == 2) {
            // Mode 2 opens MainActivity with nav "myaccount", without finishing this activity. Any
            // other mode ignores back.
            Intent intent = new Intent(AuthActivity.this, MainActivity.class);
            intent.putExtra("nav", "myaccount");
            if (!account.equals("")) {
                intent.putExtra("account", account);
            }
            startActivity(intent);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it follows the same mode
                // rules.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public final void updateEnterButton() {
        // Example: a login of "abc" with an empty password gives lengths 3 and 0, so the button is
        // disabled.
        if (loginField.getText().length() > 0 && passwordField.getText().length() > 0) {
            enterButton.setEnabled(true);
        } else {
            enterButton.setEnabled(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // This runs after onCreate and on every return, so the form always reopens on the enter
        // panel with the other two panels hidden, whatever toggle was last chosen.
        toggleGroup.check(R.id.buttonEnterToggle);
        enterLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        newLayout.setVisibility(View.GONE);
    }
}
