/*
 * Turns incoming FCM push messages into stored records and system notifications. onMessageReceived
 * reads each message in one of three ways: as a notification payload, as a Webim chat push
 * recognised by Webim.parseFcmPushNotification, or as a plain data map with keys such as title,
 * body, nav, account, sql, request and image. It then passes the extracted fields to the static
 * showNotification, which MyHuaweiPushService also calls. showNotification first runs any SQL
 * carried by the push, then checks the account and looks for a same-day duplicate. It records
 * MESSAGE pushes in the notification table or REQUEST_STATUS pushes in request_badge, and finally
 * posts a system notification whose tap opens MainActivity or IntroActivity.
 */
package app.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import ru.webim.android.sdk.Webim;
import ru.webim.android.sdk.WebimPushNotification;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {
    /**
     * MESSAGE is the default kind, REQUEST_STATUS is chosen when the push carries a request, and
     * CHAT marks Webim pushes. In showNotification, CHAT gets no database insert and no duplicate
     * check, only the system notification.
     */
    public enum NotificationKind { MESSAGE, REQUEST_STATUS, CHAT };
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        NotificationKind notificationKind = NotificationKind.MESSAGE;
        String title = null;
        String body = null;
        String nav = null;
        String accountNo = null;
        String sql = null;
        String button_url = null;
        String button_name = null;
        String request = null;
        String image_url = null;

        // A notification payload never carries an account, so accountNo stays null, which is
        // enough to pass the account test in showNotification.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            nav = "myaccount";
            showNotification(MyAndroidFirebaseMsgService.this, title, body, nav, accountNo, button_url, button_name, sql, request, image_url, notificationKind);
        } else {

            // The data map's toString form is handed to the Webim parser. A null result means the
            // push is not a Webim one, so the data keys are read directly below.
            WebimPushNotification pushCommand = Webim.parseFcmPushNotification(remoteMessage.getData().toString());
            if (pushCommand != null) {
                notificationKind = NotificationKind.CHAT;
                if (pushCommand.getEvent().equals("add")) {
                     // Chat text is shown only when the chat screen is not in front, compared by
                     // simple class name. Otherwise title and body stay null, and showNotification
                     // posts nothing because it needs at least one of them.
                     if (App.currentActivity == null || !App.currentActivity.getClass().getSimpleName().equals("ChatActivity")) {
                         if ((pushCommand.getType() == WebimPushNotification.NotificationType.OPERATOR_FILE) || (pushCommand.getType() == WebimPushNotification.NotificationType.OPERATOR_MESSAGE)) {
                             List<String> param = pushCommand.getParams();
                             // For operator messages and files, the first param is used as the
                             // title and the second as the body. With fewer than two params, both
                             // stay null and nothing is shown.
                             if (param.size() >= 2) {
                                 title = param.get(0);
                                 body = param.get(1);
                             }
                         }
                     }
                }
                // nav is "chat" even when no title or body was taken, so the tap target is fixed
                // for every Webim push.
                nav = "chat";
            } else {
                title = remoteMessage.getData().get("title");
                body = remoteMessage.getData().get("body");
                nav = remoteMessage.getData().get("nav");
                accountNo = remoteMessage.getData().get("account");
                sql = remoteMessage.getData().get("sql");
                // button_name is read only when button_url is present, so a name sent without a
                // URL is dropped.
                if (remoteMessage.getData().get("button_url") != null) {
                    button_url = remoteMessage.getData().get("button_url");
                    button_name = remoteMessage.getData().get("button_name");
                }
                request = remoteMessage.getData().get("request");
                image_url = remoteMessage.getData().get("image");
                // Any request value, including an empty string, switches the kind to
                // REQUEST_STATUS here. The HMS path additionally requires it to be non-empty.
                if (request != null) {
                    notificationKind = NotificationKind.REQUEST_STATUS;
                }
            }
            showNotification(MyAndroidFirebaseMsgService.this, title, body, nav, accountNo, button_url, button_name, sql, request, image_url, notificationKind);
        }
    }

    /**
     * Shared by both push services. The steps run in a fixed order: SQL from the push, account
     * lookup, duplicate check, kind-specific storage and broadcasts, then the system notification.
     * The service supplies the context for the DatabaseHelper, string resources and the
     * NotificationManager.
     */
    public static void showNotification(Service service, String title, String body, String nav, String accountNo, String button_url, String button_name, String sql, String request, String image_url, NotificationKind notificationKind) {

        DatabaseHelper dbHelper = new DatabaseHelper(service);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Statements delivered with the push are run in one transaction
        if (sql != null) {
            // Each piece between semicolons runs in order. If any statement throws, the exception
            // is printed and setTransactionSuccessful is skipped, so endTransaction rolls back
            // every statement from this push.
            String[] msgSQL = sql.split(";");
            db.beginTransaction();
            try {
                for (int i = 0; i < msgSQL.length; i++) {
                    db.execSQL(msgSQL[i]);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // The lookup runs after the pushed SQL, so an account added by the same push already
        // counts as found.
        boolean accountFound = dbHelper.accountExists(db, accountNo);

        // A message identical to one already stored today is not shown again
        boolean showNotification = true;
        if (notificationKind == NotificationKind.MESSAGE) {
            // Null fields are matched with "is null" because "= null" never matches in SQL. For
            // example, accountNo "123", title "Hi" and everything else null gives account_no =
            // formatted 123, title = formatted Hi, and "is null" for body, button_url and
            // button_name. image_url is not compared.
            String where = "";
            if (accountNo == null) {
                where += " and account_no is null";
            } else
                where += " and account_no = " + DatabaseHelper.formatSqlValue(1, 1, accountNo);
            if (title == null) {
                where += " and title is null";
            } else
                where += " and title = " + DatabaseHelper.formatSqlValue(2, 1, title);
            if (body == null) {
                where += " and body is null";
            } else
                where += " and body = " + DatabaseHelper.formatSqlValue(2, 1, body);
            if (button_url == null) {
                where += " and button_url is null";
            } else
                where += " and button_url = " + DatabaseHelper.formatSqlValue(2, 1, button_url);
            if (button_name == null) {
                where += " and button_name is null";
            } else
                where += " and button_name = " + DatabaseHelper.formatSqlValue(2, 1, button_name);

            // A row counts as a duplicate only if its date_time falls on today's local calendar
            // date. The same message from an earlier day is shown again.
            String q = "Select account_no, Date(date_time) as date_time, Date(datetime('now','localtime')) as date_time_now from notification" +
                    " where Date(date_time) = Date(datetime('now','localtime'))" +
                    where;
            Cursor cursor = db.rawQuery(q, null);
            // moveToFirst returns true when at least one matching row exists, which suppresses the
            // notification.
            showNotification = !cursor.moveToFirst();
            cursor.close();
        }

        // notId stays -1 for CHAT pushes and for REQUEST_STATUS pushes that insert no badge row.
        // It is later used as the system notification id.
        int notId = -1;
        // Posting needs three things: the account is known locally or the push has none, at least
        // one of title or body is set, and no duplicate was found today.
        if ((accountFound || accountNo == null) && (title != null || body != null) && showNotification) {
            Context context = dbHelper.context;
            if (notificationKind == NotificationKind.REQUEST_STATUS) {
                if (accountFound) {
                    OrgInfo ai = DatabaseHelper.getOrg(db, accountNo);
                    if (ai != null) {
                        int orgId = ai.orgId;
                        // The limit of -1 keeps empty trailing fields, so "d;n;;;" still yields
                        // five parts. Only the first two, registration date and number, are
                        // stored.
                        String[] requestParts = request.split(";", -1);
                        if (requestParts.length >= 5) {
                            String regDate = requestParts[0];
                            String regNum = requestParts[1];

                            ContentValues cv = new ContentValues();
                            cv.put("org_id", orgId);
                            cv.put("reg_date", regDate);
                            cv.put("reg_num", regNum);

                            // The new row id, or -1 if the insert fails, is cast to int and
                            // becomes the notification id.
                            notId = (int) db.insert("request_badge", "", cv);

                            SharedPreferences settings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
                            // The login GUID is stored in "mysettings" under the account number as
                            // key, and is null if none was saved.
                            String loginGuid = settings.getString(accountNo, null);

                            int state = 0;
                            // TaskRunnable runs on its own thread with the same helper and
                            // database. The notification below is posted without waiting for it.
                            Thread thread = new Thread(new TaskRunnable(dbHelper, db, loginGuid, accountNo, state));
                            thread.start();
                        }
                    }
                }
            } else if (notificationKind == NotificationKind.MESSAGE) {
                ContentValues cv = new ContentValues();
                cv.put("account_no", accountNo);
                cv.put("title", title);
                cv.put("body", body);
                // The time is taken from SQLite's own localtime clock, so the stored date_time
                // matches the date the duplicate query compares against.
                Cursor cursor = db.rawQuery("select datetime('now','localtime') as localDateTime", null);
                String localTime = null;
                if (cursor.moveToFirst()) {
                    localTime = cursor.getString(cursor.getColumnIndexOrThrow("localDateTime"));
                }
                cursor.close();
                cv.put("date_time", localTime);
                cv.put("read", 0);
                cv.put("button_url", button_url);
                cv.put("button_name", button_name);
                cv.put("image_url", image_url);
                // The row id is sent with the "newN" broadcast below and also serves as the
                // notification id.
                notId = (int) db.insert("notification", "button_name", cv);

                // Three local broadcasts go out in turn: "updateNtf", "newN" carrying the new row
                // id, and "UpdateMenuBadgeCount" for the my-account menu item. refreshBadges then
                // recounts badges from the database.
                Intent intent = new Intent("updateNtf");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                intent = new Intent("newN");
                intent.putExtra("notificationId", notId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                intent = new Intent("UpdateMenuBadgeCount");
                intent.putExtra("itemId", R.id.nav_my_account);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                dbHelper.refreshBadges(db);
            }

            // An unknown account can only reach here when accountNo is null, so the tap intent
            // gets the first stored account instead.
            if (!accountFound) {
                accountNo = DatabaseHelper.getFirstAccountNo(db);
            }

            Intent intent = null;
            // AppState.active chooses between MainActivity and IntroActivity. Both receive the
            // same account and nav extras.
            if (AppState.active) {
                intent = new Intent(service, MainActivity.class);
                intent.putExtra("account", accountNo);
                intent.putExtra("nav", nav);
            } else {
                intent = new Intent(service, IntroActivity.class);
                intent.putExtra("account", accountNo);
                intent.putExtra("nav", nav);
            }
            // CLEAR_TOP brings an existing instance of the target activity forward and removes
            // activities above it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            NotificationCompat.Builder ntfBuilder;

            NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = service.getString(R.string.app_name);
            String description = service.getString(R.string.channel_description);
            // Channels exist only on Android 8 and later. Creating the channel on every push is
            // harmless because creating an existing id only updates its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("cyritor.mobile.def", name, importance);
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ntfBuilder = new NotificationCompat.Builder(service, "cyritor.mobile.def");
            ntfBuilder.setSmallIcon(R.drawable.ic_ntf);
            ntfBuilder.setColor(service.getResources().getColor(R.color.accent));
            ntfBuilder.setContentTitle(title);
            ntfBuilder.setContentText(body);
            ntfBuilder.setAutoCancel(true);

            ntfBuilder.setSound(soundUri);
            // Sound, vibration and lights set on the builder apply below Android 8. From then on,
            // the channel's own settings decide them.
            ntfBuilder.setVibrate(new long[]{250, 250, 250, 250});
            ntfBuilder.setLights(Color.BLUE, 500, 1000);

            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(body);
            ntfBuilder.setStyle(textStyle);

            // A notification holds one style, so the big-picture style replaces the BigTextStyle
            // set just above. The bitmap is loaded on this same thread before posting.
            if (image_url != null) {
                Bitmap bitmap = DatabaseHelper.loadBitmap(image_url);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.bigLargeIcon((Bitmap) null);
                ntfBuilder.setStyle(style);
                ntfBuilder.setLargeIcon(bitmap);
            }

            // FLAG_IMMUTABLE is used from Android 7 onward, with no flags before that. The request
            // code comes from the low 32 bits of the current time, so each notification gets its
            // own PendingIntent with its own extras.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                PendingIntent contentIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
                ntfBuilder.setContentIntent(contentIntent);
            } else {
                PendingIntent contentIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, 0);
                ntfBuilder.setContentIntent(contentIntent);
            }

            // Posting with an id already in use replaces that notification, so all CHAT pushes,
            // which share -1, overwrite one another.
            mNotificationManager.notify(notId, ntfBuilder.build());
        }
    }
}
