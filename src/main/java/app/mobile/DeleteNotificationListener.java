/*
 * Handles the choice made in a notification item's dialog. Option 0 copies the notification text
 * to the clipboard. Option 1 deletes the notification row, broadcasts updateNtf and
 * UpdateMenuBadgeCount locally, refreshes the badges and removes the row from the adapter. Any
 * other choice does nothing.
 */
package app.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

public final class DeleteNotificationListener implements DialogInterface.OnClickListener {
    public final NotificationFragment owner;
    /**
     * Index into owner.adapter.items. It must still point to the same entry when the dialog choice
     * arrives.
     */
    public final int position;

    public DeleteNotificationListener(NotificationFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                NotificationItem item = (NotificationItem) this.owner.adapter.items.get(position);

                // The copied text reads "title - subtitle", then body and details, each on its own
                // line. The clip label includes the position.
                StringBuilder builder = new StringBuilder().append(item.title).append(" - ").append(item.subtitle).append("\n").append(item.body)
                        .append("\n").append(item.details);

                ((ClipboardManager) this.owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(
                        "notification" + position, builder.toString()));

                break;

            case 1:
                NotificationItem item2 = (NotificationItem) this.owner.adapter.items.get(position);

                DatabaseHelper helper = this.owner.databaseHelper;
                SQLiteDatabase database = this.owner.database;
                // Deletes by the item's id. The broadcasts that follow go through the helper's
                // context.
                database.execSQL("DELETE FROM notification WHERE _ID=" + item2.id);
                Intent intent = new Intent("updateNtf");
                Context context = helper.context;
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Intent badgeIntent = new Intent("UpdateMenuBadgeCount");
                // The badge update names nav_my_account as the menu item to refresh.
                badgeIntent.putExtra("itemId", R.id.nav_my_account);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(badgeIntent);
                helper.refreshBadges(database);

                // The list entry is removed only after the database row and badges are updated.
                this.owner.adapter.items.remove(position);
                this.owner.adapter.notifyItemRemoved(position);

                // Shows the empty view once exactly one entry is left in the list; it is not
                // hidden again here.
                if (this.owner.adapter.items.size() == 1) {
                    this.owner.emptyView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }
}
