/*
 * Runs UI work handed over as Messages, with mode picking the role. In mode 0 it tells an
 * IntroActivity to move to the next screen when message 1 arrives, and in mode 1 it relays button
 * clicks and dismissals for the dialog held by a weak reference in target. Any other mode ignores
 * every message.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UiMessageHandler extends Handler {
    public final int mode;
    public Object target;

    @Override
    public void handleMessage(final Message message) {
        switch (mode) {
            case 0: {
                if (message.what == 1) {
                    ((IntroActivity) target).launchNextScreen();
                    return;
                }
                return;
            }
            case 1: {
                switch (message.what) {
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener) message.obj).onClick(((WeakReference<DialogInterface>) target).get(), message.what);
                        break;

                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        break;
                    default:
                }
                return;
            }
        }
    }

    public UiMessageHandler(IntroActivity activity) {
        mode = 0;
        this.target = activity;
    }

    public UiMessageHandler(final Object target, final Looper looper, int mode) {
        super(looper);
        this.mode = mode;

        this.target = target;
    }

    public UiMessageHandler() {
        mode = 1;

        this.target = null;
    }
}
