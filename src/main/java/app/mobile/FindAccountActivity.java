/*
 * Lets the user find an account by phone number and region. The phone field uses a phone mask and
 * a TextChangeWatcher of kind 4. onClickNext checks the phone text, turns the selected region into
 * a code, and then starts ActionTask of kind 3 with this activity.
 */
package app.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class FindAccountActivity extends androidx.appcompat.app.AppCompatActivity {
  public String account;
  public String regionCode;
  public String prevAccount;
  public DatabaseHelper dbHelper;
  public Integer mode;
  public Spinner regionSpinner;
  /**
   * Starts empty, and onClickNext accepts only a value exactly 18 characters long.
   */
  public String phone = "";
  public String inputAccount = "";
  /** The typed phone reduced to its last 11 digits, as ActionTask kind 3 sends it. */
  public String unusedStringB;

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
  }

  public void onClickNext(final View v) {
    AppUtils.hideKeyboard(this); // Hide keyboard
    // проверить длину и телефон
    if (phone.length() != 18) {
      Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.phone_err), Toast.LENGTH_LONG);
      toast.show();
      return;
    }

    AppUtils.hideKeyboard(this); // Hide keyboard
    // The selected label is compared with the three region strings: zab maps to "ches", bur to
    // "bur" and elista to "el". Any other selection leaves the code empty.
    if (regionSpinner.getSelectedItem().equals(getString(R.string.zab)))
      regionCode = "ches";
    else if (regionSpinner.getSelectedItem().equals(getString(R.string.bur)))
      regionCode = "bur";
    else if (regionSpinner.getSelectedItem().equals(getString(R.string.elista)))
      regionCode = "el";
    else
      regionCode = "";

    // Runs ActionTask kind 3 through execute with no parameters, after phone and regionCode are
    // set.
    new ActionTask(3, this).execute(new Void[0]);

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_account);
    getString(R.string.server);
    // mode, prevAccount and inputAccount come from the starting intent, and the string extras
    // default to empty.
    mode = getIntent().getExtras().getInt("mode");
    prevAccount = getIntent().getExtras().getString("prevAccount", "");
    inputAccount = getIntent().getExtras().getString("inputAccount", "");

    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.find_your_account);
    setSupportActionBar(toolbar);

    LinearLayout inputLayout = findViewById(R.id.inputLayout);
    regionSpinner = findViewById(R.id.spinnerRegion); // Spinner с выбором регионов
    List<String> regions = new ArrayList<>();
    // Spinner entries are added in this order, and onClickNext matches against the same strings.
    regions.add(getString(R.string.zab));
    regions.add(getString(R.string.bur));
    regions.add(getString(R.string.elista));

    ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item1, regions);
    regionAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
    regionSpinner.setAdapter(regionAdapter);

    dbHelper = new DatabaseHelper(this);

    final Button button = findViewById(R.id.button);

    final EditText editText2 = findViewById(R.id.editText2);
    ru.tinkoff.decoro.MaskImpl mask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
    mask.setHideHardcodedHead(true);
    new ru.tinkoff.decoro.watchers.MaskFormatWatcher(mask).installOn(editText2);
    editText2.addTextChangedListener(new TextChangeWatcher(4, this));
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
