/*
 * Shows a phone entry screen with a code field and a terms checkbox for one account inside
 * MainActivity. The account and the navigation target come from the fragment arguments, and the
 * account's org id sets orgType. The account's status decides whether the empty form is shown or
 * control moves on to nav. Four buttons, two text watchers and the checkbox are wired to helper
 * listeners that work through this fragment's public fields. A LookupTask runs on creation when
 * the balance is at least 1.
 */
package app.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

public class PhoneAuthFragment extends Fragment {

    public View rootView;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public SharedPreferences settings;
    /**
     * Created in onCreateView and executed there only when balance is at least 1.
     */
    public LookupTask loadTask;
    public ProgressDialog progressDialog;

    public EditText phoneEditText;
    public EditText codeEditText;
    public CheckBox termsCheckBox;

    public LinearLayout inputLayout;
    public LinearLayout userTermsLayout;
    public LinearLayout confirmLayout;
    public TextView confirmTextView;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;

    public String account;
    public String nav;
    /**
     * Derived from the account's org id: 2 gives "bur", 3 gives "el", and any other value gives
     * "ches".
     */
    public String orgType;
    public double balance;
    public String phone;
    public String serverName;
    /**
     * The value stored in mysettings under the account key, or null when none is stored.
     */
    public String savedValue;

    public String unusedText;
    public String unusedText2;
    public String unusedText3;
    /** Login sent with the confirmation code: the account, or the login saved for it in settings. */
    public String login;


    /**
     * Re-reads the account from the database to refresh orgType and balance. It needs the views
     * and database that onCreateView sets up.
     */
    public final void updateState() {
        AccountInfo accountInfo = dbHelper.getAccountInfo(database, account);
        switch (accountInfo.orgId) {
            case 2:
                orgType = "bur";
                break;
            case 3:
                orgType = "el";
                break;
            default:
                orgType = "ches";
        }
        balance = accountInfo.balance;

        // Any status other than 3 hands control to MainActivity.navigateTo with nav. Status 3
        // resets the form to its input step, with empty fields and an unchecked box.
        if (accountInfo.status != 3) {
            ((MainActivity) getActivity()).navigateTo(nav);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            userTermsLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);

            phoneEditText.setText("");
            codeEditText.setText("");
            termsCheckBox.setChecked(false);

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.phone));
        // Reuses the activity_edit layout, hiding its toolbar and showing the margin layout and
        // the info text.
        rootView = inflater.inflate(R.layout.activity_edit, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        LinearLayout marginLayout = rootView.findViewById(R.id.marginLayout);
        marginLayout.setVisibility(View.VISIBLE);

        inputLayout = rootView.findViewById(R.id.inputLayout);
        userTermsLayout = rootView.findViewById(R.id.userTermsLayout);
        confirmLayout = rootView.findViewById(R.id.confirmLayout);
        confirmTextView = rootView.findViewById(R.id.confirmTextView);

        TextView textViewInfo = rootView.findViewById(R.id.textViewInfo);
        textViewInfo.setVisibility(View.VISIBLE);

        serverName = getString(R.string.server);

        Bundle bundle = this.getArguments();

        // Without arguments, account and nav stay null for the lookups below.
        if (bundle != null) {
            account = bundle.getString("account", "");
            nav = bundle.getString("nav", "myaccount");
        }

        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        settings = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        savedValue = settings.getString(account, null);

        // Created before updateState, which may navigate away, but executed only after it.
        loadTask = new LookupTask(this, 2);

        AccountInfo accountInfo = dbHelper.getAccountInfo(database, account);
        switch (accountInfo.orgId) {
            case 2:
                orgType = "bur";
                break;
            case 3:
                orgType = "el";
                break;
            default:
                orgType = "ches";
        }

        firstButton = rootView.findViewById(R.id.button);
        // Each button and the terms link share ButtonClickListener2, told apart by the indexes 0
        // to 3.
        firstButton.setOnClickListener(new ButtonClickListener2(this, 0));

        secondButton = rootView.findViewById(R.id.button2);
        secondButton.setOnClickListener(new ButtonClickListener2(this, 1));

        thirdButton = rootView.findViewById(R.id.button3);
        thirdButton.setOnClickListener(new ButtonClickListener2(this, 2));

        Button buttonUserTerms = rootView.findViewById(R.id.buttonUserTerms);
        buttonUserTerms.setOnClickListener(new ButtonClickListener2(this, 3));

        progressDialog = new ProgressDialog(getContext(), R.style.CustomDialogTheme);

        TextInputLayout phoneInputLayout = rootView.findViewById(R.id.TextInputLayout1);
        phoneEditText = ((EditText) rootView.findViewById(R.id.editText1));
        CharSequence hint = getString(R.string.phone);
        // Input is formatted as it is typed with Decoro's terminated Russian phone mask, with its
        // hardcoded head hidden.
        ru.tinkoff.decoro.MaskImpl phoneMask = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
        phoneMask.setHideHardcodedHead(true);
        ru.tinkoff.decoro.watchers.MaskFormatWatcher phoneMaskWatcher = new ru.tinkoff.decoro.watchers.MaskFormatWatcher(phoneMask);
        phoneMaskWatcher.installOn(phoneEditText);
        phoneInputLayout.setHint(hint);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The phone and code fields share FieldWatcher2, told apart by 0 and 1.
        phoneEditText.addTextChangedListener(new FieldWatcher2(this, 0));

        codeEditText = ((EditText) rootView.findViewById(R.id.editText2));
        codeEditText.addTextChangedListener(new FieldWatcher2(this, 1));

        termsCheckBox = rootView.findViewById(R.id.checkBoxTerms);
        termsCheckBox.setOnCheckedChangeListener(new ToggleEnabler(1, this));

        // updateState runs last because it reads the views bound above and sets the balance
        // checked below.
        updateState();

        if (balance >= 1) {
            loadTask.execute();
        }

        return rootView;
    }
}
