/*
 * A screen where the user accepts terms for one account before continuing. onCreateView reads the
 * account and navigation target from its arguments and opens the database and settings. It then
 * loads the account state and wires the buttons, checkbox and phone field. It starts TermsTask
 * when the amount due is at least 1. loadAccountState may send the user straight on to the
 * navigation target.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TermsConfirmFragment extends Fragment {
    public DatabaseHelper mDbHelper;
    public SQLiteDatabase mDb;
    public String mAccount;
    public String mNav;
    public String mKey;
    public String mPhone;
    public String myText;
    public String mtype;
    public String server;
    public double sum;
    public String value;
    public SharedPreferences mSettings;
    public DelayedProgressDialog pd;
    public TermsTask myTask;
    /** The contact phone typed on the page (GenericTextWatcher mode 1). */
    public String unusedText;
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.user_terms));
        view = inflater.inflate(R.layout.fragment_confirm, container, false);
        TextView text = view.findViewById(R.id.textViewTerms);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        server = getString(R.string.server);
        Bundle args = getArguments();
        if (args != null) {
            mAccount = args.getString("account", "");
            // Without arguments, mAccount and mNav stay null. When only a key is missing, the
            // defaults "" and "myaccount" apply.
            mNav = args.getString("nav", "myaccount");
        }

        mDbHelper = new DatabaseHelper(getActivity());
        mDb = mDbHelper.getWritableDatabase();
        mSettings = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        myTask = new TermsTask(this, 2);
        myText = mSettings.getString(mAccount, null);
        // This call must come before the sum check below, because it is what sets sum.
        loadAccountState();

        Button buttonTerms = (Button)view.findViewById(R.id.buttonUserTerms);
        buttonTerms.setOnClickListener(new ActionClickListener(this, 0));

        Button button1 = (Button)view.findViewById(R.id.buttonNext1);
        button1.setOnClickListener(new ActionClickListener(this, 1));

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.termsCheckBox);
        // The checkbox drives button1 through CheckToggleEnabler, and the phone watcher below is
        // given button2 in the same way.
        checkBox.setOnCheckedChangeListener(new CheckToggleEnabler(button1, 2));

        Button button2 = (Button)view.findViewById(R.id.buttonNext2);
        button2.setOnClickListener(new ActionClickListener(this, 2));

        EditText editTextPhone1 = (EditText)view.findViewById(R.id.editText1);
        editTextPhone1.addTextChangedListener(new GenericTextWatcher(this, button2, 1));

        if (sum >= 1)
            myTask.execute();

        return view;
    }

    public void loadAccountState() {
        // Reads the phone, type code and amount due from the account row. Any type other than 2 or
        // 3 falls back to "ches".
        AccountInfo account = mDbHelper.getAccountInfo(mDb, mAccount);
        mPhone = account.phone;

        if (account.type == 2)
            mtype = "bur";
        else if (account.type == 3)
            mtype = "el";
        else
            mtype = "ches";

        sum = account.amountDue;

        // Only status 1 keeps the user on this screen. Any other status navigates to mNav, while
        // onCreateView still finishes building and returns the view.
        if (account.status == 1)
            return;

        ((MainActivity)getActivity()).navigateTo(mNav);
    }
}
