/*
 * Runs a background job chosen by kind, taking untyped arguments; only kind 0 does anything. For
 * kind 0, target is a DatabaseHelper, first is its database, second is the account string, and
 * third is the value passed to syncAccount before it. After syncing, it broadcasts local intents
 * so listeners refresh requests and the nav_my_account menu badge, then recomputes badges on the
 * database.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = (String) this.second;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) this.first;
                DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
                Context context = databaseHelper.context;
                // Any exception from the sync or the broadcasts is printed and dropped. The later
                // steps are then skipped, and the caller is never told.
                try {
                    databaseHelper.syncAccount(sQLiteDatabase, (String) this.third, str, 0);
                    Intent intent = new Intent("updateRequsets");
                    intent.putExtra("account", str);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Intent intent2 = new Intent("UpdateMenuBadgeCount");
                    intent2.putExtra("itemId", R.id.nav_my_account);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                    databaseHelper.refreshBadges(sQLiteDatabase);
                    return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }

        }
    }

    /**
     * The third constructor argument fills third and the fourth fills second, which kind 0 treats
     * as the account.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.third = obj3;
        this.second = obj4;
    }
}
