package app.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Asks the user of an account to accept the updated user terms: the terms page opens in a browser
 * and "accept" sends the acceptance to the server (BackgroundTask kind 2).
 */
public class AcceptTermsActivity extends AppCompatActivity {
    public String accountName, savedValue, storedRole, termsLocale, userType;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);
        setTitle(R.string.user_terms);
        accountName = getIntent().getStringExtra("account");
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        savedValue = prefs.getString(accountName, "");
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        AccountInfo info = dbHelper.getAccountInfo(database, accountName);
        userType = String.valueOf(info.type);
        // Tariff 2 is "bur", 3 "el" and any other "ches", as on the other terms pages.
        termsLocale = info.tariff == 2 ? "bur" : info.tariff == 3 ? "el" : "ches";
        findViewById(R.id.buttonUserTerms).setOnClickListener(new AcceptTermsClickListener(this, 0));
        findViewById(R.id.buttonAccept).setOnClickListener(new AcceptTermsClickListener(this, 1));
    }
}
