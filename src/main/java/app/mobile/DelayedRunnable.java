/*
 * Runs one of three deferred actions chosen by kind, casting target to the type that action needs.
 * Kind 0 shows a DelayedProgressDialog, kind 1 waits a second and then signals an IntroActivity's
 * handler, and any other kind opens a PinActivity's biometric prompt.
 */
package app.mobile;

import android.os.Message;
import android.os.SystemClock;

public final class DelayedRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                try {
                    ((DelayedProgressDialog) target).show();
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                // The one-second sleep blocks whichever thread runs this, and only then is message
                // 1 posted to accountSync.
                SystemClock.sleep(1000);

                IntroActivity inActivity = (IntroActivity) target;
                Message msg = inActivity.accountSync.obtainMessage(1, 0, 0, "");
                inActivity.accountSync.sendMessage(msg);
                break;
            }
            default: {
                // Показать запрос биометрической аутентификации
                PinActivity pinActivity = (PinActivity) target;
                pinActivity.biometricPrompt.authenticate(pinActivity.promptInfo);
            }
        }
    }
}
