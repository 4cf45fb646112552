package app.tasks;

import android.util.Log;

/**
 * The push-token removal callback that the chat list's "disable push" item hands to every
 * PushTokenRemoveCallback (one per chat account). kind is the id the decompiled code passed (29);
 * it selects nothing here. PushTokenRemoveCallback takes it but logs the outcome itself once the last
 * session has finished; onRemoved writes the same report: all tokens set to "none", or some
 * accounts failed.
 */
public final class PushRemoveCallback {
    public final int kind;

    public PushRemoveCallback(int kind) {
        this.kind = kind;
    }

    public void onRemoved(boolean failed) {
        if (failed) {
            Log.w("PushRemove", "Не удалось удалить пуш-токены для некоторых аккаунтов.");
        } else {
            Log.d("PushRemove", "Пуш-токены успешно удалены для всех аккаунтов.");
        }
    }
}
