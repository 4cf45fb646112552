package app.mobile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import views.ElevationHelper;

// Drag callback that saves the new order of agent accounts
public final class AccountSortCallback extends androidx.recyclerview.widget.p0_2 {
    /**
     * Both positions stay -1 until a drag sets them and are reset to -1 at the end of e.
     */
    public int dragFrom = -1;
    public int dragTo = -1;
    public final AgentPaymentFragment accountAdapter;
    public final PartnersAdapter owner;

    // Constructor
    public AccountSortCallback(AgentPaymentFragment adapter, PartnersAdapter owner) {
        this.accountAdapter = adapter;
        this.a = -1;
        this.owner = owner;
    }

    // Resets the dragged item's view and saves the new order of accounts
    public final void e(RecyclerView.ViewHolder viewHolder) {
        View item = viewHolder.itemView;
        // Restores the elevation saved under the touch-helper tag, then clears the tag and
        // translation so a reused view starts flat.
        Object tag = item.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) {
            float elevation = (Float) tag;
            ElevationHelper.setElevation(item, elevation);
        }
        item.setTag(R.id.item_touch_helper_previous_elevation, null);
        item.setTranslationX(0.0F);
        item.setTranslationY(0.0F);
        // The order is saved only when an item really moved to a different position.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            AgentPaymentFragment _this = accountAdapter;
            // This is a full rewrite. Every row is deleted, then each account is stored with its
            // list index as sort. Accounts with an empty account or provider code get no row.
            _this.database.execSQL("DELETE FROM agent_accountsort");
            for (int i = 0; i < _this.accounts.size(); i++) {
                if (!((AgentAccount) _this.accounts.get(i)).account.equals("") && !((AgentAccount) _this.accounts.get(i)).providerCode.equals("")) {
                    StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO agent_accountsort (agent_account, provider_id, sort) SELECT distinct ap.agent_account, p.id, ");
                    sql.append(i);
                    // Account and provider code are bound as parameters, and only the integer
                    // index is concatenated.
                    sql.append(" FROM agent_accountprovider ap INNER JOIN agent_provider p ON ap.provider_id=p.id AND ap.agent_account=? AND p.code=?");
                    _this.database.execSQL(sql.toString(), new Object[]{((AgentAccount) _this.accounts.get(i)).account, ((AgentAccount) _this.accounts.get(i)).providerCode});
                }
            }
        }
        dragTo = -1;
        dragFrom = -1;
    }
}
