/*
 * One dialog click listener dispatches on kind to twenty-one handlers (cases 0 to 19 plus
 * default), and each handler casts target to its own type. The kind value and the target object
 * must therefore be paired correctly by the creator, or the cast throws ClassCastException. Most
 * handlers leave the current screen by starting MainActivity (often with nav "services"),
 * AuthActivity or another form activity. Others start a background task, clear a file list, save a
 * reading, or apply a theme. The int argument of onClick is only read by case 18.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // DialogContext unpacks the fragment, the chosen action and the account info from
                // the listener.
                DialogContext ctx = new DialogContext((AccountDialogListener) this.target);
                AgentPaymentFragment self = ctx.fragment;
                Integer action = ctx.action;
                AccountInfo connection = ctx.account;
                Integer actionValue = action;
                // With more than one account, the action is sent as -1 instead of the chosen
                // value. Example: 3 accounts with action 5 sends "-1"; 1 account sends "5".
                // accounts must not be empty, since get(0) is read below.
                if (connection.accounts.size() > 1) {
                    actionValue = -1;
                }
                AgentProviderTask task = new AgentProviderTask(self, 1);
                // The task is kept on the fragment before it is executed, so the fragment holds a
                // reference to the running request.
                self.secondaryTask = task;
                task.execute(new String[]{connection.token, connection.login, (String) connection.accounts.get(0), String.valueOf(actionValue)});
                return;
            case 1:
                AccountTask acTask = (AccountTask) this.target;
                BonusAboutActivity activity = (BonusAboutActivity) acTask.target;
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("account", ((BonusAboutActivity) acTask.target).account);
                intent.putExtra("nav", "bonus");
                ((BonusAboutActivity) acTask.target).startActivity(intent);
                return;
            case 2:
                RequestTask uploadTask = (RequestTask) this.target;
                // Clears the owner's file list, then points the adapter at that same, now empty
                // list. It resets the selection to 0 and redraws.
                uploadTask.owner.files.clear();
                ItemListAdapter itemListAdapter = uploadTask.owner.adapter;
                itemListAdapter.items = uploadTask.owner.files;
                itemListAdapter.selectedIndex = 0;
                itemListAdapter.notifyDataSetChanged();
                return;
            case 3:
                // This and cases 9, 10, 11, 12, 15, 17 and default follow one pattern. The task's
                // owner is cast to the matching activity, and MainActivity opens on the services
                // section for that activity's account field; the field name differs per activity.
                ServerRequestTask searchTask = (ServerRequestTask) this.target;
                ContractTerminationActivity context = (ContractTerminationActivity) searchTask.owner;
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.putExtra("account", ((ContractTerminationActivity) searchTask.owner).selectedAccount);
                intent1.putExtra("nav", "services");
                ((ContractTerminationActivity) searchTask.owner).startActivity(intent1);
                return;
            case 4:
                CountvalAddActivity countvalAddActivity = (CountvalAddActivity) this.target;
                // The request theme is read from the database key "000000016". If that value is
                // empty, the countval_controvertion string is used instead.
                String storedTheme = countvalAddActivity.dbHelper.getStringValue(countvalAddActivity.database, "000000016");
                String contest = storedTheme;
                if (storedTheme.isEmpty()) {
                    contest = countvalAddActivity.getString(R.string.countval_controvertion);
                }
                Intent intent2 = new Intent(countvalAddActivity, RequestAddActivity.class);
                intent2.putExtra("account", countvalAddActivity.account);
                intent2.putExtra("category", "cntst");
                intent2.putExtra("theme", contest);
                intent2.putExtra("annotation", countvalAddActivity.getString(R.string.counter_photo_requared));
                // The request form is told that an attachment is required, with the counter-photo
                // annotation shown to the user.
                intent2.putExtra("requireAttach", true);
                List<CountvalDraft> items = countvalAddActivity.countvalAdapter.items;
                ArrayList negatives = new ArrayList();
                // Keeps only the drafts whose validation state is NEGATIVE, in adapter order.
                for (CountvalDraft countvalDraft : items) {
                    if (countvalDraft.status == CountvalFragment.ValidationState.NEGATIVE) {
                        negatives.add(countvalDraft);
                    }
                }
                StringBuilder sb = new StringBuilder();
                Iterator it = negatives.iterator();
                while (it.hasNext()) {
                    CountvalDraft draft = (CountvalDraft) it.next();
                    String beginText = AppUtils.formatDate(draft.beginDate, "dd.MM.yyyy");
                    String endText = AppUtils.formatDate(draft.endDate, "dd.MM.yyyy");
                    // Each negative draft becomes one line. The format arguments are passed in
                    // this order: value, "№ " plus the counter number, begin date, amount, end
                    // date, with dates in dd.MM.yyyy. Example: two negative drafts give two lines,
                    // each ending in a newline.
                    sb.append(countvalAddActivity.getString(R.string.countval_negative_item, Integer.valueOf(draft.value.intValue()), "№ " + draft.counter.number, beginText, draft.amount.intValue(), endText));
                    sb.append("\n");
                }
                // The extra newline leaves a blank line before the footer. With no negative
                // drafts, the message is just a newline followed by the footer.
                StringBuilder messageBuilder = sb.append("\n");
                messageBuilder.append(countvalAddActivity.getString(R.string.countval_negative_footer));
                // The extra key is spelled "messagge", and the receiving activity must read the
                // same key.
                intent2.putExtra("messagge", messageBuilder.toString());
                countvalAddActivity.startActivity(intent2);
                dialogInterface.dismiss();
                return;
            case 5:
                AddCountvalDialog addCountvalDialog = (AddCountvalDialog) ((ActionTask) this.target).target;
                SQLiteDatabase sqLiteDatabase = addCountvalDialog.database;
                int countvalId = addCountvalDialog.orgId;
                String code = addCountvalDialog.cplugId;
                Date date = addCountvalDialog.date;
                Double amount = addCountvalDialog.amount;
                // Saves the reading from the dialog's stored fields and then closes the dialog.
                DatabaseHelper.saveCountval(sqLiteDatabase, countvalId, code, date, amount, 59);
                addCountvalDialog.dismiss();
                return;
            case 6:
                // Reopens EditAccountActivity with the same mode, account and prevAccount, so the
                // edit screen starts from the same state.
                Intent intent3 = new Intent(((EditDataTask) this.target).activity, EditAccountActivity.class);
                intent3.putExtra("mode", ((EditDataTask) this.target).activity.mode);
                intent3.putExtra("account", ((EditDataTask) this.target).activity.account);
                intent3.putExtra("prevAccount", ((EditDataTask) this.target).activity.prevAccount);
                ((EditDataTask) this.target).activity.startActivity(intent3);
                return;
            case 7:
                // A new LookupTask of kind 2 is created for the same owner, because an AsyncTask
                // instance can be executed only once.
                new LookupTask(((LookupTask) this.target).owner, 2).execute(new Void[0]);
                return;
            case 8:
                ActionTask actionTask = (ActionTask) this.target;
                // mode 1 wipes all local data before going to AuthActivity. mode is an Integer, so
                // a null mode throws here.
                if (((FindAccountActivity) actionTask.target).mode.intValue() == 1) {
                    SQLiteDatabase writableDatabase = ((FindAccountActivity) actionTask.target).dbHelper.getWritableDatabase();
                    ((FindAccountActivity) actionTask.target).dbHelper.clearData(writableDatabase);
                }
                // AuthActivity receives the mode, the previous account and the account number that
                // was typed, so it can pick up where the user left off.
                Intent intent4 = new Intent((FindAccountActivity) actionTask.target, AuthActivity.class);
                intent4.putExtra("mode", ((FindAccountActivity) actionTask.target).mode);
                intent4.putExtra("account", ((FindAccountActivity) actionTask.target).prevAccount);
                intent4.putExtra("inputAccount", ((FindAccountActivity) actionTask.target).inputAccount);
                ((FindAccountActivity) actionTask.target).startActivity(intent4);
                return;
            case 9:
                ServerRequestTask searchTask2 = (ServerRequestTask) this.target;
                PaymentSearchActivity context2 = (PaymentSearchActivity) searchTask2.owner;
                Intent intent5 = new Intent(context2, MainActivity.class);
                intent5.putExtra("account", ((PaymentSearchActivity) searchTask2.owner).entityAccount);
                intent5.putExtra("nav", "services");
                ((PaymentSearchActivity) searchTask2.owner).startActivity(intent5);
                return;
            case 10:
                ServerRequestTask searchTask3 = (ServerRequestTask) this.target;
                PaymentTransferFormActivity context3 = (PaymentTransferFormActivity) searchTask3.owner;
                Intent intent6 = new Intent(context3, MainActivity.class);
                intent6.putExtra("account", ((PaymentTransferFormActivity) searchTask3.owner).account);
                intent6.putExtra("nav", "services");
                ((PaymentTransferFormActivity) searchTask3.owner).startActivity(intent6);
                return;
            case 11:
                ServerRequestTask searchTask4 = (ServerRequestTask) this.target;
                PowerQualityActivity context4 = (PowerQualityActivity) searchTask4.owner;
                Intent intent7 = new Intent(context4, MainActivity.class);
                intent7.putExtra("account", ((PowerQualityActivity) searchTask4.owner).selectedAccount);
                intent7.putExtra("nav", "services");
                ((PowerQualityActivity) searchTask4.owner).startActivity(intent7);
                return;
            case 12:
                ServerRequestTask searchTask5 = (ServerRequestTask) this.target;
                RefundFormActivity context5 = (RefundFormActivity) searchTask5.owner;
                Intent intent8 = new Intent(context5, MainActivity.class);
                intent8.putExtra("account", ((RefundFormActivity) searchTask5.owner).account);
                intent8.putExtra("nav", "services");
                ((RefundFormActivity) searchTask5.owner).startActivity(intent8);
                return;
            case 13:
                AuthHolder authHolder = (AuthHolder) this.target;
                // Same flow as case 8, using AuthHolder's activity and its differently named
                // fields.
                if (authHolder.activity.mode.intValue() == 1) {
                    SQLiteDatabase writableDatabase2 = authHolder.activity.databaseHelper.getWritableDatabase();
                    authHolder.activity.databaseHelper.clearData(writableDatabase2);
                }
                Intent intent9 = new Intent(authHolder.activity, AuthActivity.class);
                intent9.putExtra("mode", authHolder.activity.mode);
                intent9.putExtra("account", authHolder.activity.previousAccount);
                intent9.putExtra("inputAccount", authHolder.activity.accountNumber);
                authHolder.activity.startActivity(intent9);
                return;
            case 14:
                SendReportTask sendReportTask = (SendReportTask) this.target;
                Intent intent10 = new Intent(sendReportTask.activity, MainActivity.class);
                intent10.putExtra("account", sendReportTask.activity.account);
                // Unlike the other MainActivity returns, no nav extra is set here, only the
                // account.
                sendReportTask.activity.startActivity(intent10);
                return;
            case 15:
                ServerRequestTask searchTask6 = (ServerRequestTask) this.target;
                RequestAddActivity context6 = (RequestAddActivity) searchTask6.owner;
                Intent intent11 = new Intent(context6, MainActivity.class);
                intent11.putExtra("account", ((RequestAddActivity) searchTask6.owner).account);
                intent11.putExtra("nav", "services");
                ((RequestAddActivity) searchTask6.owner).startActivity(intent11);
                return;
            case 16:
                ResetPassTask resetPassTask = (ResetPassTask) this.target;
                Intent intent12 = null;
                // fromActivity 2 leads back to AuthActivity, clearing data first when mode is 1.
                // Every other origin returns to MainActivity's myaccount section with
                // prevAccountText as the account.
                if (resetPassTask.activity.fromActivity == 2) {
                    if (resetPassTask.activity.mode.intValue() == 1) {
                        SQLiteDatabase writableDatabase3 = resetPassTask.activity.dbHelper.getWritableDatabase();
                        resetPassTask.activity.dbHelper.clearData(writableDatabase3);
                    }
                    intent12 = new Intent(resetPassTask.activity, AuthActivity.class);
                    intent12.putExtra("mode", resetPassTask.activity.mode);
                    intent12.putExtra("account", resetPassTask.activity.prevAccountText);
                    intent12.putExtra("inputAccount", resetPassTask.activity.account);
                } else {
                    Intent intent13 = new Intent(resetPassTask.activity, MainActivity.class);
                    intent13.putExtra("account", resetPassTask.activity.prevAccountText);
                    intent13.putExtra("nav", "myaccount");
                    intent12 = intent13;
                }
                resetPassTask.activity.startActivity(intent12);
                return;
            case 17:
                ServerRequestTask searchTask7 = (ServerRequestTask) this.target;
                RestructuringFormActivity context7 = (RestructuringFormActivity) searchTask7.owner;
                Intent intent14 = new Intent(context7, MainActivity.class);
                intent14.putExtra("account", ((RestructuringFormActivity) searchTask7.owner).account);
                intent14.putExtra("nav", "services");
                ((RestructuringFormActivity) searchTask7.owner).startActivity(intent14);
                return;
            case 18:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                // i is the clicked item index. It indexes themeLabels and themeValues alike, so
                // both arrays must list the themes in the same order.
                settingsFragment.findPreference("theme_settings").setSummary(settingsFragment.themeLabels[i]);
                SharedPreferences.Editor editor = settingsFragment.getPreferenceManager().getSharedPreferences().edit();
                // apply() writes in the background. The same value is also passed to
                // setDefaultNightMode at once, without waiting for the write.
                editor.putInt("theme_settings", settingsFragment.themeValues[i]);
                editor.apply();
                androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(settingsFragment.themeValues[i]);
                // The chosen index is stored on the fragment, and the dialog is closed through the
                // fragment's authHelper field.
                settingsFragment.selectedTheme = i;
                settingsFragment.authHelper.dismiss();
                return;
            case 19:
                callbacks.SqlHolder sqlHolder = (callbacks.SqlHolder) this.target;
                ((DatabaseHelper) sqlHolder.dbHelper).clearData((SQLiteDatabase) sqlHolder.database);
                Intent intent15 = new Intent(((SettingsFragment) sqlHolder.fragment).getActivity(), AuthActivity.class);
                intent15.putExtra("mode", 1);
                ((SettingsFragment) sqlHolder.fragment).startActivity(intent15);
                return;
            default:
                ServerRequestTask searchTask8 = (ServerRequestTask) this.target;
                VerifyActivity context8 = (VerifyActivity) searchTask8.owner;
                Intent intent16 = new Intent(context8, MainActivity.class);
                intent16.putExtra("account", ((VerifyActivity) searchTask8.owner).account);
                intent16.putExtra("nav", "services");
                ((VerifyActivity) searchTask8.owner).startActivity(intent16);
                return;
        }
    }
}
