/*
 * Shows the settings screen for one account. It reads the account record from the local database
 * and the saved login data from preferences, then builds a list of actions under a header that
 * holds the account and its subtitle. The phone and email rows appear only when a non-empty
 * password is saved, and the email row also needs the account to allow email. The captions of the
 * rows actually shown are copied, in display order, into an array that goes to AccountDialogHolder
 * together with the account info and the raw saved query, and that holder handles taps. Back and
 * the home arrow reopen MainActivity with nav set to myaccount.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAccountActivity extends androidx.appcompat.app.AppCompatActivity {

  public String account;
  public String prevAccount;
  public DatabaseHelper dbHelper;
  public SQLiteDatabase db;
  public SharedPreferences settings;
  public int accountType;
  /**
   * Number of rows returned by getAccounts(db, false), counted once in onCreate.
   */
  public int accountCount;
  public AccountDialog dialog;
  public AccountDialog confirmDialog;
  public AccountLoadTask accountTask;
  /** The AccountLoadTask started by AccountEditDialogListener mode 1, on the dialog holder's account. */
  public AccountLoadTask otherAccountTask;
  /** Message of the last AccountLoadTask request, shown as a toast. */
  public String errorMessage;
  public DelayedProgressDialog progressDialog;
  public String pendingValue;

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_account);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.account);
    setSupportActionBar(toolbar);

    // Both extras default to empty. When the caller sent no prevAccount, onBackPressed leaves the
    // account extra out.
    prevAccount = getIntent().getExtras().getString("prevAccount", "");
    account = getIntent().getExtras().getString("account", "");

    dbHelper = new DatabaseHelper(this);
    db = dbHelper.getWritableDatabase();
    List<ArrayList<Object>> accounts = new ArrayList<>();
    accounts = dbHelper.getAccounts(db, false);
    accountCount = accounts.size();

    AccountInfo accountInfo = dbHelper.getAccountInfo(db, account);

    // With no records, the NoAccount panel is shown and onCreate returns before the list, header
    // and click listener exist. accountType then keeps its default of 0.
    if (accountInfo.records.isEmpty()) {
      //-no active account, editing impossible
      LinearLayout NoAccount = findViewById(R.id.NoAccount);
      NoAccount.setVisibility(View.VISIBLE);
      return;
    }

    accountType = accountInfo.accountType;
    final String subtitle = accountInfo.subtitle;
    String phone = accountInfo.phoneNumber;
    // An empty number shows the not_entered text. A stored one is formatted through the terminated
    // phone mask by inserting it at position 0.
    if (phone.equals("")) phone = getString(R.string.not_entered);
    else {
      ru.tinkoff.decoro.MaskImpl mask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
      mask.insertAt(0, phone);
      phone = mask.toString();
    }

    String email = accountInfo.emailValue;
    if (email.equals("")) email = getString(R.string.not_entered);

    settings = getSharedPreferences("mysettings", MODE_PRIVATE);
    String query = settings.getString(account, null);
    Map<String, String> queryParams = DatabaseHelper.parseAccountData(query);
    String password = queryParams.get("password");
    // From here on only the presence of a non-empty saved password matters, so the value becomes
    // either the marker "good" or null.
    password = password != null && !password.equals("") ? "good" : null;

    final String[] menuCaption = {
      getString(R.string.account_name),
      getString(R.string.phone),
      getString(R.string.email),
      getString(R.string.reset_pass),
      getString(R.string.remove_account),
      getString(R.string.delete_account)
    };

    int[] menuIcon = {
      R.drawable.ic_account_edit24,
      R.drawable.ic_cellphone24,
      R.drawable.ic_email24,
      R.drawable.ic_lock_reset24,
      R.drawable.ic_account_minus24,
      R.drawable.ic_account_remove
    };

    String[] menuParam = {accountInfo.name, phone, email, "", "", ""};

    List<Map<String, Object>> fillMaps = new ArrayList<Map<String, Object>>();
    // Maps each shown row position to its caption, so the tap handler can tell rows apart after
    // some are skipped. For example, with no saved password the rows are name, reset, remove and
    // delete, so index 1 holds reset_pass rather than phone.
    String[] menuCaptionHidden = new String[6];

    for (int i = 0; i < menuCaption.length; i++) {
      // Rows are recognised by comparing captions with the phone and email strings, so authMenu is
      // true for every other row.
      boolean authMenu = !menuCaption[i].equals(getString(R.string.phone)) && !menuCaption[i].equals(getString(R.string.email));
      if (password == null && !authMenu) continue;
      if (!accountInfo.emailAllowed && menuCaption[i].equals(getString(R.string.email))) continue;
      Map<String, Object> m = new HashMap<String, Object>();
      m.put("image", menuIcon[i]);
      m.put("text1", menuCaption[i]);
      m.put("text2", menuParam[i]);
      fillMaps.add(m);
      menuCaptionHidden[fillMaps.size() - 1] = menuCaption[i];
    }

    String[] from = {"image", "text1", "text2"};

    // массив ID View-компонентов, в которые будут вставлять данные
    int[] to = {R.id.imageViewIcon, R.id.textView1, R.id.textView2};

    // создаем адаптер
    SimpleAdapter simpleAdapter = new SimpleAdapter(this, fillMaps, R.layout.item_cmenu, from, to);
    simpleAdapter.setViewBinder(new AccountViewBinder(this));

    ListView lvSimple = findViewById(R.id.listView);
    // добавляем шапку перед списком
    LayoutInflater inflater = getLayoutInflater();
    View header = inflater.inflate(R.layout.header_account, null);
    TextView textViewM = header.findViewById(R.id.textView1);
    textViewM.setText(account);
    textViewM = header.findViewById(R.id.textView2);
    textViewM.setText(subtitle);
    lvSimple.removeHeaderView(header);
    // The header is added as not selectable, so it sits above the list without acting as a row.
    lvSimple.addHeaderView(header, null, false);

    // определяем список и присваиваем ему адаптер
    lvSimple.setAdapter(simpleAdapter);
    lvSimple.setOnItemClickListener(new AccountDialogHolder(this, menuCaptionHidden, accountInfo, query));
  }

  @Override
  public final void onBackPressed() {
    // Relaunches MainActivity on the myaccount tab, passes the previous account only when one came
    // in, and finishes this screen.
    final Intent intent = new Intent(this, MainActivity.class);
    // sending data to next activity
    intent.putExtra("nav", "myaccount");
    if (!prevAccount.equals("")) intent.putExtra("account", prevAccount);
    startActivity(intent);
    finish();
    super.onBackPressed();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home arrow takes the same back path, and the item still falls through to the
        // superclass handler afterwards.
        this.onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
