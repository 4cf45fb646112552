/*
 * Runs a four-digit PIN screen whose behaviour depends on the integer "mode" extra. Modes 1, 4 and
 * 6 set a new PIN in two passes: the first pass starts another instance of this activity with the
 * digits in "inputValueFirst", and the second pass compares against them. Modes 2, 3 and 5 check
 * the digits against an MD5 hash kept under "pin_settings" in the "mysettings" preferences.
 * verifyEnteredPin reads the shared enteredCount and enteredPin fields and, on success, hands over
 * to finishAuth. finishAuth may first ask once about fingerprint use through dialog 0, then routes
 * to MainActivity or, for mode 3, to a new mode-4 instance.
 */
package app.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class PinActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int DEFAULT_MODE=0;

    /**
     * Read from the "mode" extra in onCreate, where an absent extra gives 0; that value falls into
     * the hash-check branch of verifyEnteredPin and matches no branch of finishAuth(true).
     */
    public Integer mode;
    /**
     * Digits typed so far. verifyEnteredPin lights that many dots (capped at 4), acts only when
     * the count is exactly 4, and resets it to 0 after a wrong PIN.
     */
    public int enteredCount = 0;
    /**
     * firstPin is null on a first pass, because getString returns null for an absent
     * "inputValueFirst" key; on a second pass it holds the digits from the first.
     */
    public String enteredPin = "", firstPin = "";
    public String account,nav;
    /**
     * The four dot ImageViews in screen order; an enabled dot marks one typed digit.
     */
    public ArrayList dots;
    public SharedPreferences prefs;
    public DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public SQLiteDatabase database;
    /**
     * Read once in onCreate from "fingerprint_settings" with a default of false; it gates the
     * biometric button and the delayed task for modes 2, 3 and 5.
     */
    public boolean fingerprintEnabled;
    // Biometric
    public Executor executor;
    public androidx.biometric.BiometricPrompt biometricPrompt;
    public androidx.biometric.BiometricPrompt.PromptInfo promptInfo;

    /**
     * Its target field is cast to Context to load the cancel label, so it must hold a Context by
     * the time the prompt is built.
     */
    public CallbackAdapter biometricHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so layout inflation for this screen passes through
        // ViewPump's interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        // In modes 1 and 2, back only moves the whole task to the background and this screen stays
        // on top. In other modes, back returns to MainActivity's settings page.
        if(mode==1 || mode==2) this.moveTaskToBack(true);
        else {
            // Mode 5 writes auth_settings true and mode 6 writes false here, the opposite of what
            // finishAuth(true) stores for those modes.
            if(mode==5) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auth_settings", true);
                editor.apply();
            } else if(mode==6) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auth_settings", false);
                editor.apply();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("nav", "settings");
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (database != null) database.close();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        dbHelper = new DatabaseHelper(this);
        // The first stored account is only a fallback, replaced when the intent carries an
        // "account" extra; getExtras must not be null here.
        database = dbHelper.getWritableDatabase();
        account = dbHelper.getFirstAccountNo(database);
        account = getIntent().getExtras().getString("account", account);
        mode = getIntent().getExtras().getInt("mode");
        nav = getIntent().getExtras().getString("nav", "myaccount");
        firstPin = getIntent().getExtras().getString("inputValueFirst");

        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pin);
        setSupportActionBar(toolbar);
        // Modes 1 and 2 get no action bar, so there is no up arrow leading back through
        // onBackPressed.
        if(mode==1 || mode==2) getSupportActionBar().hide();

        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        fingerprintEnabled = prefs.getBoolean("fingerprint_settings", false);

        dots = new ArrayList<ImageView>();
        ImageView imgDot;
        // Dots start disabled, meaning no digit has been typed.
        imgDot = (ImageView) findViewById(R.id.imageViewDot1); imgDot.setEnabled(false); dots.add(imgDot);
        imgDot = (ImageView) findViewById(R.id.imageViewDot2); imgDot.setEnabled(false); dots.add(imgDot);
        imgDot = (ImageView) findViewById(R.id.imageViewDot3); imgDot.setEnabled(false); dots.add(imgDot);
        imgDot = (ImageView) findViewById(R.id.imageViewDot4); imgDot.setEnabled(false); dots.add(imgDot);

        Button button;

        button = (Button) findViewById(R.id.buttonReset);
        // The reset button uses listener code 14; it is hidden just below and shown again only in
        // mode 2.
        button.setOnClickListener(new ButtonClickListener(14, this));

        TextView textViewMessage=(TextView) findViewById(R.id.textViewMessage);
        ((ImageView) findViewById(R.id.imageView1)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.buttonReset)).setVisibility(View.GONE);

        // Modes 1, 4 and 6 ask for a new PIN on the first pass and for the repeat on the second.
        // Modes 2 and 5 ask for the PIN, and mode 3 asks for the old one.
        if(mode==1 || mode == 4 || mode == 6) {
            if (firstPin == null) textViewMessage.setText(getString(R.string.pin_new));
            else textViewMessage.setText(getString(R.string.pin_repeat));
        } else
            if(mode==2 || mode==5) {
                if(mode==2)((Button) findViewById(R.id.buttonReset)).setVisibility(View.VISIBLE);
                textViewMessage.setText(getString(R.string.pin_enter));
            } else
                if(mode==3) textViewMessage.setText(getString(R.string.pin_enter_old));

        ((Button) findViewById(R.id.button1)).setOnTouchListener(new ButtonTouchListener(this, 4));
        ((Button) findViewById(R.id.button2)).setOnTouchListener(new ButtonTouchListener(this, 5));
        ((Button) findViewById(R.id.button3)).setOnTouchListener(new ButtonTouchListener(this, 6));
        ((Button) findViewById(R.id.button4)).setOnTouchListener(new ButtonTouchListener(this, 7));
        ((Button) findViewById(R.id.button5)).setOnTouchListener(new ButtonTouchListener(this, 8));
        ((Button) findViewById(R.id.button6)).setOnTouchListener(new ButtonTouchListener(this, 9));
        ((Button) findViewById(R.id.button7)).setOnTouchListener(new ButtonTouchListener(this, 10));
        ((Button) findViewById(R.id.button8)).setOnTouchListener(new ButtonTouchListener(this, 11));
        ((Button) findViewById(R.id.button9)).setOnTouchListener(new ButtonTouchListener(this, 0));
        ((Button) findViewById(R.id.button0)).setOnTouchListener(new ButtonTouchListener(this, 1));
        ((ImageButton) findViewById(R.id.buttondel)).setOnTouchListener(new ButtonTouchListener(this, 2));

        ImageButton buttonbiometric=(ImageButton) findViewById(R.id.buttonBiometric);
        buttonbiometric.setVisibility(View.GONE);

        biometricHelper = new CallbackAdapter(0,this);
        androidx.biometric.BiometricManager biometricStatus = androidx.biometric.BiometricManager.from(this);
        // canAuthenticate returns 0, BIOMETRIC_SUCCESS, only when strong biometrics are usable.
        // Any other result returns from onCreate at this point, leaving executor, biometricPrompt
        // and promptInfo unset and the biometric button hidden.
        int biometricResult = biometricStatus.canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG);
        switch (biometricResult) {
            case 0:break;
            default: return;
        }

        // Biometric
        // Create executor
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The main executor makes prompt callbacks run on the UI thread. Older versions get
            // the same effect through a Handler on the main looper, wrapped as an Executor.
            executor = androidx.core.content.ContextCompat.getMainExecutor(this);
        }
        else {
            Handler handler = new Handler(getMainLooper());
            executor = androidx.core.os.ExecutorCompat.create(handler);
        }

        // Create biometric prompt
        PinResultHandler callback = new PinResultHandler(this);
        if (executor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        // Authentication results from this prompt go to PinResultHandler.
        biometricPrompt = new androidx.biometric.BiometricPrompt(this, executor, callback);

        // Build prompt info
        String title=getString(R.string.action_confirmation);
        // Mode 2 uses a different prompt title; every other mode keeps the confirmation title.
        if(mode==2) title=getString(R.string.enter_lk);
        final String negativeButtonText = ((Context) biometricHelper.target).getString(R.string.cancel);

        // A negative button text is required because only BIOMETRIC_STRONG is allowed and device
        // credentials are not, and build() rejects a prompt without one.
        promptInfo = new androidx.biometric.BiometricPrompt.PromptInfo.Builder().setTitle(title).setNegativeButtonText(negativeButtonText).setAllowedAuthenticators(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG).build();
        // The button is shown only for the checking modes 2, 3 and 5 with fingerprint enabled.
        // DelayedRunnable code 2 is then posted to run 100 ms later on the looper of the thread
        // running onCreate.
        if(  mode==2 ||  mode==3 || mode==5) if(fingerprintEnabled) {
            buttonbiometric.setVisibility(View.VISIBLE);
            buttonbiometric.setOnTouchListener(new ButtonTouchListener(this, 3));
            new android.os.Handler().postDelayed(
                    new DelayedRunnable(2, this),100);
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog ids used by showDialog: 0 asks about fingerprint use and cannot be cancelled, 1
        // reports that the two PINs differ, and 2 asks about resetting. Any other id yields an
        // empty dialog.
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
        switch (id) {
            case 0:
                adb.setMessage(getString(R.string.fingerprint_question));
                adb.setCancelable(false);
                adb.setPositiveButton(getString(R.string.yes), new PinDialogClickListener(this, 1));
                adb.setNegativeButton(getString(R.string.no), new PinDialogClickListener(this, 0));
                break;
            case 1:
                adb.setTitle(R.string.attention);
                adb.setCancelable(false);
                adb.setMessage(R.string.pin_repeat_err);
                // строим кнопку
                adb.setPositiveButton("OK", new PinDialogClickListener(this, 2));
                break;
            case 2:
                adb.setMessage(getString(R.string.pin_reset_question));
                adb.setPositiveButton(getString(R.string.yes), new PinDialogClickListener(this, 3));
                // Dialog 2's "no" only dismisses, while its "yes" goes to PinDialogClickListener
                // code 3.
                adb.setNegativeButton(getString(R.string.no), new DialogDismissListener(6));
                break;
        }
        return adb.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so the mode-specific preference writes there
        // also apply.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void verifyEnteredPin() {
        TextView textViewMessage=(TextView) findViewById(R.id.textViewMessage);
        // Dots are lit cumulatively: with enteredCount 3, dots 0 to 2 become enabled.
        for(int i=0; i<Math.min(enteredCount,4); i++)
            ((ImageView) dots.get(i)).setEnabled(true);
        if(enteredCount==4){
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The first value is the delay before vibrating, then on and off durations alternate
            // in milliseconds; repeat -1 plays the pattern once.
            long[] pattern = {50,100,50,100};

            // First pass of a new PIN: a fresh instance is started with the digits and this one is
            // not finished. No "nav" extra is passed, so the second pass reads the default
            // "myaccount".
            if((mode==1 || mode == 4 || mode == 6 ) && firstPin==null) {
                Intent intent = new Intent(this, PinActivity.class);
                intent.putExtra("inputValueFirst", enteredPin);
                intent.putExtra("mode", mode);
                intent.putExtra("account", account);
                startActivity(intent);
            } else if((mode==1 || mode == 4 || mode == 6) && firstPin!=null){
                // On a match, only the MD5 of the PIN is stored. Mode 1 also turns auth_settings
                // on before the fingerprint step in finishAuth(false).
                if(enteredPin.equals(firstPin)){
                    String pin = dbHelper.md5(enteredPin);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pin_settings", pin);
                    if(mode==1) editor.putBoolean("auth_settings", true);
                    editor.apply();
                    finishAuth(false);
                } else{
                    // On a mismatch, enteredCount and enteredPin are not cleared here; dialog 1's
                    // button listener is what follows.
                    v.vibrate(pattern, -1); showDialog(1);
                }
            } else {
                // Check modes compare the MD5 of the typed digits with the hash stored under
                // "pin_settings".
                String pin = dbHelper.md5(enteredPin);
                if (pin.equals(prefs.getString("pin_settings", ""))) {
                    finishAuth(false);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.pin_error), Toast.LENGTH_LONG).show();
                    v.vibrate(pattern, -1);
                    // A wrong PIN clears the count, the digits and every dot, so entry restarts
                    // from the first digit.
                    enteredCount = 0;
                    enteredPin = "";
                    for (int i = 0; i < dots.size(); i++) ((ImageView) dots.get(i)).setEnabled(false);
                }
            }


        }
    }

    // false: offer fingerprint setup first if possible; true: go on to the next screen
    public void finishAuth(Boolean proceed) {
        // true takes the final route. For modes 4, 5 and 6 it goes to MainActivity's settings
        // page; modes 1 and 2 use the incoming nav value and set AppState.initialized.
        if (proceed) {
            if(mode==1||mode==2||mode==4||mode==5||mode==6) {
                Intent intent = new Intent(PinActivity.this, MainActivity.class);
                intent.putExtra("account", account);
                if(mode==4 || mode==5 || mode==6) {
                    intent.putExtra("nav", "settings");
                    // Mode 5 turns auth_settings off and, when strong biometrics are available,
                    // also sets fingerprint_settings to false.
                    if(mode==5) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("auth_settings", false);
                        biometricHelper.getClass();
                        int biometricResult = androidx.biometric.BiometricManager.from(this).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG);
                        if (biometricResult == 0) editor.putBoolean("fingerprint_settings", false);
                        editor.apply();
                    } else if(mode==6) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("auth_settings", true);
                        editor.apply();
                    }
                }
                else intent.putExtra("nav", nav);
                if(mode==1 || mode==2) AppState.initialized = true;
                startActivity(intent);
            }else if(mode==3){
                // A correct old PIN in mode 3 leads to a new instance in mode 4 to enter the new
                // PIN twice.
                Intent intent = new Intent(PinActivity.this, PinActivity.class);
                intent.putExtra("mode", 4);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        } else {
            biometricHelper.getClass();
            // Skips the question when strong biometrics are unavailable or when
            // "fingerprint_settings" already exists with any value. Otherwise it writes false
            // first, so any later call finds the key and goes straight to finishAuth(true).
            // Example: after the first PIN setup on a device with a fingerprint sensor, the key is
            // missing, so false is stored and dialog 0 appears.
            int biometricResult = androidx.biometric.BiometricManager.from(this).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG);
            if(biometricResult!=0||prefs.contains("fingerprint_settings")) finishAuth(true);
            else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("fingerprint_settings", false);
                editor.apply();
                showDialog(0);
            }
        }
    }
}
