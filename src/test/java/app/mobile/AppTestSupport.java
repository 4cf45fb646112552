package app.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Starts the stub server around a test, and waits for the app's background tasks. */
public class AppTestSupport extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.startAll(StubServer.DEFAULT_PORT);
        // Glide is set up here, on the test's thread: a set-up that a background task (the SBP
        // logo prefetch) leaves unfinished when a test ends would block Glide for later tests.
        com.bumptech.glide.Glide.get(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        com.bumptech.glide.Glide.tearDown();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last alert shown and still showing, waiting for one (a progress dialog may come after it). */
    public static androidx.appcompat.app.AlertDialog shownAlert() {
        androidx.appcompat.app.AlertDialog[] shown = new androidx.appcompat.app.AlertDialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) shown[0] = (androidx.appcompat.app.AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
