/*
 * Runs the app's start under Robolectric against the stub server and prints each screen it
 * reaches. It launches the launcher activity, prints the visible texts and fields of its window,
 * reads the intent that activity started, then builds that target activity with the same intent
 * and prints it too. The stub server is started first so the app's requests have something to
 * reach, and it is stopped afterwards.
 */
package app.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.StubServer;

/**
 * The app's start under Robolectric (README: mvn -B test -Dtest=AppStart): starts the stub server,
 * launches the launcher activity, prints what its screen shows and where it routes, then opens
 * that screen and prints it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so its port is released for later tests even
        // when a step below throws.
        StubServer server = StubServer.startAll(StubServer.DEFAULT_PORT);
        try {
            // setup() takes the activity through create, start and resume to visible, so any
            // screen it routes to on start has already been requested.
            Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            print(intro);
            // getNextStartedActivity takes the oldest intent off the shadow's queue of started
            // activities.
            Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
            System.out.println("routes to " + next.getComponent().getShortClassName() + " " + next.getExtras());
            // The target class is loaded from the intent's component name and built with that same
            // intent, so it receives the extras the launcher passed.
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } finally {
            server.stop();
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), activity);
    }

    /** The visible texts under a view, one per line. */
    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void print(View view, Activity activity) {
        // Returning here for a hidden view also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without an id print an empty id, and the others print their resource entry
            // name rather than the number.
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            // An EditText is printed even when it has neither text nor hint, so empty input fields
            // still show in the output.
            if (!shown.isEmpty() || !hint.isEmpty() || view instanceof EditText) {
                System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + shown + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), activity);
        }
    }
}
