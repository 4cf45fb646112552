/*
 * Shows the user-terms screen for one account. onCreateView reads the account and a navigation
 * target from the arguments, opens the database and preferences, and loads the account record. It
 * then wires the terms link, the agreement button and the Next button. Loading must come first:
 * the balance it fills decides whether the RequestTask3 built earlier is executed, and the account
 * status may send the user elsewhere.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;


public class ConfirmTermsFragment extends Fragment {

    public View rootView;

    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public SharedPreferences prefs;
    public DelayedProgressDialog fetchTask;

    public String serverUrl;
    public String token;
    public String account;
    public String savedAccount;

    public String userName;
    public String region;
    public double balance;
    public String nav;

    public RequestTask3 loadTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.user_terms));
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_confirm, container, false);

        TextView termsView = rootView.findViewById(R.id.textViewTerms);
        // LinkMovementMethod makes links inside the terms text respond to taps instead of showing
        // as plain text.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Адрес сервера...
        serverUrl = getString(R.string.server);
        // Параметры, переданные во фрагмент
        Bundle b = getArguments();
        // Without arguments, account and nav stay null. When arguments are present, a missing nav
        // defaults to "myaccount".
        if (b != null) {
            account = b.getString("account", "");
            nav = b.getString("nav", "myaccount");
        }

        // Открываем или создаем базу данных
        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        // Работаем с настройками.
        prefs = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        loadTask = new RequestTask3(this, 1);

        savedAccount = prefs.getString(account, null);

        loadAccountData();

        //Кнопка Пользовательское соглашение
        Button buttonUserTerms = rootView.findViewById(R.id.buttonUserTerms);
        buttonUserTerms.setOnClickListener(new LinkClickListener(this, 0));

        //Кнопка Далее
        Button buttonNext1 = (Button) rootView.findViewById(R.id.buttonNext1);
        buttonNext1.setOnClickListener(new LinkClickListener(this, 1));

        // Чекбокс согласия с условиями управляет доступностью кнопки Далее
        CheckBox checkBoxPolicy = (CheckBox) rootView.findViewById(R.id.termsCheckBox);
        checkBoxPolicy.setOnCheckedChangeListener(new CheckToggleEnabler(buttonNext1, 3));
        // A balance of exactly 1.0 already triggers the load, while 0.99 does not.
        if (balance >= 1.0) {
            loadTask.execute();
        }
        return rootView;
    }

    // Загрузить данные выбранного абонента из базы данных
    public final void loadAccountData() {
        // Maps the tariff to a region code: 2 gives "bur", 3 gives "el", and any other value, such
        // as 0 or 1, gives "ches".
        AccountInfo info = dbHelper.getAccountInfo(database, account);
        userName = info.userName;
        if (info.tariff == 2) {
            region = "bur";
        } else {
            if (info.tariff == 3) {
                region = "el";
            } else {
                region = "ches";
            }
        }
        balance = info.balance;

        // Any status other than 5 makes the host, which must be a MainActivity, navigate to nav.
        // onCreateView still goes on to wire the buttons and return the view.
        if (info.status != 5){
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.navigateTo(nav);
        }
    }

}
