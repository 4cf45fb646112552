/*
 * Builds a request form for one of the user's accounts. Its text fields are masked where needed
 * and mirrored into the string fields and date by PowerQualityTextWatcher. An account spinner is
 * filled from the local database, and a list of attachments is limited to 5. Picked files come
 * back through onActivityResult and are appended to files by AppUtils.addPickedFiles. Deletions
 * arrive through onItemAction, because the AttachmentAdapter built over the same files list
 * reports to this activity. The add-file and submit buttons each carry a PowerQualityClickListener
 * with codes 0 and 1.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

import java.util.ArrayList;
import java.util.Date;

public class PowerQualityActivity extends androidx.appcompat.app.AppCompatActivity implements ItemActionListener {

    public AttachmentAdapter fileAdapter;
    /**
     * Scene root for the delayed transition played when an attachment is removed.
     */
    public LinearLayout rootLayout;

    public String title;

    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    /**
     * Rows from getAccounts; element 0 of each row is the account number string shown in the
     * spinner.
     */
    public ArrayList accounts;
    public String selectedAccount;

    // Texts of the form fields, kept by PowerQualityTextWatcher (its index in brackets):
    // first = request text [0], second = preferred response [1], third = phone [2],
    // fourth = email [3], fifth = full name [4], sixth = place of residence [5],
    // eighth = place of birth [7], ninth = passport serial number [8], tenth = device address [9],
    // eleventh = time of the violation [10]; index 6 (date of birth) goes to date.
    public String firstInputText="", secondInputText="", thirdInputText="", fourthInputText="", fifthInputText="",
            sixthInputText="", eighthInputText="", ninthInputText="", tenthInputText="", eleventhInputText="";

    public Date date=null;

    /**
     * Shared by fileAdapter and AppUtils.addPickedFiles, so it is final and must be changed in
     * place rather than replaced.
     */
    public final ArrayList files = new ArrayList<>();

    @Override
    public void onItemAction(View v, int position, String action) {
        // Plays in sequence a fade-out, then a bounds change started 200 ms later, then a fade-in;
        // children of RecyclerView are excluded from the set.
        TransitionSet set = (TransitionSet) new TransitionSet()
                .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);

                // Only the delete icon of an item from the "file" list removes it. The transition
                // is begun before removal so that the resulting layout change is animated.
                if(v.getId()==R.id.imageDel && action.equals("file")) {
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    fileAdapter.removeItem(position);
                }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Request code that onActivityResult matches to route a picker result to the attachment list.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                // The limit 5 passed here is the same number shown in the file-limit hint built in
                // onCreate.
                AppUtils.addPickedFiles(this,resultCode,data,5,files,fileAdapter);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_quality);

        // The "theme" extra sets the title, defaulting to the power-quality string; getExtras must
        // not be null.
        title=getIntent().getExtras().getString("theme",getResources().getString(R.string.power_quality));
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);


        Bundle extras = getIntent().getExtras();
        // An absent "account" extra becomes "", which then matches no row, so the spinner falls
        // back to the first account.
        String account = extras.getString("account","");

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();


        TextView textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        ListView listView = (ListView) findViewById(R.id.listView);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);


        // Russian phone mask; setHideHardcodedHead hides the mask's fixed leading characters while
        // nothing has been typed.
        MaskImpl maskA = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        maskA.setHideHardcodedHead(true);
        MaskFormatWatcher maskF = new MaskFormatWatcher(maskA);
        maskF.installOn(editTextPhone);
        editTextPhone.addTextChangedListener(new PowerQualityTextWatcher(this,2));


        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(new PowerQualityTextWatcher(this,3));
        EditText editTextFio = (EditText) findViewById(R.id.editTextFio);
        editTextFio.addTextChangedListener(new PowerQualityTextWatcher(this,4));
        EditText editTextAddress = (EditText) findViewById(R.id.editTextAddress);
        editTextAddress.addTextChangedListener(new PowerQualityTextWatcher(this,5));
        EditText editTextDateOfBirthday = (EditText) findViewById(R.id.editTextDateOfBirth);

        // dd.MM.yyyy
        Slot[] dateSlots = new Slot[] {
                PredefinedSlots.digit(),PredefinedSlots.digit(),
                PredefinedSlots.hardcodedSlot('.'),
                PredefinedSlots.digit(),PredefinedSlots.digit(),
                PredefinedSlots.hardcodedSlot('.'),
                PredefinedSlots.digit(),PredefinedSlots.digit(),PredefinedSlots.digit(),PredefinedSlots.digit()
        };
        // The dots are hardcoded slots, so the user types 8 digits and the mask inserts the
        // separators, for example 01021990 shows as 01.02.1990.
        MaskImpl maskB = MaskImpl.createTerminated(dateSlots);
        // maskF is reused; the watcher installed earlier stays on the phone field.
        maskF = new MaskFormatWatcher(maskB);
        maskF.installOn(editTextDateOfBirthday);
        editTextDateOfBirthday.addTextChangedListener(new PowerQualityTextWatcher(this,6));

        EditText editTextBirthPlace = (EditText) findViewById(R.id.editTextBirthPlace);
        editTextBirthPlace.addTextChangedListener(new PowerQualityTextWatcher(this,7));
        EditText editTextPassport = (EditText) findViewById(R.id.editTextPassport);

        maskB = MaskImpl.createTerminated(PredefinedSlots.RUS_PASSPORT);
        maskF = new MaskFormatWatcher(maskB);
        maskF.installOn(editTextPassport);
        editTextPassport.addTextChangedListener(new PowerQualityTextWatcher(this,8));

        EditText editTextDeviceAddress = (EditText) findViewById(R.id.editTextDeviceAddress);
        editTextDeviceAddress.addTextChangedListener(new PowerQualityTextWatcher(this,9));

        EditText editTextViolationsTime = (EditText) findViewById(R.id.editTextViolationsTime);
        editTextViolationsTime.addTextChangedListener(new PowerQualityTextWatcher(this,10));

        EditText editTextRequirements = (EditText) findViewById(R.id.editTextRequirements);
        editTextRequirements.addTextChangedListener(new PowerQualityTextWatcher(this,0));
        EditText editTextResponseWay = (EditText) findViewById(R.id.editTextResponseWay);
        editTextResponseWay.addTextChangedListener(new PowerQualityTextWatcher(this,1));

        accounts = dbHelper.getAccounts(database, false);

        // select is the index of the row matching the account extra, with a later match
        // overwriting an earlier one and 0 when none matches. With rows "111" and "222" and extra
        // "222", select is 1. accounts must hold at least one row for the lookup below.
        int select = 0;
        ArrayList<String> arrayAccounts = new ArrayList();
        for (int i = 0; i < accounts.size(); i++) {
            if(account .equals(((ArrayList) accounts.get(i)).get(0) )) select=i;
            arrayAccounts.add( (String) ((ArrayList) accounts.get(i)).get(0) );
        }
        selectedAccount = (String) ((ArrayList)accounts.get(select)).get(0);

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item1, arrayAccounts);

        adapter
                .setDropDownViewResource(R.layout.simple_spinner_item);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerAccount);
        spinner.setAdapter(adapter);
        spinner.setSelection(select);
        // The listener is given the address view and the email and phone fields along with code 3.
        spinner.setOnItemSelectedListener(new AccountSelectListener(this,textViewAddress,editTextEmail,editTextPhone,3));

        Button button = (Button) findViewById(R.id.buttonAddFile);
        button.setOnClickListener(new PowerQualityClickListener(this,0));

        RecyclerView rvFile = (RecyclerView) findViewById(R.id.rvFile);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new AttachmentAdapter(files,this,"file");
        fileAdapter.listener = this;
        rvFile.setAdapter(fileAdapter);

        TextView textViewFileInfo = (TextView) findViewById(R.id.textViewFileInfo);
        // The hint receives the same limit of 5 as onActivityResult.
        textViewFileInfo.setText(String.format( getString(R.string.file_limit_info), Integer.toString(5)));

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new PowerQualityClickListener(this,1));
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
