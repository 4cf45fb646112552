/*
 * Covers what the app does when push messages arrive from Firebase or Huawei, plus the balance
 * widget and the deep links. push and huaweiPush create the messaging service and hand it a
 * message. shown and lastShown read the posted notifications. tap fires a notification's content
 * PendingIntent and returns the activity it starts, and throughPin follows that intent through the
 * intro and PIN screens to the main screen. count reads one integer from the app's SQLite database
 * to check what the service stored. The widget and link tests go through the package manager and
 * the manifest, as the host would.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import cyritor.mobile.AppWidget;
import stubs.server.ServicesEndpoints;

/**
 * Push messages (Firebase, Huawei, the second Firebase class), the balance widget, the deep links
 * and the in-process receivers the push reaches. The host's part is played as the host plays it:
 * the service is created and handed a message, the widget provider gets its update broadcast, a
 * link is started as a VIEW intent resolved through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetLinksTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Before
    public void noMainScreenYet() {
        // Earlier tests in this JVM leave their main screens alive (never destroyed), which the
        // push service would read as the app being open.
        AppState.active = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** FCM hands a data message to the app's messaging service. */
    static void push(Map<String, String> data) {
        // setupService creates the service and runs its onCreate before any message reaches it.
        MyAndroidFirebaseMsgService service = Robolectric.setupService(MyAndroidFirebaseMsgService.class);
        // The data map carries the fields the service reads in these tests: title, body, nav and
        // account, and in some tests image, request, sql or the chat fields.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
    }

    static List<Notification> shown() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static Notification lastShown() {
        List<Notification> all = shown();
        // Fails with a readable message instead of an index error when nothing was posted.
        assertFalse("no notification shown", all.isEmpty());
        // The last entry of the list is taken as the latest notification.
        return all.get(all.size() - 1);
    }

    /** The user taps the notification: the activity it starts. */
    static Intent tap(Notification notification) throws Exception {
        // Clearing first makes sure the returned intent comes from this tap, not from an activity
        // started earlier in the test.
        shadowOf(app()).clearNextStartedActivities();
        // send() fires the notification's PendingIntent, as a tap on it would.
        notification.contentIntent.send();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the tap starts nothing", started);
        return started;
    }

    /** The start screen, opened with the intent, asks for the PIN; the user types it: the main screen. */
    static MainActivity throughPin(Intent start) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        Intent pinIntent = AppTestSupport.nextStarted(intro);
        // Fails here if the intro screen starts anything other than the PIN screen.
        assertEquals(PinActivity.class.getName(), pinIntent.getComponent().getClassName());
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, pinIntent).setup().get();
        // 1234 is the PIN that signInWithPin set, so a single entry unlocks the app rather than
        // setting a new PIN.
        PinAndMainTest.typePin(pin, "1234");
        return MainShellTest.open(AppTestSupport.nextStarted(pin));
    }

    static Fragment page(MainActivity main) {
        // Reads whichever fragment currently fills the container, so a test can check which page
        // the navigation opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static int count(String sql) {
        // Opens a fresh helper on the app's database on each call, so the count sees what the
        // service has written.
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Each query here returns exactly one row; getInt(0) reads its first column.
            cursor.moveToNext();
            return cursor.getInt(0);
        }
    }

    /** The main screen after sign-in, once the account page's sync has ended. */
    static MainActivity mainScreen() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myaccount") != null);
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount");
        // Waits until the account page's load task is absent or finished, so its late results
        // don't overwrite the badge or dot a test then checks.
        AppTestSupport.waitFor(() -> account.loadTask == null || account.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return main;
    }

    // ---- Firebase messages ----

    @Test
    public void readingsMessageShowsANotificationThatOpensTheAccountsMeterReadings() throws Exception {
        PinAndMainTest.signInWithPin();
        // nav "countval" together with the account number decides the page the tap opens: the
        // meter readings of that account.
        push(Map.of("title", "Передайте показания", "body", "Приём показаний до 25 числа",
                "nav", "countval", "account", "100200300"));

        Notification notification = lastShown();
        assertEquals("Передайте показания", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Приём показаний до 25 числа", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification is posted on the channel cyritor.mobile.def.
        assertEquals("cyritor.mobile.def", notification.getChannelId());
        Intent tap = tap(notification);
        // With no main screen active, the tap opens IntroActivity and so passes through the PIN.
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity main = throughPin(tap);
        AppTestSupport.waitFor(() -> page(main) instanceof CountvalFragment);
        // The message's account reaches the readings fragment as its "account" argument.
        assertEquals("100200300", page(main).getArguments().getString("account"));
    }

    /** The count on the account tab's badge (the inbox's unread messages and the requests marked new). */
    static int badge(MainActivity main) {
        // A hidden badge counts as zero. A visible badge's text is parsed as the number.
        return main.myAccountBadge.getVisibility() == View.VISIBLE ? Integer.parseInt(main.myAccountBadge.getText().toString()) : 0;
    }

    @Test
    public void requestMessageAddsTheRequestBadgeAndItsTapOpensTheOpenMainScreen() throws Exception {
        MainActivity main = mainScreen();
        int before = badge(main);
        // The company has taken the account's open request into work; the message names it.
        ServicesEndpoints.Request request = ServicesEndpoints.requests("100200300").get(1);
        push(Map.of("title", "Заявка " + request.number, "body", "Заявка принята в работу", "nav", "services", "account", "100200300",
                "request", request.regDate + ";" + request.number + ";0;" + request.topic + ";В работе"));

        // The badge is updated asynchronously, so the test waits for before + 1 rather than
        // asserting at once.
        AppTestSupport.waitFor(() -> badge(main) == before + 1);
        // Exactly one row in request_badge, keyed by the request number, marks this request as
        // new.
        assertEquals(1, count("select count(*) from request_badge where reg_num = '" + request.number + "'"));
        // A request's status is no inbox message.
        assertEquals(0, count("select count(*) from notification"));

        Intent tap = tap(lastShown());
        // With the main screen open, the tap targets MainActivity directly, with nav and account
        // as extras, instead of going through the intro screen.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("services", tap.getStringExtra("nav"));
        assertEquals("100200300", tap.getStringExtra("account"));
    }

    @Test
    public void messageWithAPictureGoesToTheInboxLightsTheDotAndIsShownOnceADay() throws Exception {
        MainActivity main = mainScreen();
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount");
        assertEquals(View.GONE, account.notificationDotView.getVisibility());
        int before = badge(main);
        // The picture lives in a temporary .png file, so the message's image field can be a local
        // file: URI.
        File picture = File.createTempFile("push", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        Map<String, String> message = Map.of("title", "Плановое отключение", "body", "11 декабря с 10 до 14 часов",
                "nav", "notification", "account", "100200300", "image", picture.toURI().toString());

        push(message);
        // The dot on the account page lights once the message has been stored unread.
        AppTestSupport.waitFor(() -> account.notificationDotView.getVisibility() == View.VISIBLE);
        assertEquals(before + 1, badge(main));
        // Stored unread (read = 0) with the image URL kept as the file: URI.
        assertEquals(1, count("select count(*) from notification where title = 'Плановое отключение' and read = 0 and image_url like 'file:%'"));
        // The picture extra shows that the notification was built with the image attached.
        assertNotNull(lastShown().extras.get(Notification.EXTRA_PICTURE));

        // The same message again: the notification count and the inbox row count both stay at 1,
        // so a repeat is neither shown nor stored.
        push(message);
        assertEquals(1, shown().size());
        assertEquals(1, count("select count(*) from notification"));
    }

    @Test
    public void messageForAnAccountNotOnThisDeviceShowsNothing() {
        PinAndMainTest.signInWithPin();
        // 555000111 is not an account signed in on this device, so no notification is posted and
        // no inbox row is written.
        push(Map.of("title", "Передайте показания", "body", "Приём показаний до 25 числа",
                "nav", "countval", "account", "555000111"));
        assertEquals(0, shown().size());
        assertEquals(0, count("select count(*) from notification"));
    }

    @Test
    public void silentMessagesSqlIsAppliedWhollyOrNotAtAll() {
        PinAndMainTest.signInWithPin();
        // The second statement names a table that doesn't exist. The first update is rolled back
        // with it, leaving bonus_points at 0.
        push(Map.of("sql", "update account set bonus_points = 150 where account_no = '100200300';update no_such_table set x = 1"));
        assertEquals(0, count("select bonus_points from account where account_no = '100200300'"));

        // With both statements valid, both are applied: bonus_points 150 and bonus_status 1.
        push(Map.of("sql", "update account set bonus_points = 150 where account_no = '100200300';update account set bonus_status = 1 where account_no = '100200300'"));
        assertEquals(150, count("select bonus_points from account where account_no = '100200300'"));
        assertEquals(1, count("select bonus_status from account where account_no = '100200300'"));
        // Without a title or a body nothing is shown.
        assertEquals(0, shown().size());
    }

    @Test
    public void notificationMessageWithoutAnAccountOpensTheFirstAccountsPage() throws Exception {
        PinAndMainTest.signInWithPin();
        Bundle bundle = new Bundle();
        // The gcm.n.* keys give the message a notification part with a title and a body, and there
        // are no data fields at all.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Новости компании");
        bundle.putString("gcm.n.body", "Офис на Ленина открыт в субботу");
        Robolectric.setupService(MyAndroidFirebaseMsgService.class).onMessageReceived(new RemoteMessage(bundle));

        Intent tap = tap(lastShown());
        assertEquals("myaccount", tap.getStringExtra("nav"));
        assertEquals("100200300", tap.getStringExtra("account"));
        // Without an account, the message is stored with account_no null, and its tap falls back
        // to the first account's page.
        assertEquals(1, count("select count(*) from notification where account_no is null and title = 'Новости компании'"));
    }

    @Test
    public void chatOperatorsMessageOpensTheChat() throws Exception {
        PinAndMainTest.signInWithPin();
        // The chat message has type P.OM, event add and a JSON params array. The array's two items
        // become the notification's title and text.
        push(Map.of("type", "P.OM", "event", "add", "params", "[\"Оператор Мария\",\"Здравствуйте! Чем помочь?\"]"));

        Notification notification = lastShown();
        assertEquals("Оператор Мария", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Здравствуйте! Чем помочь?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("chat", tap(notification).getStringExtra("nav"));
        // Chat messages are not stored in the inbox table.
        assertEquals(0, count("select count(*) from notification"));
    }

    // ---- the screens' receivers ----

    @Test
    public void requestDoneMessageUpdatesTheOpenServicesPagesRequestCounts() {
        MainActivity main = mainScreen();
        // navigateTo switches the container to the services page. The wait also covers its items
        // loading.
        main.navigateTo("services");
        AppTestSupport.waitFor(() -> page(main) instanceof ServiceMenuFragment && ((ServiceMenuFragment) page(main)).items != null);
        ServiceMenuFragment services = (ServiceMenuFragment) page(main);
        // In the first item, bonus holds the count of requests in work and amount the count of
        // done requests, as the assertions below use them.
        int inWork = services.items.get(0).bonus;
        int done = services.items.get(0).amount;
        ServicesEndpoints.Request request = ServicesEndpoints.requests("100200300").get(1);
        // Status 0 means in work, so finishing the request should move one request from bonus to
        // amount.
        assertEquals(0, request.status);
        // The company finishes the request and says so in a push message.
        ServicesEndpoints.answer(request.number, "Счётчик заменён");
        push(Map.of("title", "Заявка " + request.number, "body", "Заявка выполнена", "nav", "services", "account", "100200300",
                "request", request.regDate + ";" + request.number + ";1;" + request.topic + ";Выполнена"));

        AppTestSupport.waitFor(() -> services.items.get(0).amount == done + 1);
        assertEquals(inWork - 1, services.items.get(0).bonus);
        assertEquals("1", services.items.get(0).code);
    }

    // ---- Huawei messages ----

    static void huaweiPush(Map<String, String> data) {
        // Same host-side setup as push, but through the Huawei service and the HMS RemoteMessage
        // type.
        MyHuaweiPushService service = Robolectric.setupService(MyHuaweiPushService.class);
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage.Builder("push").setData(data).build());
    }

    @Test
    public void huaweiMessageShowsTheSameNotificationWithoutAPicture() throws Exception {
        PinAndMainTest.signInWithPin();
        huaweiPush(Map.of("title", "Счёт за декабрь", "body", "К оплате 1 520,40 ₽", "nav", "payment",
                "account", "100200300", "image", "https://portal.example/dec.png"));

        Notification notification = lastShown();
        assertEquals("Счёт за декабрь", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Unlike the Firebase case with a file: picture, this notification has no picture, and the
        // stored image_url is null.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, count("select count(*) from notification where title = 'Счёт за декабрь' and image_url is null"));
        Intent tap = tap(notification);
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = throughPin(tap);
        AppTestSupport.waitFor(() -> page(main) instanceof PaymentFragment);
    }

    @Test
    public void emptyHuaweiMessageShowsNothing() {
        PinAndMainTest.signInWithPin();
        // An empty data map has no title or body, so nothing is posted.
        huaweiPush(Map.of());
        assertEquals(0, shown().size());
    }

    // ---- the second Firebase service class ----

    @Test
    public void firebaseDeliversMessagesToTheOneDeclaredMessagingService() {
        // Builds the MESSAGING_EVENT intent that Firebase sends, limited to the app's package, and
        // asks the manifest which services accept it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(event, 0);
        // Exactly one match means that any other messaging service class in the app is not
        // declared for the event.
        assertEquals(1, services.size());
        assertEquals(MyAndroidFirebaseMsgService.class.getName(), services.get(0).serviceInfo.name);
    }

    // ---- the balance widget ----

    /** The launcher binds a widget of the app's provider and sends the provider its update broadcast. */
    static View placeWidget() throws Exception {
        ComponentName provider = new ComponentName(app(), AppWidget.class);
        ActivityInfo receiver = app().getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
        // The launcher reads the provider's description: the layout shown before the first update.
        XmlResourceParser info = app().getResources().getXml(receiver.metaData.getInt("android.appwidget.provider"));
        while (info.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("appwidget-provider", info.getName());
        // initialLayout is read in the android namespace. The default 0 is returned when the
        // attribute is missing, and that fails the check.
        assertEquals(R.layout.app_widget, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Widget id 7 is bound to the provider, as a launcher would bind it before the first
        // update.
        shadowOf(manager).bindAppWidgetId(7, provider);
        // The update broadcast names the provider explicitly and carries the single bound id.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // The views appear only after the provider has handled the broadcast, so the test waits
        // for them.
        AppTestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null);
        return shadowOf(manager).getViewFor(7);
    }

    static String text(View widget, int id) {
        // Non-breaking spaces become plain spaces, so "1 520,40" compares with an ordinary space
        // as the digit-group separator.
        return ((TextView) widget.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void widgetShowsTheAccountsBalanceFromTheLocalDatabase() throws Exception {
        PinAndMainTest.signInWithPin();
        View widget = placeWidget();
        assertEquals("100200300", text(widget, R.id.textViewTitle));
        // The amount is shown with digit grouping and a decimal comma, and the currency sign sits
        // in its own view.
        assertEquals("1 520,40", text(widget, R.id.textViewSaldo));
        assertEquals("₽", text(widget, R.id.textViewSaldoDec).trim());
    }

    @Test
    public void widgetBeforeAnySignInShowsAZeroBalance() throws Exception {
        View widget = placeWidget();
        // Before any sign-in there is no account, so the title is empty and the amount reads 0,00.
        assertEquals("", text(widget, R.id.textViewTitle));
        assertEquals("0,00", text(widget, R.id.textViewSaldo));
    }

    // ---- deep links ----

    /** The activity the system picks for a link, with the link set on it. */
    static Intent resolve(String link) {
        // CATEGORY_BROWSABLE is added as a browser adds it, so only activities whose filters
        // accept browsable links can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app().getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing opens " + link, target);
        // Setting the resolved component lets the intent build that activity directly.
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    @Test
    public void bonusLinkOpensTheBonusPageAfterThePin() {
        PinAndMainTest.signInWithPin();
        Intent link = resolve("https://portal.example/bonus/");
        // Bonus links open IntroActivity, so they also go through the PIN.
        assertEquals(IntroActivity.class.getName(), link.getComponent().getClassName());
        MainActivity main = throughPin(link);
        AppTestSupport.waitFor(() -> page(main) instanceof BonusFragment);
    }

    @Test
    public void payResultLinkWithoutPaymentDataGoesBackToTheAccountPage() {
        PinAndMainTest.signInWithPin();
        // Both a payapp link with an empty paydata and the app's own payresult link resolve to
        // PayResultActivity.
        assertEquals(PayResultActivity.class.getName(), resolve("payapp://payresult?paydata=").getComponent().getClassName());
        Intent link = resolve("cyritor://payresult");
        assertEquals(PayResultActivity.class.getName(), link.getComponent().getClassName());
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, link).setup().get();
        Intent back = AppTestSupport.nextStarted(result);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // With no payment data, the result screen sends the user back to the main screen's account
        // page.
        assertEquals("myaccount", back.getStringExtra("nav"));
    }
}
