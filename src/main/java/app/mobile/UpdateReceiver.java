package app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local broadcast receiver of a screen, picked by kind: 1 "updateCht" reloads the chat list,
 * 3 "sumServiceTotal" the pay total, 4 "sumToRefund" the refund sum, 5 and 7 "updateRequsets" the
 * requests list and the services menu counts, 6 "sumToPayRestr" the restructuring sum.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public UpdateReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1: {
                ChatListFragment f = (ChatListFragment) owner;
                f.chats.clear();
                f.chats.addAll(f.databaseHelper.getChats(f.database, true));
                f.adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                PayActivity a = (PayActivity) owner;
                a.totalAmount = intent.getDoubleExtra("sumServiceTotal", 0.0d);
                a.updateTotals();
                break;
            }
            case 4: {
                RefundFormActivity a = (RefundFormActivity) owner;
                a.remainingRefund = intent.getDoubleExtra("sumToRefund", 0.0d);
                a.updateSum();
                break;
            }
            case 5:
                ((RequestListActivity) owner).loadRequests();
                break;
            case 6: {
                RestructuringFormActivity a = (RestructuringFormActivity) owner;
                a.totalSum = intent.getDoubleExtra("sumToPayRestr", 0.0d);
                a.updateSumText();
                break;
            }
            default:
                ((ServiceMenuFragment) owner).refreshCounts();
        }
    }
}
