/*
 * Builds a password re-entry screen for one account. onCreateView reads the account from the
 * arguments, loads its organization id from the database and its login from the "mysettings"
 * preferences, then shows a message naming the account. A text watcher on the password field
 * enables the confirm button. The confirm and forgot-password buttons both use AuthClickListener2,
 * which reads account, orgId and passwordInput from this fragment, so these fields must be set
 * here before any click.
 */
package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class AuthFragment extends Fragment {

    public String account;
    public String login;
    public View rootView;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public SharedPreferences prefs;
    public EditText passwordInput;
    public String nav;
    public String enteredPassword;
    public int orgId;
    public String pendingValue;
    public DelayedProgressDialog sessionHelper;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // устанавливаем заголовок
        getActivity().setTitle(getString(R.string.auth_error));

        this.rootView = inflater.inflate(R.layout.fragment_auth, container, false);

        this.dbHelper = new DatabaseHelper(getActivity());
        this.database = dbHelper.getWritableDatabase();
        this.prefs = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // получаем аргументы, то есть текущий аккаунт
        Bundle args = getArguments();

        // Without arguments, account and nav keep whatever they held, null on a fresh instance.
        // With arguments, a missing account becomes the empty string.
        if (args != null) {
            this.account = args.getString("account", "");
            this.nav = args.getString("nav", "myaccount");
        }

        AccountInfo accountData = dbHelper.getAccountInfo(database, this.account);

        this.orgId = accountData.orgId;

        // логин из сохранённых настроек аккаунта
        this.login = "";
        String value = this.prefs.getString(this.account, null);
        HashMap<String, String> params = dbHelper.parseAccountData(value);

        // login stays the empty string unless the parsed account record has a "login" entry.
        if(params.get("login") != null)
            this.login = params.get("login");

        TextView counterView = (TextView) this.rootView.findViewById(R.id.textView1);
        counterView.setText(String.format(getString(R.string.wrong_pass), this.account));

        this.passwordInput = (EditText) rootView.findViewById(R.id.editText2);
        Button confirmButton = (Button) rootView.findViewById(R.id.button1);

        // активируем кнопку по вводу в поле
        passwordInput.addTextChangedListener(new TextChangeWatcher(1, confirmButton));

        // Action 0 confirms the password; any non-zero action, here 1, opens the password reset
        // screen.
        confirmButton.setOnClickListener(new AuthClickListener2(this, 0));
        Button forgotPasswordButton = (Button) rootView.findViewById(R.id.button2);
        forgotPasswordButton.setOnClickListener(new AuthClickListener2(this,1));

        return this.rootView;
    }
}
