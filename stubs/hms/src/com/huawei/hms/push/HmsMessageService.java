package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Huawei's push kit (not served by any registry): a plain Android Service base
 * class. The host (or a test) creates the service and calls onNewToken / onMessageReceived
 * directly, as the push kit does when a token or a message arrives. The base methods do nothing.
 */
public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
