package app.mobile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Drag callback that saves the new order of agent accounts
public final class AccountSortCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
    /**
     * Both positions stay -1 until a drag sets them and are reset to -1 at the end of e.
     */
    public int dragFrom = -1;
    public int dragTo = -1;
    public final AgentPaymentFragment accountAdapter;
    public final MixedItemAdapter owner;

    // Constructor
    public AccountSortCallback(AgentPaymentFragment adapter, MixedItemAdapter owner) {
        this.accountAdapter = adapter;
        this.owner = owner;
    }

    // Resets the dragged item's view and saves the new order of accounts
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Restores the elevation saved under the touch-helper tag, then clears the tag and
        // translation so a reused view starts flat.
        super.clearView(recyclerView, viewHolder);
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

    /**
     * Provider-account rows are dragged up and down; nothing is swiped. The header and footer rows
     * (the first and last entries of the adapter's list, which carry no account or provider code)
     * do not move.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!isAccountRow(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(androidx.recyclerview.widget.ItemTouchHelper.UP | androidx.recyclerview.widget.ItemTouchHelper.DOWN, 0);
    }

    /**
     * Swaps the dragged row with the one it is dropped on, in the fragment's account list (the
     * adapter shows the same list), and remembers where the drag began and where it is now; the
     * new order is saved in clearView when the drag ends.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int from = viewHolder.getAdapterPosition();
        final int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION
                || !isAccountRow(from) || !isAccountRow(to)) {
            return false;
        }
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        java.util.Collections.swap(owner.items, from, to);
        if (accountAdapter.accounts != owner.items) {
            java.util.Collections.swap(accountAdapter.accounts, from, to);
        }
        owner.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /** Never called: swiping is off (no swipe flags). */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /** A row of a provider account, i.e. not the header (first) or footer (last) entry. */
    private boolean isAccountRow(int position) {
        return position > 0 && position < owner.items.size() - 1
                && owner.items.get(position) instanceof AgentAccount;
    }
}
