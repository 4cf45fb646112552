/*
 * Reports the outcome of one session used to clear push tokens for several accounts. The callbacks
 * for all accounts share a failure flag and a countdown of pending sessions. Each callback
 * decrements the count once, and the one that brings it to zero logs the summary.
 */
package app.mobile;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.webim.android.sdk.WebimError;
import ru.webim.android.sdk.WebimSession;
import app.tasks.PushRemoveCallback;

public final class PushTokenRemoveCallback implements WebimSession.SessionCallback {

    public final String sessionName;
    public final WebimSession[] sessions;
    public final AtomicBoolean failed;
    public final AtomicInteger remaining;

    public PushTokenRemoveCallback(String sessionName, WebimSession[] sessions,
                                   AtomicBoolean failed, AtomicInteger remaining,
                                   PushRemoveCallback pushRemoveCallback) {
        this.sessionName = sessionName;
        this.sessions = sessions;
        this.failed = failed;
        this.remaining = remaining;
    }

    @Override
    public void onFailure(WebimError error) {
        Log.e("PushRemove", "Ошибка создания сессии для " + sessionName + ": " + error.getErrorString());
        // The flag is set before the decrement, so the summary sees this failure even when this
        // callback finishes last. With three sessions, one failing and two succeeding, the warning
        // is logged in any order.
        failed.set(true);
        if (remaining.decrementAndGet() == 0) {
            if (failed.get()) {
                Log.w("PushRemove", "Не удалось удалить пуш-токены для некоторых аккаунтов.");
            } else {
                Log.d("PushRemove", "Пуш-токены успешно удалены для всех аккаунтов.");
            }
        }
    }

    @Override
    public void onSuccess() {
        Log.d("PushRemove", "Сессия создана для " + sessionName + ", токен 'none' передан. Уничтожаем.");
        // The session is read from slot 0 only when this fires, so that slot must be filled before
        // success can arrive.
        sessions[0].destroy();
        if (remaining.decrementAndGet() == 0) {
            if (failed.get()) {
                Log.w("PushRemove", "Не удалось удалить пуш-токены для некоторых аккаунтов.");
            } else {
                Log.d("PushRemove", "Пуш-токены успешно удалены для всех аккаунтов.");
            }
        }
    }
}
