package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import broadcast.BroadcastSender;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import measurement.AppInfo;
import measurement.BundleSender;
import measurement.EventSender;
import measurement.LoggerHelper;
import measurement.MeasurementApp;
import measurement.MeasurementEvent;
import measurement.MeasurementHelper;
import measurement.MeasurementTask;
import measurement.ServiceHolder;
import messaging.MessagingLogger;
import services.PlayServices;
import support.MenuContainer;
import support.MenuEntry;
import support.MenuPresenterHolder;
import support.SubmenuPopup;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One Runnable that runs one of several unrelated tasks, picked by kind. The Object fields are
 * cast per case, so the constructor arguments must match the types that case expects.
 */
public final class TaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always builds kind 3.
     */
    public TaskRunnable(AppMeasurementDynamiteService appMeasurementDynamiteService, l0_2 resultCallback, MeasurementEvent event, String str) {
        this.kind = 3;
        this.target = appMeasurementDynamiteService;
        this.first = resultCallback;
        this.second = event;
        this.third = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = (String) this.second;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) this.first;
                DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
                Context context = databaseHelper.context;
                try {
                    // If saving throws, neither broadcast is sent and notifyUpdated is skipped;
                    // the error is only printed.
                    databaseHelper.saveRequests(sQLiteDatabase, (String) this.third, str, 0);
                    // The action string must match its receivers exactly, spelling included.
                    Intent intent = new Intent("updateRequsets");
                    intent.putExtra("account", str);
                    BroadcastSender.getInstance(context).send(intent);
                    Intent intent2 = new Intent("UpdateMenuBadgeCount");
                    intent2.putExtra("itemId", R.id.nav_my_account);
                    BroadcastSender.getInstance(context).send(intent2);
                    databaseHelper.notifyUpdated(sQLiteDatabase);
                    return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }

            case 1:
                SubmenuPopup popup = ((MessagingLogger) this.target).menu;
                MenuPresenterHolder holder = (MenuPresenterHolder) this.first;
                MenuEntry menuItem = (MenuEntry) this.third;
                if (holder != null) {
                    // updating is true only while the presenter collapses.
                    popup.updating = true;
                    holder.presenter.collapse(false);
                    popup.updating = false;
                }
                // Only an enabled entry with a submenu is shown.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuContainer) this.second).showItem(menuItem, null, 4);
                    return;
                }
                return;
            case 2:
                MeasurementHelper measurementHelper = ((MeasurementApp) ((ServiceHolder) this.target).app).getHelper();
                AtomicReference reference = (AtomicReference) this.first;
                String name = (String) this.third;
                String value = (String) this.second;
                measurementHelper.checkMainThread();
                measurementHelper.checkNotMainThread();
                AppInfo appInfo = measurementHelper.getAppInfo(false);
                measurementHelper.runOnWorker(new MeasurementTask(measurementHelper, reference, name, value, appInfo));
                return;
            case 3:
                MeasurementHelper measurementHelper2 = ((AppMeasurementDynamiteService) this.target).a.getHelper();
                l0_2 resultCallback = (l0_2) this.first;
                MeasurementEvent event = (MeasurementEvent) this.second;
                String str2 = (String) this.third;
                measurementHelper2.checkMainThread();
                measurementHelper2.checkNotMainThread();
                MeasurementApp measurementApp2 = (MeasurementApp) measurementHelper2.app;
                com.google.crypto.tink.internal.h appState = measurementApp2.bundleSender;
                MeasurementApp.checkInitialized(appState);
                PlayServices playServices = PlayServices.instance;
                MeasurementApp measurementApp3 = (MeasurementApp) appState.a;
                // When the check returns nonzero, an empty bundle is still sent, so the callback
                // gets an answer either way.
                if (playServices.isAvailable(measurementApp3.context, 12451000) != 0) {
                    LoggerHelper loggerHelper = measurementApp2.logger;
                    MeasurementApp.checkLogger(loggerHelper);
                    loggerHelper.warnings.log("Not bundling data. Service unavailable or out of date");
                    BundleSender bundleSender = measurementApp2.bundleSender;
                    MeasurementApp.checkInitialized(bundleSender);
                    bundleSender.sendBundle(resultCallback, new byte[0]);
                    return;
                }
                // By the five-argument constructor's order, event lands in first, str2 in third
                // and resultCallback in second, as case 4 reads them.
                measurementHelper2.runOnWorker(new TaskRunnable(measurementHelper2, event, str2, resultCallback, 4));
                return;
            case 4:
                l0_2 resultCallback2 = (l0_2) this.second;
                MeasurementHelper measurementHelper3 = (MeasurementHelper) this.target;
                MeasurementApp measurementApp = (MeasurementApp) measurementHelper3.app;
                byte[] bArr = null;
                try {
                    EventSender eventSender = measurementHelper3.eventSender;
                    if (eventSender == null) {
                        LoggerHelper loggerHelper2 = measurementApp.logger;
                        MeasurementApp.checkLogger(loggerHelper2);
                        loggerHelper2.errorLog.log("Discarding data. Failed to send event to service to bundle");
                        return;
                    }
                    bArr = eventSender.send((MeasurementEvent) this.first, (String) this.third);
                    measurementHelper3.markSuccess();
                    return;
                } catch (RemoteException e) {
                    LoggerHelper loggerHelper3 = measurementApp.logger;
                    MeasurementApp.checkLogger(loggerHelper3);
                    loggerHelper3.errorLog.logWithThrowable(e, "Failed to send event to the service to bundle");
                    return;
                } finally {
                    // This runs after every return above, so the callback always gets bArr: null
                    // when eventSender is missing or the call throws.
                    BundleSender bundleSender2 = measurementApp.bundleSender;
                    MeasurementApp.checkInitialized(bundleSender2);
                    bundleSender2.sendBundle(resultCallback2, bArr);
                }
            // Any kind other than 0 to 4.
            default:
                MeasurementHelper measurementHelper4 = ((AppMeasurementDynamiteService) this.target).a.getHelper();
                l0_2 callback = (l0_2) this.first;
                String str3 = (String) this.third;
                String str4 = (String) this.second;
                measurementHelper4.checkMainThread();
                measurementHelper4.checkNotMainThread();
                AppInfo appInfo2 = measurementHelper4.getAppInfo(false);
                measurementHelper4.runOnWorker(new MeasurementTask(measurementHelper4, str3, str4, appInfo2, callback));
                return;
        }
    }

    /**
     * Note the order: the third argument is stored in third and the fourth in second.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.third = obj3;
        this.second = obj4;
    }
}
