package callbacks;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener of the in-app review flow that MainActivity starts through
 * MultiActionListener (kind 0). Kind 5 is that flow's end: the Play review API reports nothing
 * about whether a review was left, so a finished flow counts as asked. Like the AppGallery answer
 * in MainActivity.onActivityResult, it stores the time under "lasTimetReviewAsk", which starts
 * the next 30-day interval; a failed flow stores nothing. host is the activity that launched the
 * flow.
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
        if (kind == 5 && task.isSuccessful()) {
            ((Activity) host).getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                    .putLong("lasTimetReviewAsk", System.currentTimeMillis()).apply();
        }
    }
}
