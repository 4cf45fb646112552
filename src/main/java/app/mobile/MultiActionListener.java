/*
 * Acts as a listener for two callback kinds, with host and arg holding whatever objects each use
 * needs. As a TwoStringCallback it sends a request item with an id and a value through
 * RequestAsyncTask on a RequestListActivity. As an OnCompleteListener with tag 0 it takes a
 * finished review info request and, on success, launches the Play in-app review flow, whose
 * completion goes to ActivityResultHandler.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import callbacks.ActivityResultHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the callbacks of several listener interfaces; some of them pick their behaviour by tag.
 */

public final class MultiActionListener
        implements OnCompleteListener, TwoStringCallback {
    /**
     * Selects the onComplete branch; only tag 0 is handled, so other tags do nothing there.
     */
    public final int tag;
    public final Object host;
    public final Object arg;

    public MultiActionListener(final Object host, final int tag, final Object argument) {
        this.tag = tag;
        this.host = host;
        this.arg = argument;
    }

    @Override
    public void onResult(final String id, final String value) {
        // This path expects host to be a RequestListActivity and arg to be a RequestItem; other
        // types throw ClassCastException.
        final RequestListActivity petitionActivity = ((RequestListActivity) host);
        RequestItem item = (RequestItem) arg;
        RequestAsyncTask rat = new RequestAsyncTask(petitionActivity, petitionActivity.account,
                id, value, 1);
        rat.execute(new RequestItem[]{item});
    }

    @Override
    public void onComplete(final Task task) {
        switch (tag) {
            case 0: {
                final MainActivity activity = (MainActivity) host;
                final com.google.android.play.core.review.ReviewManager handlerHolder =
                        (com.google.android.play.core.review.ReviewManager) arg;
                // A failed task ends here quietly, because launchReviewFlow needs the ReviewInfo
                // that only a successful task carries.
                if (!task.isSuccessful()) {
                    return;
                }
                final Task reviewTask = handlerHolder.launchReviewFlow(activity, (com.google.android.play.core.review.ReviewInfo) task.getResult());
                reviewTask.addOnCompleteListener(new ActivityResultHandler(5, activity));
                break;
            }
        }
    }

}
