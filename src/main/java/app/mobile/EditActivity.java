/*
 * Edits one account field and confirms the change. The mode extra picks the field: 1 for the
 * account name, 2 for a phone number, 3 for email, and any other value gets a plain text field
 * with no hint. The field is prefilled with the data extra, and its hint, input type and, for
 * phones, its input mask follow the mode. The three action buttons, the user-terms button, two
 * text watchers and the terms checkbox all receive this activity, so they share its public fields,
 * such as the typed values, the region code and the progress dialog. The region code comes from
 * the account type stored in the local database.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

public class EditActivity extends androidx.appcompat.app.AppCompatActivity {
  public String account;
  public String prevAccount;
  public String data;
  public String inputValue;
  public Button button1;
  public Button button2;
  public Button button3;
  public AccountTask accountTask;
  public String enteredValue;
  public String secondValue;
  public DatabaseHelper dbHelper;
  public SQLiteDatabase db;
  public String resultValue;
  public String serverName;
  public String regionCode;
  public SharedPreferences settings;
  /**
   * Read with getInt, so a missing extra gives 0 and falls through to the plain-text branch.
   */
  public Integer mode;
  /** The new value typed in editText1 (name, phone digits or email); EditDataTask sends and stores it. */
  public String unusedString;
  /** The confirmation code typed in editText2. */
  public String confirmCode;
  /** Message of the last request, shown as a toast or above the code field. */
  public String message;
  /** Login sent with the code: the account, or the login saved for it in settings. */
  public String username;
  public DelayedProgressDialog progressDialog;

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.edit);
    setSupportActionBar(toolbar);

    serverName = getString(R.string.server);
    mode = getIntent().getExtras().getInt("mode");
    account = getIntent().getExtras().getString("account", "");
    prevAccount = getIntent().getExtras().getString("prevAccount", "");
    data = getIntent().getExtras().getString("data", "");

    dbHelper = new DatabaseHelper(getApplicationContext());
    db = dbHelper.getWritableDatabase();
    settings = getSharedPreferences("mysettings", MODE_PRIVATE);

    AccountInfo accountInfo = dbHelper.getAccountInfo(db, account);
    int accountType = accountInfo.accountType;
    // Type 2 gives "bur" and type 3 gives "el". Any other type, including 0 for an unknown
    // account, gives "ches".
    if (accountType == 2)
      regionCode = "bur"; // если счет в Бурятии
    else if (accountType == 3)
      regionCode = "el"; // если счет в Калмыкии
    else
      regionCode = "ches";

    button1 = findViewById(R.id.button);
    // Every button uses the same listener class, and the second argument (0 to 3) tells it which
    // button was pressed.
    button1.setOnClickListener(new ActionClickListener4(this, 0));
    button2 = findViewById(R.id.button2);
    button2.setOnClickListener(new ActionClickListener4(this, 1));
    button3 = findViewById(R.id.button3);
    button3.setOnClickListener(new ActionClickListener4(this, 2));
    final Button buttonTerms = findViewById(R.id.buttonUserTerms);
    buttonTerms.setOnClickListener(new ActionClickListener4(this, 3));

    final TextInputLayout textInputLayout = findViewById(R.id.TextInputLayout1);
    final EditText editText = findViewById(R.id.editText1);

    String text = "";
    int inputType = 0;
    if (mode == 1) {
      text = getString(R.string.account_name);
      inputType = InputType.TYPE_CLASS_TEXT;
    } else if (mode == 2) {
      // For phones the mask formats the text as it is typed. Hiding the hardcoded head keeps the
      // fixed prefix out of view until input starts.
      ru.tinkoff.decoro.MaskImpl mask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
      mask.setHideHardcodedHead(true);
      new ru.tinkoff.decoro.watchers.MaskFormatWatcher(mask).installOn(editText);
      text = getString(R.string.phone);
      inputType = InputType.TYPE_CLASS_PHONE;
    } else if (mode == 3) {
      text = getString(R.string.email);
      inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    } else {
      inputType = InputType.TYPE_CLASS_TEXT;
    }

    textInputLayout.setHint(text);
    editText.setInputType(inputType);
    editText.setText(data);
    // Index 0 watches the value field, and index 1 below watches the code field.
    editText.addTextChangedListener(new EditTextWatcher(this, 0));

    final EditText textNic = findViewById(R.id.editText2);
    textNic.addTextChangedListener(new EditTextWatcher(this, 1));
    final CheckBox checkBoxTerms = findViewById(R.id.checkBoxTerms);
    // A ToggleEnabler of kind 0 reacts to the terms checkbox.
    checkBoxTerms.setOnCheckedChangeListener(new ToggleEnabler(0, this));
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home arrow only goes back and does not start another screen.
        super.onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
