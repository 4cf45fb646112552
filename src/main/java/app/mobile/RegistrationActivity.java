/*
 * Runs a registration form. onCreate reads the launch mode, previous account and typed account
 * from the intent extras, then wires the form fields to RegistrationFieldWatcher instances, each
 * given this activity and its own integer code. The phone field gets a Russian phone mask.
 * onClickNext checks the account, phone, email and rules checkbox held in this activity's public
 * fields, maps the region spinner to a region code and starts SendRegistrationTask.
 * resetAddressFrom keeps the city, street, house and flat pickers consistent by clearing every
 * level below the one just chosen. Picked attachments arrive through onActivityResult, and
 * deleting one runs an animated layout change.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

import java.util.ArrayList;
import java.util.Date;

public class RegistrationActivity extends AppCompatActivity implements ItemListener {

    public DelayedProgressDialog dataStore;
    public String serverUrl;
    public DatabaseHelper databaseHelper;
    /**
     * Read in onCreate from the "mode" extra; getInt gives 0 when the extra is absent.
     */
    public Integer mode;
    /**
     * Null until onClickNext assigns "ches", "bur", "el" or "" from the spinner, so onClickTerms
     * depends on onClickNext having run first.
     */
    public String regionCode;
    /**
     * Seeded from the "inputAccount" extra and shown in the account field; onClickNext rejects an
     * empty value.
     */
    public String accountNumber = "";
    public String phoneNumber;

    public LinearLayout inputLayout;
    public LinearLayout addressLayout;
    public LinearLayout userTermsLayout;
    public LinearLayout promocodeLayout;
    public LinearLayout personalDataLayout;
    public LinearLayout checkFailedLayout;
    public LinearLayout confirmLayout;
    public Button confirmButton;
    public Button secondButton;
    public CheckBox rulesCheckBox;
    public TextView promoErrorView;
    /**
     * Taken from the "prevAccount" extra, defaulting to an empty string.
     */
    public String previousAccount;
    public Button checkButton;
    public String savedValue;
    public String email = "";
    /**
     * onClickNext accepts only exactly 18 characters, which is the length of a complete masked
     * number such as "+7 (999) 123-45-67".
     */
    public String phone = "";
    public boolean isValid = false;

    public String fullName;
    public Spinner regionSpinner;
    public String cityName = "";
    public String cityCode = "";
    public String streetName = "";
    public String houseNumber = "";
    public String flatNumber = "";

    /**
     * Address levels from coarsest to finest; resetAddressFrom takes the level that was just
     * chosen.
     */
    public enum AddressLevel {
        CITY,
        STREET,
        HOUSE,
        FLAT
    }
    public TextView cityView;
    public TextView streetView;
    public TextView houseView;
    public TextView flatView;

    public ItemListAdapter cityOption;
    public ItemListAdapter streetOption;
    public ItemListAdapter houseOption;


    public ItemListAdapter flatOption;

    public LinearLayout flatLayout;

    /**
     * These four lists back the address pickers; resetAddressFrom clears the street, house and
     * flat lists when a coarser level changes.
     */
    public final ArrayList cityList = new ArrayList<>();
    public final ArrayList streetList = new ArrayList<>();
    public final ArrayList houseList = new ArrayList<>();
    public final ArrayList flatList = new ArrayList<>();

    public String firstName = "";
    public String lastName = "";
    public String middleName = "";
    public String birthPlace = "";
    public Date birthDate = null;
    public String documentNumber = "";
    public String documentIssuer = "";
    public Date documentDate = null;

    public RecyclerView attachmentList;
    public AttachmentAdapter attachmentAdapter;

    public LinearLayout attachmentsContainer;

    /**
     * Passed with attachmentAdapter to AppUtils.addPickedFiles; the attachment list is shown only
     * while this list has items.
     */
    public final ArrayList attachedFiles = new ArrayList<>();


    /**
     * Each branch resets only the levels below the given one: it restores their prompt text,
     * clears their lists and values, enables the next picker and disables deeper ones. Confirm
     * stays disabled until a flat is chosen. For example, STREET clears the house and flat,
     * enables the house picker and disables the flat picker. FLAT only enables confirm. The CITY
     * branch leaves the city value itself alone, because the caller has just set it.
     */
    public static void resetAddressFrom(RegistrationActivity activity, AddressLevel level) {
        ArrayList houseList = activity.houseList;
        ArrayList flatList = activity.flatList;
        if(level == AddressLevel.CITY){
            activity.streetView.setText(activity.getString(R.string.select_street));
            activity.streetList.clear();
            activity.streetName = "";
            activity.houseView.setText(activity.getString(R.string.select_house));
            houseList.clear();
            activity.houseNumber = "";
            activity.flatView.setText(activity.getString(R.string.select_flat));
            flatList.clear();
            activity.flatNumber = "";
            activity.streetView.setEnabled(true);
            activity.houseView.setEnabled(false);
            activity.flatView.setEnabled(false);
            // Every non-FLAT branch makes the flat row visible again, even if it was hidden
            // earlier.
            activity.flatLayout.setVisibility(View.VISIBLE);
            activity.confirmButton.setEnabled(false);
        }

        if(level == AddressLevel.STREET){
            activity.houseView.setText(activity.getString(R.string.select_house));
            houseList.clear();
            activity.houseNumber = "";
            activity.flatView.setText(activity.getString(R.string.select_flat));
            flatList.clear();
            activity.flatNumber = "";
            activity.streetView.setEnabled(true);
            activity.houseView.setEnabled(true);
            activity.flatView.setEnabled(false);
            activity.flatLayout.setVisibility(View.VISIBLE);
            activity.confirmButton.setEnabled(false);
        }

        if(level == AddressLevel.HOUSE){
            activity.flatView.setText(activity.getString(R.string.select_flat));
            flatList.clear();
            activity.flatNumber = "";
            activity.streetView.setEnabled(true);
            activity.houseView.setEnabled(true);
            activity.flatView.setEnabled(true);
            activity.flatLayout.setVisibility(View.VISIBLE);
            activity.confirmButton.setEnabled(false);
        }

        if(level == AddressLevel.FLAT){
        activity.confirmButton.setEnabled(true);
        }
    }

    @Override
    public final void onItemAction(View view, final int position, String action) {
        // Sequential means fade-out finishes first, then bounds change after a further 200 ms
        // delay, then fade-in. Children of any RecyclerView are excluded so the list's own rows
        // are not animated by this set.
        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200L))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);

        // Only a tap on the delete icon of an item tagged "file" is handled; every other view or
        // action is ignored.
        if (view.getId() == R.id.imageDel && action.equals("file")) {

            // The delayed transition has to begin before the item is removed, so the framework can
            // capture the layout before and after the change.
            TransitionManager.beginDelayedTransition(attachmentsContainer, set);
            attachmentAdapter.removeItem(position);

            // The list is hidden once the last attachment is gone and shown again as soon as one
            // remains.
            if (attachedFiles.size() == 0) {
                attachmentList.setVisibility(View.GONE);
            } else {
                attachmentList.setVisibility(View.VISIBLE);
            }
            return;
        }
    }

    /** Nothing on this screen reports an index change. */
    @Override
    public final void onIndexChanged(int newIndex) {
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Wrapping the base context with ViewPump sends view inflation for this activity through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any request code other than 1 are ignored after the superclass sees them.
        if (requestCode != 1) {
            return;
        }
        AttachmentAdapter adapter = attachmentAdapter;
        ArrayList files = attachedFiles;
        // Hands the result code, intent, the number 5, the backing list and its adapter to
        // AppUtils.addPickedFiles. The visibility check below then reads the list as it stands
        // afterwards.
        AppUtils.addPickedFiles(this, resultCode, data, 5, files, adapter);

        if (attachedFiles.size() == 0) {
            attachmentList.setVisibility(View.GONE);
        } else {
            attachmentList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        serverUrl = getString(R.string.server);
        // getExtras() must not be null here, so this activity has to be started with an extras
        // bundle.
        mode = this.getIntent().getExtras().getInt("mode");
        previousAccount = this.getIntent().getExtras().getString("prevAccount", "");
        accountNumber = this.getIntent().getExtras().getString("inputAccount", "");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.registration);
        setSupportActionBar(toolbar);

        inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        addressLayout = (LinearLayout) findViewById(R.id.layoutAddress);
        checkFailedLayout = (LinearLayout) findViewById(R.id.layoutCheckFaled);
        personalDataLayout = (LinearLayout) findViewById(R.id.layoutPersonalData);
        userTermsLayout = (LinearLayout) findViewById(R.id.userTermsLayout);
        confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
        promocodeLayout = (LinearLayout) findViewById(R.id.layoutPromocode);
        personalDataLayout = (LinearLayout) findViewById(R.id.layoutPersonalData);
        flatLayout = (LinearLayout) findViewById(R.id.layoutFlat);
        regionSpinner = (Spinner) findViewById(R.id.spinnerRegion);
        // The order of these labels fixes the spinner positions. onClickNext maps a selection back
        // to a region code by comparing the selected text with these same strings.
        ArrayList areas1 = new ArrayList<String>();
        areas1.add(getString(R.string.zab));
        areas1.add(getString(R.string.bur));
        areas1.add(getString(R.string.elista));
        ArrayAdapter regionSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item1, areas1);
        regionSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        regionSpinner.setAdapter(regionSpinnerAdapter);
        databaseHelper = new DatabaseHelper(this);

        TextView textView = (TextView) findViewById(R.id.textView1);
        // LinkMovementMethod makes links inside these text views respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView = (TextView) findViewById(R.id.textViewPromo);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView = (TextView) findViewById(R.id.textViewConcact);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button firstButton = (Button) findViewById(R.id.button);
        secondButton = (Button) findViewById(R.id.button2);
        checkButton = (Button) findViewById(R.id.button3);
        EditText accountView = (EditText) findViewById(R.id.editText1);
        accountView.setText(accountNumber);
        EditText phoneView = (EditText) findViewById(R.id.editText2);
        EditText emailView = (EditText) findViewById(R.id.editText3);
        rulesCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        EditText promocodeView = (EditText) findViewById(R.id.editTextPromocode);
        EditText fullNameView = (EditText) findViewById(R.id.editText4);
        fullNameView.addTextChangedListener(new RegistrationFieldWatcher(this, 6));
        accountView.addTextChangedListener(new RegistrationFieldWatcher(this, 9));

        promoErrorView = (TextView) findViewById(R.id.textViewPromoError);

        // A terminated mask stops accepting input once every slot is filled. Hiding the hardcoded
        // head keeps the fixed country prefix out of view until the user starts typing.
        MaskImpl phoneInputFormatter = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        phoneInputFormatter.setHideHardcodedHead(true);
        // The mask watcher is installed before the registration watcher, so it is attached first.
        new MaskFormatWatcher(phoneInputFormatter).installOn(phoneView);
        phoneView.addTextChangedListener(new RegistrationFieldWatcher(this, 10));
        emailView.addTextChangedListener(new RegistrationFieldWatcher(this, 11));

        rulesCheckBox.setOnCheckedChangeListener(new NoOpCheckedChangeListener());

        ((CheckBox) findViewById(R.id.checkBox2)).setOnCheckedChangeListener(new ToggleEnabler(2, this));

        promocodeView.addTextChangedListener(new RegistrationFieldWatcher(this, 12));
        Button resumeButton = (Button) findViewById(R.id.buttonResume);
        resumeButton.setOnClickListener(new RegistrationClickListener(this, 6));

    }


    /**
     * For region "el" the extra value passed to buildTermsUrl is "last first middle", each part
     * trimmed; for other regions it is empty. The URL is opened in Chrome first. If Chrome is not
     * installed, the package restriction is dropped and any app that can view the URL is used. If
     * no app can handle it, the second startActivity throws.
     */
    public void onClickTerms(View view) {
        String index = "";
        if (regionCode.equals("el")) {
            index = lastName.trim() + " " + firstName.trim() + " " + middleName.trim();
        }
        String url = databaseHelper.buildTermsUrl(accountNumber, fullName, regionCode, index,  email.trim());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            browserIntent.setPackage(null);
            startActivity(browserIntent);
        }
    }
    /**
     * The checks run in a fixed order, and the first failure shows a long toast and stops. The
     * order is: non-empty account, 18-character phone, email and then the rules checkbox.
     */
    public void onClickNext(View view) {
        AppUtils.hideKeyboard(this);
        if ((accountNumber.length() == 0)) {
            Toast.makeText(getApplicationContext(), getString(R.string.account_err), Toast.LENGTH_LONG).show();
            return;
        }
        if ((phone.length() != 18)) {
            Toast.makeText(getApplicationContext(), getString(R.string.phone_err), Toast.LENGTH_LONG).show();
            return;
        }
        // Email is optional: a blank or whitespace-only value passes, and anything else must match
        // Patterns.EMAIL_ADDRESS after trimming.
        if ((!email.trim().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches())) {
            Toast.makeText(getApplicationContext(), getString(R.string.email_err), Toast.LENGTH_LONG).show();
            return;
        }
        if (!rulesCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), getString(R.string.rules_err), Toast.LENGTH_LONG).show();
            return;
        }
        AppUtils.hideKeyboard(this);
        // A selection matching none of the three labels leaves regionCode as an empty string
        // rather than null.
        if (regionSpinner.getSelectedItem().equals(getString(R.string.zab))) {
            regionCode = "ches";
        } else if (regionSpinner.getSelectedItem().equals(getString(R.string.bur))) {
            regionCode = "bur";
        } else if (regionSpinner.getSelectedItem().equals(getString(R.string.elista))) {
            regionCode = "el";
        } else {
            regionCode = "";
        }

        // The registration request runs only after every check above has passed and regionCode is
        // set.
        new SendRegistrationTask(this).execute();
    }

    public void onClickNext2(View view) {
        AppUtils.hideKeyboard(this);
        // Both onClickNext2 and onClickNext3 start AuthHolder with this activity; they differ only
        // in the integer passed, 1 here and 2 below.
        new AuthHolder(this, 1).execute();
    }

    public void onClickNext3(View view) {
        AppUtils.hideKeyboard(this);
        new AuthHolder(this, 2).execute();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // This item id returns to the previous screen through onBackPressed and reports the event
        // as handled; other items go to the superclass.
        if (menuItem.getItemId() == 16908332) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
