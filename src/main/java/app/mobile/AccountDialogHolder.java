package app.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Menu of the account card. Rows are told apart by caption: name, phone and e-mail open
 * EditActivity (modes 1-3), reset password opens ResetPassActivity, remove (from this device) and
 * delete ask first and then run AccountLoadTask kind 0 or 1. accountName holds the account's token.
 */
public final class AccountDialogHolder implements AdapterView.OnItemClickListener {
    public final EditAccountActivity activity;
    public final String[] captions;
    public final AccountInfo info;
    public final String accountName;

    public AccountDialogHolder(EditAccountActivity activity, String[] captions, AccountInfo info, String token) {
        this.activity = activity;
        this.captions = captions;
        this.info = info;
        this.accountName = token;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditAccountActivity a = activity;
        // Position 0 is the list header.
        String caption = captions[position - 1];
        if (caption.equals(a.getString(R.string.reset_pass))) {
            Intent intent = new Intent(a, ResetPassActivity.class);
            intent.putExtra("mode", 2);
            intent.putExtra("prevAccount", a.account);
            intent.putExtra("inputAccount", a.account);
            intent.putExtra("org_id", info.orgId);
            a.startActivity(intent);
        } else if (caption.equals(a.getString(R.string.remove_account))) {
            a.dialog = new AccountDialog(a, a.getString(R.string.remove_account_device_question, a.account), new AccountEditDialogListener(this, 0));
            a.dialog.show();
        } else if (caption.equals(a.getString(R.string.delete_account))) {
            a.confirmDialog = new AccountDialog(a, a.getString(R.string.remove_account_question, a.account), new AccountEditDialogListener(this, 1));
            a.confirmDialog.show();
        } else {
            int mode = caption.equals(a.getString(R.string.phone)) ? 2 : caption.equals(a.getString(R.string.email)) ? 3 : 1;
            Intent intent = new Intent(a, EditActivity.class);
            intent.putExtra("mode", mode);
            intent.putExtra("account", a.account);
            intent.putExtra("prevAccount", a.prevAccount);
            intent.putExtra("data", mode == 1 ? info.name : mode == 2 ? info.phoneNumber : info.emailValue);
            a.startActivity(intent);
        }
    }
}
