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
public class SettingsFragment extends l1.t_2 {

    public int mode;
    public g.i_2 authHelper;
    public boolean authEnabled;
    public boolean debugEnabled;
    public String account;
    public int[] themeValues;
    public String[] themeLabels;
    public int selectedTheme;
    public FragmentActivity hostActivity;

    @Override
    public final void m(String rootKey) {

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        this.mode = 0;
        // When checkKey fails, auth_settings is written as false on every creation of this screen,
        // overwriting the user's earlier choice.
        this.authEnabled = DatabaseHelper.checkKey(db, "1055732044");

        // если security недоступен, отключаем авторизацию на уровне shared preferences
        if (!this.authEnabled) {
            SharedPreferences.Editor editor = this.d.c().edit();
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
        l1.y_2 preferenceManager = this.d;
        preferenceManager.b = "mysettings";
        preferenceManager.e = null;

        // для fingerprint
        boolean hasSetting = preferenceManager.c().contains("fingerprint_settings");

        // загружаем настройки из xml и устанавливаем экран настроек
        l1.y_2 manager = this.d;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context inflaterContext = requireContext();
        manager.d = true;
        l1.x_2 inflater = new l1.x_2(inflaterContext, manager);
        XmlResourceParser parser = inflaterContext.getResources().getXml(R.xml.settings);
        PreferenceGroup root;
        // Closed in finally so the parser is released even when inflation throws.
        try {
            root = inflater.c(parser);
        } finally {
            parser.close();
        }
        PreferenceScreen screen = (PreferenceScreen) root;
        Preference preferenceRoot = screen;
        preferenceRoot.j(manager);
        SharedPreferences.Editor pendingEditor = (SharedPreferences.Editor) manager.f;
        if (pendingEditor != null) {
            pendingEditor.apply();
        }
        manager.d = false;
        // rootKey, when given, must name a PreferenceScreen inside R.xml.settings; a missing key
        // or any other preference type throws IllegalArgumentException.
        if (rootKey != null) {
            preferenceRoot = screen.z(rootKey);
            if (!(preferenceRoot instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey
                        + " is not a PreferenceScreen");
            }
        }
        PreferenceScreen newScreen = (PreferenceScreen) preferenceRoot;
        l1.y_2 currentManager = this.d;
        PreferenceGroup oldScreen = (PreferenceScreen) currentManager.g;
        // When the same screen is already set, nothing is replaced or posted.
        if (newScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.m();
            }
            currentManager.g = newScreen;
            this.f = true;
            if (g) {
                Handler messageHandler = this.i;
                // Checked first so repeated calls queue at most one message 1.
                if (!messageHandler.hasMessages(1)) {
                    messageHandler.obtainMessage(1).sendToTarget();
                }
            }
        }

        // One-element arrays let a click handler change a value this method also holds; a plain
        // local would have to stay effectively final.
        boolean[] authEnabled = {this.d.c().getBoolean("auth_settings", true)};
        this.debugEnabled = this.d.c().getBoolean("debug_settings", false);

        // pin и fingerprint активны только при включённой авторизации
        Preference pinPreference = ((PreferenceScreen) this.d.g).z("pin_settings");
        boolean pinEnabled = authEnabled[0];
        // Updated only when the value differs, to skip a needless refresh.
        if (pinPreference.o != pinEnabled) {
            pinPreference.o = pinEnabled;
            pinPreference.h(pinPreference.x());
            pinPreference.g();
        }

        Preference fingerPreference = ((PreferenceScreen) this.d.g).z("fingerprint_settings");
        boolean fingerPreferenceEnabled = authEnabled[0];
        if (fingerPreference.o != fingerPreferenceEnabled) {
            fingerPreference.o = fingerPreferenceEnabled;
            fingerPreference.h(fingerPreference.x());
            fingerPreference.g();
        }

        // обработчик включения авторизации
        Preference authPreference = l("auth_settings");
        authPreference.e = new FeedbackDialogHelper(this, authEnabled);

        // debug постоянно скрываем
        Preference debugPreference = l("debug_settings");
        debugPreference.e = new SettingsPreferenceClickListener(this,0);
        debugPreference.w(false);

        // version settings
        Preference versionPreference = l("version_settings");

        boolean badgeVersionApp = this.d.c().getBoolean("badge_version_settings", false);
        String versionPreferenceTitle;
        if(badgeVersionApp) {

            versionPreference.u(com.bumptech.glide.c_2.E(versionPreference.a, R.drawable.circle));
            versionPreference.i = R.drawable.circle;
            versionPreferenceTitle = "2.34" + "\n" + getString(R.string.new_version_available);
        } else {
            versionPreference.u(null);
            versionPreferenceTitle = "2.34";
        }

        versionPreference.v(versionPreferenceTitle);
        versionPreference.e = new com.google.android.gms.internal.measurement.m3_2(badgeVersionApp, this);

        // FINGERPRINT
        boolean fingerprintEnabled = this.d.c().getBoolean("fingerprint_settings", false);
        boolean[] fingerEnabled = {fingerprintEnabled};
        Preference singlePreference = l("fingerprint_settings");

        // специальный OnPreferenceClickListener для fingerprint
        if(hasSetting) {
            singlePreference.w(true);

            Context context = this.hostActivity;

            // настройки для fingerprint диалога
            String title = getString(R.string.action_confirmation);
            String negativeButtonText = context.getString(R.string.cancel);

            // An empty action_confirmation string throws here and stops the screen from building.
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("Title must be set and non-empty.");
            }

            boolean allowDeviceCredential = wa.h.N(15);
            // Negative text must be non-empty exactly when device credential is not allowed;
            // either mismatch throws.
            if (TextUtils.isEmpty(negativeButtonText) && !allowDeviceCredential) {
                throw new IllegalArgumentException("Negative text must be set and non-empty.");
            } else if (!TextUtils.isEmpty(negativeButtonText) && allowDeviceCredential) {
                throw new IllegalArgumentException("Negative text must not be set if device credential "
                        + "authentication is allowed.");
            }

            com.google.android.gms.internal.measurement.g3 promptInfo = new com.google.android.gms.internal.measurement.g3(title, 3, negativeButtonText);

            Executor executor;

            // Below API 28 callbacks go through a Handler on the main looper.
            if (Build.VERSION.SDK_INT >= 28) {
                executor = h0.d_2.a(context);
            } else {
                final Handler handler = new Handler(context.getMainLooper());
                executor = new hd.a_2(handler, 1);
            }

            // fingerEnabled is the same array given to the click listener, so both see changes to
            // it.
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new FingerprintEnableCallback(this, fingerEnabled));

            callbacks.FingerprintPreferenceClickListener listener = new callbacks.FingerprintPreferenceClickListener();
            listener.owner = this;
            listener.handled = fingerEnabled;

            listener.prompt = biometricPrompt;
            listener.info = promptInfo;

            singlePreference.e = listener;

        } else {

            // скрываем пункт
            singlePreference.w(false);
            SharedPreferences.Editor editor = this.d.c().edit();
            editor.remove("fingerprint_settings");
            editor.apply();
        }

        // PIN code
        Preference pinCodePreference = l("pin_settings");
        pinCodePreference.e = new SettingsPreferenceClickListener(this,1);

        // Exit
        Preference exitPreference = l("exit_settings");
        // dbHelper and db stay open for the exit and terms listeners.
        exitPreference.e = new actions.SqlHolder(this, dbHelper, db);

        Preference themePreference = l("theme_settings");

        // массивы с названиями и значениями тем
        int themeCount;
        if (Build.VERSION.SDK_INT >= 28) {
            // Follow-system is offered only from API 28, hence the third slot.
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
        final int selectedThemeValue = this.d.c().getInt("theme_settings", 999);
        selectedTheme = -1;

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
            // Defaults are index 2 (value -1) from API 28 and index 0 (value 1) below. A stored -1
            // on API 27 matches neither value and is reset to 1.
            if (Build.VERSION.SDK_INT >= 28) {
                selectedTheme = 2;
            } else {
                selectedTheme = 0;
            }

            SharedPreferences.Editor editor = this.d.c().edit();
            // Written back so the stored value is always one of themeValues and selectedTheme a
            // valid index.
            editor.putInt("theme_settings", themeValues[selectedTheme]);
            editor.apply();
        }

        themePreference.v(this.themeLabels[selectedTheme]);

        // отображаем бэйдж
        boolean badgeTheme = this.d.c().getBoolean("badge_theme_settings", false);

        // The theme badge shows on this one opening only: the flag is removed right after it is
        // read, with a synchronous commit.
        if(badgeTheme) {
            themePreference.u(com.bumptech.glide.c_2.E(themePreference.a, R.drawable.circle));
            themePreference.i = R.drawable.circle;
        } else
            themePreference.u(null);

        // убираем бэйдж отсюда
        this.d.c().edit().remove("badge_theme_settings").commit();

        // посылаем broadcast, чтоб сбросить бейдж в нав. меню
        Intent intent = new Intent("UpdateMenuBadgeCount");
        intent.putExtra("itemId", R.id.nav_settings);
        k1.b_2.a(getActivity()).c(intent);

        themePreference.e = new SettingsPreferenceClickListener(this, 2);

        Preference termsPreference = l("terms_settings");
        // The terms flag is per account; with no account argument the key becomes
        // "null_badge_terms_settings".
        boolean badgeTerms = this.d.c().getBoolean(account + "_badge_terms_settings", false);
        String shellTermsSummary;

        if(badgeTerms) {
            termsPreference.u(com.bumptech.glide.c_2.E(termsPreference.a, R.drawable.circle));
            termsPreference.i = R.drawable.circle;
            shellTermsSummary = getString(R.string.update_terms2);
        } else {
            termsPreference.u(null);
            shellTermsSummary = "";
        }

        termsPreference.v(shellTermsSummary);
        // The listener gets badgeTerms as read now, not a live value.
        termsPreference.e = new listeners.TermsClickListener(this, dbHelper, db, badgeTerms);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // определяем высоту тулбара и добавляем отступ сверху
        TypedArray styleAttribute = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // actionBarSize from the theme, or 0 if the theme lacks it; the array is recycled right
        // after reading.
        int actionBarHeight = (int)styleAttribute.getDimension(0, 0);
        styleAttribute.recycle();
        e.setPadding(0, actionBarHeight, 0, 0);
    }
}
