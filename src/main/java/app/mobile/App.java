package app.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import sbp.payments.sdk.SBP;

/**
 * The application: applies the theme chosen in settings, starts the SBP bank picker SDK, and keeps
 * the activity in front, which the push service asks for, and whether the main screen is alive
 * (AppState.active: a push message's tap then opens it instead of the start screen).
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("mysettings", MODE_PRIVATE).getInt("theme_settings", AppCompatDelegate.MODE_NIGHT_NO));
        SBP.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) AppState.active = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity) AppState.active = false;
    }
}
