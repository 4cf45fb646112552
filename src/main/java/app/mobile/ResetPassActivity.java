/*
 * Drives a two-step password reset screen. onCreate reads the intent extras and fills the region
 * spinner. It then shows either fixed labels or editable inputs for region and account, and
 * attaches text watchers to the account field and the code field. onClickNext turns the selected
 * region and recovery method into short codes and starts ResetPassTask in mode 1, while
 * onClickNext2 starts it in mode 0. The task and the watchers are handed the activity itself, and
 * the values they may use sit in its public fields, so regionCode and methodCode are filled before
 * the mode 1 task is built.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class ResetPassActivity extends AppCompatActivity {

    public EditText inputAccount;
    public RadioGroup rg;
    public Spinner regionSpinner;
    public DelayedProgressDialog resetRequest;
    public DatabaseHelper dbHelper;
    public SharedPreferences settings;

    public String server;
    public int fromActivity;
    public Integer mode;
    public String regionCode;
    public String methodCode;
    public String account;
    public String prevAccountText;
    public String fcA;
    public String fcE;
    public String enteredCode;
    public Button bt1;
    public Button bt2;
    public ResetPassTask mAuthTask;
    /** Message of the last reset request or code check: shown as a toast or above the code field. */
    public String prevAccount;
    /** Login sent to the server: the typed account, or the login saved for it in settings. */
    public String userName;
    /** The confirmation code typed in editText4, sent by ResetPassTask mode 0. */
    public String confirmCode;

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The selected spinner label is compared with the three region strings in order: choosing the
     * R.string.bur entry gives regionCode "bur", and an unmatched label gives an empty code. The
     * checked radio button is mapped the same way, and with no button checked methodCode is empty.
     */
    public void onClickNext(View view) {
        // getCurrentFocus is null when no view holds focus, so the keyboard is hidden only when
        // there is a window token to pass.
        View kbWrapper = getCurrentFocus();
        if (kbWrapper != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(kbWrapper.getWindowToken(), 0);
        }

        // регион
        if (regionSpinner.getSelectedItem().equals(getString(R.string.zab))) regionCode = "ches";
        else if (regionSpinner.getSelectedItem().equals(getString(R.string.bur))) regionCode = "bur";
        else if (regionSpinner.getSelectedItem().equals(getString(R.string.elista))) regionCode = "el";
        else regionCode = "";

        // способ восстановления
        if (rg.getCheckedRadioButtonId() == R.id.radioEmail) methodCode = "email";
        else if (rg.getCheckedRadioButtonId() == R.id.radioPhone) methodCode = "phone";
        else methodCode = "";

        // The task is kept in mAuthTask, and regionCode and methodCode must already be set at this
        // point.
        mAuthTask = new ResetPassTask(this, 1);
        mAuthTask.execute();
    }

    public void onClickNext2(View view) {
        View kbWrapper = getCurrentFocus();
        if (kbWrapper != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(kbWrapper.getWindowToken(), 0);
        }

        // Mode 0 is the confirmation-code step, and unlike mode 1 this task is not stored in
        // mAuthTask.
        new ResetPassTask(this, 0).execute();
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);

        server = getString(R.string.server);

        Intent myIntent = getIntent();
        // getExtras() must be non-null, so callers always have to supply extras. A missing "mode"
        // reads as 0, a missing fromActivity or org_id as 1, and missing strings as empty.
        mode = myIntent.getExtras().getInt("mode");
        prevAccountText = myIntent.getExtras().getString("prevAccount", "");
        account = myIntent.getExtras().getString("inputAccount", "");
        fromActivity = myIntent.getExtras().getInt("fromActivity",1);
        // org_id is used as a 1-based position in the region list built below.
        int sso_org_code = myIntent.getExtras().getInt("org_id", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pass_reset);
        setSupportActionBar(toolbar);

        dbHelper = new DatabaseHelper(this);
        settings = getSharedPreferences("mysettings", MODE_PRIVATE);

        Spinner regSpinner = (Spinner) findViewById(R.id.spinnerRegion);
        regionSpinner = regSpinner;
        rg = (RadioGroup) findViewById(R.id.methodRadio);

        // Spinner for regions
        final ArrayList<String> regionList = new ArrayList<>();
        regionList.add(getString(R.string.zab));
        regionList.add(getString(R.string.bur));
        regionList.add(getString(R.string.elista));

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, R.layout.simple_spinner_item1, regionList);
        dataAdapter2.setDropDownViewResource(R.layout.simple_spinner_item);
        regSpinner.setAdapter(dataAdapter2);
        // Example: org_id 2 selects index 1, the R.string.bur entry, and any org_id above 3 falls
        // back to the first entry.
        if (sso_org_code > regionList.size()) regSpinner.setSelection(0);
        else regSpinner.setSelection(sso_org_code-1);

        TextView regTextView = (TextView) findViewById(R.id.textViewRegion);
        // The label copies the spinner's initial choice and is what the user sees when the region
        // is fixed.
        regTextView.setText(regSpinner.getSelectedItem().toString());

        TextView accountTextView = (TextView) findViewById(R.id.textViewAccount);
        accountTextView.setText(account);

        final LinearLayout accountLayout1 = (LinearLayout) findViewById(R.id.layoutAccount);
        final TextInputLayout accountLayout2 = (TextInputLayout) findViewById(R.id.inputLayoutAccount);

        // fixed region and account when fromActivity is 1, editable ones otherwise
        if (fromActivity == 1) {
            regSpinner.setVisibility(View.GONE);
            regTextView.setVisibility(View.VISIBLE);
            accountLayout2.setVisibility(View.GONE);
            accountLayout1.setVisibility(View.VISIBLE);
        }
        else {
            regSpinner.setVisibility(View.VISIBLE);
            regTextView.setVisibility(View.GONE);
            accountLayout2.setVisibility(View.VISIBLE);
            accountLayout1.setVisibility(View.GONE);
        }

        bt1 = (Button) findViewById(R.id.button);
        bt2 = (Button) findViewById(R.id.button2);

        // The local variable shadows the field of the same name, and the next line stores it so it
        // stays reachable through the activity.
        EditText inputAccount = (EditText ) findViewById(R.id.editText1);
        this.inputAccount = inputAccount;
        inputAccount.setText(account);

        // The account is trimmed, so an empty or whitespace-only account such as "  " starts with
        // the first button disabled.
        if (account.trim().equals("")) bt1.setEnabled(false);
        else bt1.setEnabled(true);

        EditText _passA = (EditText) findViewById(R.id.editText4);
        // The watchers are added after the setText call above, so pre-filling the account does not
        // trigger them. Mode 0 watches the code field and mode 1 watches the account field.
        _passA.addTextChangedListener(new ResetPassTextWatcher(this, 0));
        this.inputAccount.addTextChangedListener(new ResetPassTextWatcher(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }
}
