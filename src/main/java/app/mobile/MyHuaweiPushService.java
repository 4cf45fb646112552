/*
 * Receives HMS push messages, reads the same data keys as the FCM data path, and hands them to
 * MyAndroidFirebaseMsgService.showNotification. Both push channels therefore share SQL handling,
 * duplicate checks, storage and display. Webim chat parsing and images are not handled on this
 * path.
 */
package app.mobile;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

public class MyHuaweiPushService extends HmsMessageService {
    @Override
    public void onNewToken(String token, Bundle bundle) {
        // Only the token-only overload of the parent is invoked, and the log line omits the token
        // value.
        super.onNewToken(token);
        Log.i("HuaweiPushLog", "receive new token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMsg) {

        MyAndroidFirebaseMsgService.NotificationKind notificationKind = MyAndroidFirebaseMsgService.NotificationKind.MESSAGE;

        String title = null;
        String body = null;
        String nav = null;
        String accountNo = null;
        String sql = null;
        String button_url = null;
        String button_name = null;
        String request = null;
        String image_url = null;

        Log.i("HuaweiPushLog", "onMessageReceived is called");

        // A null message or an empty data map ends handling without any notification.
        if (remoteMsg == null) {
            Log.e("HuaweiPushLog", "Received message entity is null!");
            return;
        }

        if (remoteMsg.getData().isEmpty()) {
            Log.e("HuaweiPushLog", "Data is empty");
            return;
        }

        Map<String, String> data = remoteMsg.getDataOfMap();
        title = data.get("title");
        body = data.get("body");
        sql = data.get("sql");
        accountNo = data.get("account");
        nav = data.get("nav");
        button_url = data.get("button_url");
        // As on the FCM path, button_name counts only when button_url is present.
        if (button_url != null)
            button_name = data.get("button_name");
        request = data.get("request");
        // Unlike the FCM path, an empty request keeps the kind MESSAGE, although the empty string
        // is still passed on.
        if (request != null && !request.isEmpty())
            notificationKind = MyAndroidFirebaseMsgService.NotificationKind.REQUEST_STATUS;
        // With image_url null, showNotification never applies the big-picture style for these
        // pushes.
        image_url = null;

        MyAndroidFirebaseMsgService.showNotification(MyHuaweiPushService.this, title, body, nav, accountNo, button_url, button_name, sql, request, image_url, notificationKind);
    }
}
