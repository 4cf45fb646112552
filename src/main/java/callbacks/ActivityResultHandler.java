package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener of the in-app review flow that MainActivity starts through
 * MultiActionListener (kind 0). Kind 5 is that flow's end: the Play review API reports nothing
 * about whether a review was left, so the app only goes on (no dialog, no retry); host is the
 * activity that launched the flow.
 */
public final class ActivityResultHandler implements OnCompleteListener {
    public final int kind;
    public final Object host;

    public ActivityResultHandler(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onComplete(Task task) {
        // The flow has finished (or failed); the app continues as before.
    }
}
