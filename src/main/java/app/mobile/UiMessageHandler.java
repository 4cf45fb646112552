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

/**
 * mode picks the behaviour and the type target must have.
 */
public final class UiMessageHandler extends Handler {
    public final int mode;
    public Object target;

    @Override
    public void handleMessage(final Message message) {
        switch (mode) {
            case 0: {
                // Messages other than 1 are ignored.
                if (message.what == 1) {
                    ((IntroActivity) target).launchNextScreen();
                    return;
                }
                return;
            }
            case 1: {
                switch (message.what) {
                    // These values match DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and
                    // BUTTON_POSITIVE. obj must be the listener, and target must hold a
                    // WeakReference to the dialog; once the dialog is collected, get() passes
                    // null.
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
            case 2: {
                if (message.what == 1) {
                    final k1.b_2 manager = (k1.b_2) target;
                    while (true) {
                        hd.y_2[] beenHere;
                        int size;
                        // The queue is copied and cleared under the lock and delivered after
                        // release, so receivers may queue more. The loop repeats until a pass
                        // finds nothing.
                        synchronized (manager.b) {
                            size = manager.d.size();
                            if (size <= 0) {
                                return;
                            }
                            beenHere = new hd.y_2[size];
                            manager.d.toArray(beenHere);
                            manager.d.clear();
                        }
                        for (int i = 0; i < size; ++i) {
                            final hd.y_2 broadcast = beenHere[i];
                            for (int receiverCount = ((ArrayList) broadcast.c).size(), j = 0; j < receiverCount; ++j) {
                                final k1.a_2 entry = (k1.a_2) ((ArrayList) broadcast.c).get(j);
                                if (!entry.d) {
                                    entry.b.onReceive(manager.a, (Intent) broadcast.b);
                                }
                            }
                        }
                    }
                }
                else {
                    // In mode 2 any other what goes to default Handler handling.
                    super.handleMessage(message);
                    return;
                }
            }
            default: {
                if (message.what == 1) {
                    l1.t_2 preferenceHost = (l1.t_2) target;
                final PreferenceGroup preferenceScreen;
                    // The adapter is set only when a screen exists; what values other than 1 are
                    // ignored.
                    if ((preferenceScreen = (PreferenceScreen) preferenceHost.d.g) != null) {
                        preferenceHost.e.setAdapter(new l1.w_2(preferenceScreen));
                        preferenceScreen.i();
                    }
                }
            }
        }
    }

    /**
     * Binds to the Looper of the calling thread.
     */
    public UiMessageHandler(IntroActivity activity) {
        mode = 0;
        this.target = activity;
    }

    public UiMessageHandler(final Object target, final Looper looper, int mode) {
        super(looper);
        this.mode = mode;

        this.target = target;
    }

    /**
     * Mode 1 with no target, on the calling thread's Looper; target must be assigned before button
     * messages arrive.
     */
    public UiMessageHandler() {
        mode = 1;

        this.target = null;
    }
}
