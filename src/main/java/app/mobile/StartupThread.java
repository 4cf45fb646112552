package app.mobile;

import com.huawei.hms.aaid.HmsInstanceId;

/**
 * Background start work picked by kind. Kind 0: without Play services the push token comes from
 * Huawei's push kit.
 */
public final class StartupThread extends Thread {
    public final int kind;
    public final Object target;

    public StartupThread(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 0) {
            IntroActivity activity = (IntroActivity) target;
            try {
                String token = HmsInstanceId.getInstance(activity).getToken(activity.getString(R.string.hms_app_id), "HCM");
                if (token != null && !token.isEmpty()) AppState.token = token;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
