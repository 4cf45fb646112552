/*
 * Start-up screen that applies one-time settings migrations, colours itself from the saved theme,
 * and asks for a Firebase messaging token when Play Services are present before opening the next
 * screen. launchNextScreen chooses between authorisation, PIN entry and the main screen from the
 * saved PIN and auth settings, and passes on the account, the navigation target and any deep link.
 * On Android S and later it runs straight from onCreate. On older versions a DelayedRunnable
 * thread and a UiMessageHandler are created instead. The chosen intent is kept so that onRestart
 * can start it again.
 */
package app.mobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ExecutorService;

public class IntroActivity extends Activity {
  public SharedPreferences settings;
  public DatabaseHelper dbHelper;
  public SQLiteDatabase db;
  public UiMessageHandler accountSync;
  public String pinSetting;
  public boolean authEnabled;
  public Intent nextIntent;
  public boolean navigated = false;

  // начальные операции, вызов PIN или авторизации
  public final void launchNextScreen() {
    nextIntent = null;
    // An empty pin_settings leads to AuthActivity in mode 1 after the tables are ensured, with no
    // account or nav extras.
    if (pinSetting.equals("")) {
      dbHelper.ensureTables(db);
      nextIntent = new Intent(IntroActivity.this, AuthActivity.class);
      nextIntent.putExtra("mode", 1);
    } else {
      // auth_settings defaults to true, so a saved PIN leads to PinActivity mode 2 unless auth is
      // switched off. Only the main-screen path sets AppState.initialized here.
      if (authEnabled) {
        //-пин-код включен
        nextIntent = new Intent(IntroActivity.this, PinActivity.class);
        nextIntent.putExtra("mode", 2);
      } else {
        //-пин-код выключен
        nextIntent = new Intent(IntroActivity.this, MainActivity.class);
        AppState.initialized = true;
      }
      String nav = "myaccount";
      // Extras on the launching intent replace the default tab, and a deep link can still change
      // it below.
      if( getIntent().getExtras() != null ) {
        nextIntent.putExtra("account", getIntent().getExtras().getString("account"));
        nav = getIntent().getExtras().getString("nav", "myaccount");
      }
      Uri data = getIntent().getData();
      if( data != null ) {
        String path = data.getPath();
        // Leading and trailing slashes are stripped, so "/bonus/" and "/bonus" both become
        // "bonus". Any other path keeps the nav found so far.
        path = path.replaceAll("^/|/$", "");
        if( path.equals("bonus") ) nav = "bonus";
      }
      nextIntent.putExtra("nav", nav);
    }

    startActivity(nextIntent);
    // onRestart can now start the same intent again when the user returns here.
    navigated = true;
  }

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro);
    dbHelper = new DatabaseHelper(this);
    db = dbHelper.getWritableDatabase();
    settings = getSharedPreferences("mysettings", MODE_PRIVATE);

    // -1 marks a fresh install that has no stored version_code.
    int prev_vc = settings.getInt("version_code", -1);
    if (233 != prev_vc) {
      // A fresh install only records 233 and skips every migration. An older stored number runs
      // each step whose threshold it is below. For example, a stored 50 clears
      // badge_version_settings, sets the theme badge and theme, deletes the old notification
      // channel on Android O and later, sets both other badges, queues the feedback task, and then
      // stores 233. A stored number above 233 is simply overwritten.
      if (prev_vc == -1) {
        settings.edit().putInt("version_code", 233).apply();
      } else {
        if (233 > prev_vc) {
          settings.edit().remove("badge_version_settings").apply();
          if (prev_vc < 53 ) { // show badge, dynamic theme
            settings.edit().putBoolean("badge_theme_settings", true).apply();
            // From Android P the theme follows the system, and older versions get light mode.
            int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO;
            settings.edit().putInt("theme_settings", theme).apply();
            AppCompatDelegate.setDefaultNightMode(theme);
          }
          if (prev_vc < 56 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // clear old notification channel
            NotificationManager mng = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mng.deleteNotificationChannel("cyritor.mobile");
          }
          if (prev_vc < 60) settings.edit().putBoolean("badge_agent", true).apply();
          if (prev_vc < 96) settings.edit().putBoolean("badge_service", true).apply();
          if (prev_vc < 206) {
            FeedbackDialogHelper feedbackHelper = new FeedbackDialogHelper(this);
            ((ExecutorService) feedbackHelper.owner).execute(new runners.TaskRunnable(8, feedbackHelper));
          }
        }
        settings.edit().putInt("version_code", 233).apply();
      }
    }

    // 999 is a sentinel for no saved theme, which counts as light mode.
    int theme = settings.getInt("theme_settings", 999);
    // theme default
    if (theme == 999) theme = AppCompatDelegate.MODE_NIGHT_NO;
    // theme switch
    if( theme != AppCompatDelegate.MODE_NIGHT_NO && theme != AppCompatDelegate.MODE_NIGHT_YES ) {
      if( DatabaseHelper.isDarkTheme(this) ) theme = AppCompatDelegate.MODE_NIGHT_YES;
      else theme = AppCompatDelegate.MODE_NIGHT_NO;
    }

    final TextView textView = findViewById(R.id.textView);
    final View rootView =  textView.getRootView();
    final RelativeLayout logoBgLayout = findViewById(R.id.logoBgLayout);

    // Only light mode gets the white background and plain logo, and every other resolved mode gets
    // the dark colours and night logo.
    if( theme == AppCompatDelegate.MODE_NIGHT_NO ) {
      rootView.setBackgroundColor(getResources().getColor(R.color.white));
      textView.setTextColor(getResources().getColor(R.color.grey));
      logoBgLayout.setBackgroundDrawable(getDrawable(R.drawable.bg_logo));
    } else {
      rootView.setBackgroundColor(getResources().getColor(R.color.dark_grey_d));
      textView.setTextColor(getResources().getColor(R.color.grey_d));
      logoBgLayout.setBackgroundDrawable(getDrawable(R.drawable.bg_logo_night));
    }

    pinSetting = settings.getString("pin_settings", "");
    authEnabled = settings.getBoolean("auth_settings", true);

    // Without Play Services, StartupThread kind 0 runs instead of the token request. Errors from
    // the token request are printed and otherwise ignored.
    if( AppUtils.isPlayServicesAvailable(this) ) { // Try for Play Services
      try {
        FirebaseMessaging mFirebaseMessaging = FirebaseMessaging.getInstance();
        mFirebaseMessaging.getToken().addOnCompleteListener(new AppFontMapper());
      } catch(Exception e) {
        e.printStackTrace();
      }
    } else {
      // no Google Services, start anyway
      new StartupThread(0, this).start();
    }

    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S ) {
      new Thread(new DelayedRunnable(1, this)).start();
      accountSync = new UiMessageHandler(this);
    } else {
      launchNextScreen();
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    // Runs when the user comes back to this screen after launchNextScreen, and starts the same
    // intent again.
    if( navigated && nextIntent != null ) startActivity(nextIntent);
  }
}
