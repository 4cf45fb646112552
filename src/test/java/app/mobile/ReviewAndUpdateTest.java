/*
 * Checks the review prompt, which is gated by a time kept in the "mysettings" preferences, and the
 * blocking update dialog, which is driven by a stored "outdatedVer" value. googleDevice() installs
 * signed Play services and Play Store packages so the app takes the Google path; tests that skip
 * it expect the AppGallery path. ShadowReviewManagerFactory, when configured, hands the app a
 * RecordingReviewManager so a test can see what was requested and launched. Each test signs in,
 * seeds the preferences, then opens MainActivity or navigates to "myaccount" to trigger the
 * checks.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubs.server.UpdateEndpoints;

/** The review prompt on the account page, the forced "update app" dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndUpdateTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    static final long DAY = 24L * 60 * 60 * 1000;

    /** Signs in with the PIN; the user has allowed notifications before, so only the app's own screens start. */
    static Intent signIn() {
        // Granting notifications up front keeps a permission request out of the started activities
        // that galleryAsk() drains.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        return PinAndMainTest.signInWithPin();
    }

    /** The AppGallery review request the activity started since the last call, or null. */
    static ShadowActivity.IntentForResult galleryAsk(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Consumes every pending result-intent, discarding the ones that do not match, so the next
        // call only sees intents started later.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if ("com.huawei.appmarket.intent.action.guidecomment".equals(started.intent.getAction())) return started;
        }
        return null;
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /**
     * Makes the host a device with Google Play services and the Play Store, both signed with
     * Google's certificate (the first one Play services' own signature check accepts).
     */
    static void googleDevice() throws Exception {
        // Reads a certificate array held by Play services' own classes via reflection, so the
        // installed packages carry a signature its check accepts.
        Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // Only the first array entry is used; its bytes become the signature of both packages.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        // The two packages installed are Play services and the Play Store; with both present the
        // app takes the Google paths.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 230000000;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The library's own fake review manager, recording what the app asks of it. */
    public static final class RecordingReviewManager extends FakeReviewManager {
        /**
         * Set by the shadow factory on each creation; tests reset it to null first, so a non-null
         * value proves a manager was made.
         */
        static RecordingReviewManager last;
        int requests;
        final List<Activity> launchedFrom = new ArrayList<>();
        ReviewInfo requested;
        ReviewInfo launched;

        RecordingReviewManager(Context context) {
            super(context);
        }

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            requests++;
            Task<ReviewInfo> task = super.requestReviewFlow();
            // The task's result is read at once and kept, so a test can check that the same
            // ReviewInfo was later launched.
            requested = task.getResult();
            return task;
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
            launchedFrom.add(activity);
            launched = info;
            return super.launchReviewFlow(activity, info);
        }
    }

    /** Hands the app the recording fake when it creates its review manager. */
    @Implements(ReviewManagerFactory.class)
    public static final class ShadowReviewManagerFactory {
        @Implementation
        public static ReviewManager create(Context context) {
            return RecordingReviewManager.last = new RecordingReviewManager(context);
        }
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class)
    public void googleDeviceLaunchesTheInAppReviewAfterThirtyDays() throws Exception {
        googleDevice();
        RecordingReviewManager.last = null;
        Intent main = signIn();
        // 31 days ago is past the limit, so opening the main screen should ask.
        settings().edit().putLong("lasTimetReviewAsk", System.currentTimeMillis() - 31 * DAY).commit();

        long before = System.currentTimeMillis();
        MainActivity activity = MainShellTest.open(main);
        // The time is written after the flow runs in the background, so the test waits until it is
        // at least the moment of opening.
        AppTestSupport.waitFor(() -> settings().getLong("lasTimetReviewAsk", 0) >= before);
        RecordingReviewManager review = RecordingReviewManager.last;
        assertEquals(1, review.requests);
        assertSame(activity, review.launchedFrom.get(0));
        // The info requested must be the one launched, with no second request.
        assertSame(review.requested, review.launched);
        // On a Google device no AppGallery request is started.
        assertNull(galleryAsk(activity));
        // The time is recorded: the next visit doesn't ask.
        RecordingReviewManager.last = null;
        activity.navigateTo("myaccount");
        AppTestSupport.waitFor(() -> true);
        // The fresh time blocks a second request, so no new manager is created.
        assertNull(RecordingReviewManager.last);
    }

    @Test
    public void withoutTheStandInTheRequestGoesToThePlayStoresReviewServiceAndNothingElseStarts() throws Exception {
        googleDevice();
        Intent main = signIn();
        long asked = System.currentTimeMillis() - 31 * DAY;
        settings().edit().putLong("lasTimetReviewAsk", asked).commit();

        MainActivity activity = MainShellTest.open(main);
        // The real ReviewManagerFactory accepts the host's Play Store and binds to its review
        // service; the host connects no service, so no review info comes back and nothing is shown.
        List<String> playCore = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) playCore.add(item.msg);
        // The real library logs the request for this package and the bind attempt; these messages
        // show the request went out.
        assertTrue(playCore.toString(), playCore.stream().anyMatch(m -> m.endsWith("requestInAppReview (app.mobile)")));
        assertTrue(playCore.toString(), playCore.stream().anyMatch(m -> m.endsWith("Initiate binding to the service.")));
        assertNull(galleryAsk(activity));
        // No review info returns, so the stored time is left unchanged and the next visit asks
        // again.
        assertEquals(asked, settings().getLong("lasTimetReviewAsk", 0));
    }

    @Test
    public void huaweiDeviceAsksInAppGalleryAndRecordsTheTimeItAsked() {
        Intent main = signIn();
        long asked = System.currentTimeMillis() - 31 * DAY;
        settings().edit().putLong("lasTimetReviewAsk", asked).commit();

        MainActivity activity = MainShellTest.open(main);
        ShadowActivity.IntentForResult gallery = galleryAsk(activity);
        assertNotNull(gallery);
        assertEquals("com.huawei.appmarket.intent.action.guidecomment", gallery.intent.getAction());
        assertEquals("com.huawei.appmarket", gallery.intent.getPackage());
        // The AppGallery request is started for a result, and its request code is asserted as
        // 1001.
        assertEquals(1001, gallery.requestCode);
        // AppGallery answers 105 when no comment was given: the time stays, the next visit asks again.
        shadowOf(activity).receiveResult(gallery.intent, 105, null);
        assertEquals(asked, settings().getLong("lasTimetReviewAsk", 0));
        activity.navigateTo("myaccount");
        gallery = galleryAsk(activity);
        assertNotNull(gallery);

        long before = System.currentTimeMillis();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        // A RESULT_OK answer records the current time, which blocks the next visit below.
        assertTrue(settings().getLong("lasTimetReviewAsk", 0) >= before);
        activity.navigateTo("myaccount");
        assertNull(galleryAsk(activity));
    }

    @Test
    public void firstVisitOnlyRecordsTheTimeAndThirtyDaysAreNotEnough() {
        Intent main = signIn();
        long before = System.currentTimeMillis();
        MainActivity activity = MainShellTest.open(main);
        // With no stored time, the first visit only records one and does not ask.
        assertTrue(settings().getLong("lasTimetReviewAsk", 0) >= before);
        assertNull(galleryAsk(activity));

        // 30 days and 23 hours ago, an hour short of the 31 days that did ask in the tests above.
        long asked = System.currentTimeMillis() - 30 * DAY - 23 * 60 * 60 * 1000;
        settings().edit().putLong("lasTimetReviewAsk", asked).commit();
        activity.navigateTo("myaccount");
        assertNull(galleryAsk(activity));
        // A visit that does not ask leaves the stored time unchanged.
        assertEquals(asked, settings().getLong("lasTimetReviewAsk", 0));
    }

    @Test
    public void outdatedAppGetsAForcedUpdateDialogOnEachStartWhoseOkOpensThePlayStore() throws Exception {
        googleDevice();
        Intent main = signIn();
        MainActivity activity = MainShellTest.open(main);
        // The server's minimum version is not yet raised, so no dialog.
        assertNull(activity.outdatedDialog);

        UpdateEndpoints.setMinVersion(234);
        ((MyAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("myaccount")).onRefresh();
        AppTestSupport.waitFor(() -> activity.outdatedDialog != null && activity.outdatedDialog.isShowing());
        // The stored value is 233, one below the server's minimum of 234.
        assertEquals(233, settings().getInt("outdatedVer", 0));
        // Back doesn't close it.
        activity.outdatedDialog.onBackPressed();
        assertTrue(activity.outdatedDialog.isShowing());

        // Reopening shows the dialog again from the stored value alone, without another server
        // answer.
        MainActivity restarted = MainShellTest.open(main);
        assertNotNull(restarted.outdatedDialog);
        assertTrue(restarted.outdatedDialog.isShowing());
        restarted.outdatedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(restarted).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.mobile", store.getDataString());
        // OK opens the store but leaves the dialog up, so the app stays blocked.
        assertTrue(restarted.outdatedDialog.isShowing());
    }

    @Test
    public void onHuaweiTheUpdateDialogOpensAppGallery() {
        Intent main = signIn();
        // Seeds the flag directly; without googleDevice() the store link leads to AppGallery.
        settings().edit().putInt("outdatedVer", 233).commit();
        MainActivity activity = MainShellTest.open(main);
        assertTrue(activity.outdatedDialog != null && activity.outdatedDialog.isShowing());
        activity.outdatedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://appgallery.cloud.huawei.com/"));
    }

    @Test
    public void signInRefusedForTheVersionShowsTheServersMessageAndStoresTheFlag() {
        UpdateEndpoints.setMinVersion(234);
        SignInTest.signIn("100200300", "secret1");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Версия приложения устарела, обновите приложение", ShadowToast.getTextOfLatestToast());
        // A refused sign-in stores the same flag as the account page does.
        assertEquals(233, settings().getInt("outdatedVer", 0));
    }
}
