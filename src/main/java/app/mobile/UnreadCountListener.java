package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.webim.android.sdk.MessageStream;
import ru.webim.android.sdk.WebimSession;

/**
 * Hears the unread-by-visitor message count of one account's chat session and updates the badges:
 * the count is stored in the chat table for the account (with its organisation's chat account),
 * then the chat list ("updateCht") and the bottom menu's chat badge ("UpdateMenuBadgeCount" with
 * nav_chat; MainActivity sums the table) are told to redraw.
 * background is true for the sessions WebimSessionHelper.resumeSessions keeps open for the badges,
 * false for the session of the open ChatActivity; both store the count the same way.
 */
public final class UnreadCountListener implements MessageStream.UnreadByVisitorMessageCountChangeListener {
    public final Context context;
    public final AccountInfo account;
    public final boolean background;
    public final WebimSession session;

    public UnreadCountListener(Context context, AccountInfo account, boolean background, WebimSession session) {
        this.context = context;
        this.account = account;
        this.background = background;
        this.session = session;
    }

    @Override
    public void onUnreadByVisitorMessageCountChanged(int newMessageCount) {
        if (account == null || account.accountNo == null) {
            return;
        }
        final DatabaseHelper dbHelper = new DatabaseHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from chat where account_no = ?", new Object[]{account.accountNo});
        db.execSQL("insert into chat (account_no, chat_account, unread) select ?, ifnull((select o.chat_account from org o where o.org_id = ?), ''), ?",
                new Object[]{account.accountNo, account.orgId, Math.max(newMessageCount, 0)});

        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.sendBroadcast(new Intent("updateCht"));
        final Intent badge = new Intent("UpdateMenuBadgeCount");
        badge.putExtra("itemId", R.id.nav_chat);
        broadcasts.sendBroadcast(badge);
    }
}
