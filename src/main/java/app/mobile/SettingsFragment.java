/*
 * Builds the settings screen from R.xml.settings, backed by the "mysettings" preferences file, and
 * attaches a click handler to each item. onCreatePreferences checks a fixed database key to decide
 * whether login protection is available, then enables the PIN and fingerprint items from
 * auth_settings. The fingerprint item, with a BiometricPrompt, is shown only when its key was
 * already stored. Theme choices depend on the API level, and the version, theme and terms items
 * get badge icons. One-element boolean arrays let listeners share the auth and fingerprint flags.
 * onViewCreated pads the list below the action bar.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.concurrent.Executor;

/**
 * Фрагмент настроек приложения: безопасность (авторизация, pin, fingerprint), версия, тема,
 * пользовательское соглашение и выход, с отображением бейджей.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    public int mode;
    public androidx.appcompat.app.AlertDialog authHelper;
    public boolean authEnabled;
    public boolean debugEnabled;
    public String account;
    /**
     * themeValues and themeLabels are parallel arrays indexed the same way; selectedTheme is an
     * index into both, not a mode value.
     */
    public int[] themeValues;
    public String[] themeLabels;
    public int selectedTheme;
    public FragmentActivity hostActivity;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        this.mode = 0;
        this.authEnabled = DatabaseHelper.checkKey(db, "1055732044");

        // если security недоступен, отключаем авторизацию на уровне shared preferences
        if (!this.authEnabled) {
            // This is the same "mysettings" file the preference manager uses below. Writing false
            // here makes the auth_settings read after loading the XML return false, which disables
            // the PIN and fingerprint items.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("auth_settings", false);
            editor.apply();
        }

        // устанавливаем заголовок
        getActivity().setTitle(getString(R.string.settings));
        this.hostActivity = this.getActivity();

        // получаем аргументы, то есть текущий аккаунт
        Bundle args = getArguments();
        if (args != null) {
            this.account = args.getString("account", "");
        }

        // задаём имя файла общих настроек
        androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("mysettings");

        // для fingerprint
        boolean hasSetting = preferenceManager.getSharedPreferences().contains("fingerprint_settings");

        // загружаем настройки из xml и устанавливаем экран настроек
        // rootKey, when given, must name a PreferenceScreen inside R.xml.settings; a missing key
        // or any other preference type throws IllegalArgumentException.
        setPreferencesFromResource(R.xml.settings, rootKey);

        // Wrapped in a one-element array so FeedbackDialogHelper holds the same mutable flag this
        // method read; the default true applies when nothing is stored.
        boolean[] authEnabled = {getPreferenceManager().getSharedPreferences().getBoolean("auth_settings", true)};
        this.debugEnabled = getPreferenceManager().getSharedPreferences().getBoolean("debug_settings", false);

        // pin и fingerprint активны только при включённой авторизации
        Preference pinPreference = getPreferenceScreen().findPreference("pin_settings");
        boolean pinEnabled = authEnabled[0];
        pinPreference.setEnabled(pinEnabled);

        Preference fingerPreference = getPreferenceScreen().findPreference("fingerprint_settings");
        boolean fingerPreferenceEnabled = authEnabled[0];
        fingerPreference.setEnabled(fingerPreferenceEnabled);

        // обработчик включения авторизации
        Preference authPreference = findPreference("auth_settings");
        authPreference.setOnPreferenceClickListener(new FeedbackDialogHelper(this, authEnabled));

        // debug постоянно скрываем
        Preference debugPreference = findPreference("debug_settings");
        debugPreference.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this,0));
        // The click listener is still attached, so showing the item later needs only
        // setVisible(true).
        debugPreference.setVisible(false);

        // version settings
        Preference versionPreference = findPreference("version_settings");

        boolean badgeVersionApp = getPreferenceManager().getSharedPreferences().getBoolean("badge_version_settings", false);
        String versionPreferenceTitle;
        // With the badge flag, a dot icon appears and the summary becomes two lines: the version
        // and the new-version notice. Otherwise the version shows alone with no icon.
        // VersionClickListener gets the same flag.
        if(badgeVersionApp) {

            versionPreference.setIcon(R.drawable.circle);
            versionPreferenceTitle = "2.34" + "\n" + getString(R.string.new_version_available);
        } else {
            versionPreference.setIcon(null);
            versionPreferenceTitle = "2.34";
        }

        versionPreference.setSummary(versionPreferenceTitle);
        versionPreference.setOnPreferenceClickListener(new VersionClickListener(badgeVersionApp, this));

        // FINGERPRINT
        boolean fingerprintEnabled = getPreferenceManager().getSharedPreferences().getBoolean("fingerprint_settings", false);
        // Shared by reference between the biometric callback and the click listener below, so both
        // see the same value.
        boolean[] fingerEnabled = {fingerprintEnabled};
        Preference singlePreference = findPreference("fingerprint_settings");

        // специальный OnPreferenceClickListener для fingerprint
        if(hasSetting) {
            singlePreference.setVisible(true);

            Context context = this.hostActivity;

            // настройки для fingerprint диалога
            String title = getString(R.string.action_confirmation);
            String negativeButtonText = context.getString(R.string.cancel);

            // An empty action_confirmation string throws here and stops the screen from building.
            // Negative text must be non-empty exactly when device credential is not allowed;
            // either mismatch throws.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setNegativeButtonText(negativeButtonText).setAllowedAuthenticators(15).build();

            Executor executor;

            // Both paths give an executor that runs BiometricPrompt callbacks on the main thread;
            // below API 28 it wraps a Handler bound to the main looper.
            if (Build.VERSION.SDK_INT >= 28) {
                executor = androidx.core.content.ContextCompat.getMainExecutor(context);
            } else {
                final Handler handler = new Handler(context.getMainLooper());
                executor = androidx.core.os.ExecutorCompat.create(handler);
            }

            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new FingerprintEnableCallback(this, fingerEnabled));

            // The listener's fields are assigned directly: it gets the fragment, the shared
            // fingerprint flag, and the prompt with its settings.
            callbacks.FingerprintPreferenceClickListener listener = new callbacks.FingerprintPreferenceClickListener();
            listener.owner = this;
            listener.handled = fingerEnabled;

            listener.prompt = biometricPrompt;
            listener.info = promptInfo;

            singlePreference.setOnPreferenceClickListener(listener);

        } else {

            // скрываем пункт
            singlePreference.setVisible(false);
            // Removing the key means hasSetting is false again on the next visit, so the item
            // stays hidden.
            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            editor.remove("fingerprint_settings");
            editor.apply();
        }

        // PIN code
        Preference pinCodePreference = findPreference("pin_settings");
        pinCodePreference.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this,1));

        // Exit
        Preference exitPreference = findPreference("exit_settings");
        // The exit handler and the terms handler below keep this dbHelper and open database beyond
        // this method.
        exitPreference.setOnPreferenceClickListener(new callbacks.SqlHolder(this, dbHelper, db));

        Preference themePreference = findPreference("theme_settings");

        // массивы с названиями и значениями тем
        int themeCount;
        // Following the system theme is offered only from API 28, giving three choices there and
        // two below.
        if (Build.VERSION.SDK_INT >= 28) {
            themeCount = 3;
        } else {
            themeCount = 2;
        }

        themeLabels = new String[themeCount];
        themeValues = new int[themeCount];
        themeValues[0] = 1; // MODE_NIGHT_NO
        themeLabels[0] = getString(R.string.light);
        themeValues[1] = 2; // MODE_NIGHT_YES
        themeLabels[1] = getString(R.string.dark);

        if (Build.VERSION.SDK_INT >= 28) {
            themeValues[2] = -1; // MODE_NIGHT_FOLLOW_SYSTEM
            themeLabels[2] = getString(R.string.system_default);
        }

        // получить текущую тему
        final int selectedThemeValue = getPreferenceManager().getSharedPreferences().getInt("theme_settings", 999);
        // -1 marks no match. When nothing is stored, the default 999 matches no value, so a first
        // visit always takes the fallback branch.
        selectedTheme = -1;

        // Linear search for the stored mode; for example, a stored 2 stops at index 1, the dark
        // entry.
        int i = 0;
        for (int themeValue : this.themeValues) {
            if (themeValue == selectedThemeValue) {
                selectedTheme = i;
                break;
            }
            i++;
        }

        // если текущая тема не установлена, даем ей значение default
        if (selectedTheme < 0) {
            // The fallback is follow-system (index 2) from API 28 and light (index 0) below it,
            // and it is saved back so the next read finds a match. A stored -1 below API 28 also
            // lands here and is replaced by light.
            if (Build.VERSION.SDK_INT >= 28) {
                selectedTheme = 2;
            } else {
                selectedTheme = 0;
            }

            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            editor.putInt("theme_settings", themeValues[selectedTheme]);
            editor.apply();
        }

        themePreference.setSummary(this.themeLabels[selectedTheme]);

        // отображаем бэйдж
        boolean badgeTheme = getPreferenceManager().getSharedPreferences().getBoolean("badge_theme_settings", false);

        // The flag is read before the removal below, which uses commit and so writes
        // synchronously; the dot therefore shows on this visit only.
        if(badgeTheme) {
            themePreference.setIcon(R.drawable.circle);
        } else
            themePreference.setIcon(null);

        // убираем бэйдж отсюда
        getPreferenceManager().getSharedPreferences().edit().remove("badge_theme_settings").commit();

        // посылаем broadcast, чтоб сбросить бейдж в нав. меню
        Intent intent = new Intent("UpdateMenuBadgeCount");
        // The intent carries the nav item id. LocalBroadcastManager delivers it only to receivers
        // in this app process.
        intent.putExtra("itemId", R.id.nav_settings);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        themePreference.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this, 2));

        Preference termsPreference = findPreference("terms_settings");
        // The key is prefixed with the account, so each account has its own flag; with no
        // arguments, account is null and the key starts with "null".
        boolean badgeTerms = getPreferenceManager().getSharedPreferences().getBoolean(account + "_badge_terms_settings", false);
        String shellTermsSummary;

        if(badgeTerms) {
            termsPreference.setIcon(R.drawable.circle);
            shellTermsSummary = getString(R.string.update_terms2);
        } else {
            termsPreference.setIcon(null);
            shellTermsSummary = "";
        }

        termsPreference.setSummary(shellTermsSummary);
        termsPreference.setOnPreferenceClickListener(new listeners.TermsClickListener(this, dbHelper, db, badgeTerms));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // определяем высоту тулбара и добавляем отступ сверху
        TypedArray styleAttribute = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // getDimension returns pixels as a float, and the cast truncates; if the theme lacks the
        // attribute, the default 0 gives no padding.
        int actionBarHeight = (int)styleAttribute.getDimension(0, 0);
        styleAttribute.recycle();
        getListView().setPadding(0, actionBarHeight, 0, 0);
    }
}
