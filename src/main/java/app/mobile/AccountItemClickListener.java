/*
 * Handles a tap on a row of the account picker shown in MainActivity's dialogPlus. The row is
 * either the "add account" entry, recognised by its title text, or an existing account. Both paths
 * close the dialog and post a MainNavRunnable 300 ms later: with 1 for adding, and with 0 for
 * switching accounts.
 */
package app.mobile;

import android.os.Handler;
import android.view.View;

/**
 * Слушатель взаимодействия с субъектом учета
 */
public final class AccountItemClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final UploadItem item;
    public final int position;

    /**
     * position is the tapped row index. It becomes the selected index of both MainActivity and its
     * menu adapter, so it must be valid for accountList.
     */
    public AccountItemClickListener(ItemListAdapter adapter, UploadItem item, int position){
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The title text is compared with the add_account string, so any row whose title equals
        // that string takes the add path. adapter.context must be a MainActivity, or the casts
        // below throw ClassCastException.
        if (item.title.equals(adapter.context.getString(R.string.add_account))) {
            // пользователь нажал на "Добавить ЛС"
            ((MainActivity) adapter.context).dialogPlus.dismiss();
            new Handler().postDelayed(new MainNavRunnable((MainActivity) adapter.context, 1), 300);
        } else {
            // пользователь нажал на ЛС: меняем активный аккаунт
            ((MainActivity) adapter.context).dialogPlus.dismiss();
            ((MainActivity) adapter.context).selectedIndex = position;
            ((MainActivity) adapter.context).menuAdapter.items = ((MainActivity) adapter.context).accountList;
            ((MainActivity) adapter.context).menuAdapter.selectedIndex = position;
            ((MainActivity) adapter.context).menuAdapter.notifyDataSetChanged();
            ((MainActivity) adapter.context).accountId = ((MainActivity) adapter.context).menuAdapter.getItemData(position).name;
            // Navigation is posted only after selectedIndex, the menu adapter's items and
            // selection, and accountId (the name of the item at position) have been updated above.
            new Handler().postDelayed(new MainNavRunnable((MainActivity) adapter.context, 0), 300);
        }
    }
}
