/*
 * Collects a contract termination request for one of the stored accounts. onCreate sets up a phone
 * field with an input mask, an email field, cause and disconnection spinners, and an account
 * spinner preselected to the account passed in. It also sets up an attachment list limited to 10
 * files. Listener objects built with this activity and an integer mode handle adding files (mode
 * 0) and submitting (mode 1). Picked files come back through onActivityResult, and delete taps in
 * the list come back through onItemAction, which animates the removal.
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ContractTerminationActivity extends androidx.appcompat.app.AppCompatActivity implements ItemActionListener {
    /**
     * Starts as the label of the preselected spinner row; public so listener objects built with
     * this activity can reach it.
     */
    public String selectedAccount;
    public String title;

    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public String themeText;
    public String emailText;
    public String phoneText;
    public ArrayList accounts;
    /**
     * One list object is passed both to the adapter and to addPickedFiles, so additions and
     * removals act on the same data.
     */
    public final ArrayList files = new ArrayList();
    public AttachmentAdapter fileAdapter;
    public LinearLayout rootLayout;
    public String accountText;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onActivityResult(final int requestCode,
                                       final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the file-pick result; 10 is the file cap, and it matches the limit
        // shown in textViewFileInfo.
        switch (requestCode) {
            case 1:
                AppUtils.addPickedFiles(this, resultCode, data,
                        10, files, fileAdapter);
            default:
                break;
        }
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_termination);

        // The "theme" extra doubles as the toolbar title and falls back to the contract
        // termination string.
        title = getIntent().getExtras().getString("theme", getString(R.string.contract_termination));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);


        setSupportActionBar(toolbar);

        final String account = getIntent().getExtras().getString("account", "");

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        final TextView addressView = findViewById(R.id.textViewAddress);


        final ListView listView = findViewById(R.id.listView);
        rootLayout = findViewById(R.id.rootLayout);

        final EditText phoneEditText = findViewById(R.id.editTextPhone);


        // A terminated mask stops taking characters once the Russian phone number is complete.
        // Hiding the hardcoded head keeps the fixed prefix out of an empty field.
        ru.tinkoff.decoro.MaskImpl phoneMask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
        phoneMask.setHideHardcodedHead(true);

        // The mask watcher is installed before the text watcher; mode 0 of
        // ContractTerminationTextWatcher serves the phone field and mode 1 the email field.
        new ru.tinkoff.decoro.watchers.MaskFormatWatcher(phoneMask).installOn(phoneEditText);
        phoneEditText.addTextChangedListener(new ContractTerminationTextWatcher(this, 0));

        final EditText emailEditText = findViewById(R.id.editTextEmail);
        emailEditText.addTextChangedListener(new ContractTerminationTextWatcher(this, 1));


        final ArrayList<String> causeArray = new ArrayList<>();
        final Spinner causeSpinner = findViewById(R.id.spinnerCause);

        causeArray.add(getString(R.string.ownership_change));
        causeArray.add(getString(R.string.non_residential));
        causeArray.add(getString(R.string.not_used));

        ArrayAdapter<String> causeArrayAdapter = new ArrayAdapter<>(
                this, R.layout.simple_spinner_item1, causeArray);
        causeArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        causeSpinner.setAdapter(causeArrayAdapter);

        final TextView disconnectingView = findViewById(R.id.textViewDisconnecting);

        final Spinner disconnectingSpinner = findViewById(R.id.spinnerDisconnecting);

        final ArrayList<String> disconnectingArray = new ArrayList<>();

        disconnectingArray.add(getString(R.string.with_disconnection));
        disconnectingArray.add(getString(R.string.without_disconnection));

        ArrayAdapter<String> disconnectingArrayAdapter = new ArrayAdapter<>(
                this, R.layout.simple_spinner_item1, disconnectingArray);
        disconnectingArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        disconnectingSpinner.setAdapter(disconnectingArrayAdapter);

        // The cause listener gets both option lists and the disconnection label.
        causeSpinner.setOnItemSelectedListener(new AccountSelectListener( this, causeArray, disconnectingArray, disconnectingView));

        disconnectingSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1, disconnectingArray));

        // Every stored account row has its label at index 0, and that label is compared with the
        // account passed in.
        accounts = dbHelper.getAccounts(database, false);

        // Stays 0 when the passed account is not found, so the first row is preselected. With no
        // stored rows at all, the get below throws, so at least one row is required.
        int selectedAccountNumber = 0;
        final ArrayList<String> spinnerArray = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            // If two rows have the same label, the later one wins, because the loop keeps
            // overwriting the index.
            if (account.equals(((ArrayList) accounts.get(i)).get(0))) {
                selectedAccountNumber = i;
            }
            spinnerArray.add((String) ((ArrayList) accounts.get(i)).get(0));
        }

        selectedAccount = (String) ((ArrayList) accounts.get(selectedAccountNumber)).get(0);

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.simple_spinner_item1, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        final Spinner spinner = findViewById(R.id.spinnerAccount);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(selectedAccountNumber);
        // Mode 1 of AccountSelectListener receives the address, email and phone views for the
        // chosen account.
        spinner.setOnItemSelectedListener(new AccountSelectListener(this, addressView, emailEditText, phoneEditText, 1));

        final Button buttonAddFile = findViewById(R.id.buttonAddFile);
        buttonAddFile.setOnClickListener(new ContractClickListener(this, 0));

        final RecyclerView rvFile = findViewById(R.id.rvFile);
        rvFile.setLayoutManager(new LinearLayoutManager(this));

        // The action string "file" comes back in onItemAction and selects the removal branch
        // there.
        fileAdapter = new AttachmentAdapter(files, this, "file");
        fileAdapter.listener = this;
        rvFile.setAdapter(fileAdapter);


        TextView textViewFileInfo = findViewById(R.id.textViewFileInfo);
        textViewFileInfo.setText(String.format(getString(R.string.file_limit_info),
                Integer.toString(10)));

        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new ContractClickListener(this, 1));


    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemAction(View view, int position, String action) {
        final int id = view.getId();
        TransitionSet set = new TransitionSet();
        // The steps run in order: fade out, then a bounds change delayed 200 ms, then fade in.
        // RecyclerView children are excluded from the set.
        set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);

        // Only taps on the delete icon with action "file" remove anything; any other view or
        // action is ignored.
        if (id == R.id.imageDel) {
            switch (action) {
                case "file":
                    // The transition must begin before removeItem so the layout change that
                    // follows is animated.
                    TransitionManager.beginDelayedTransition(rootLayout, set);
                    fileAdapter.removeItem(position);
                    break;
                default:
                    break;
            }
        }
    }

}
