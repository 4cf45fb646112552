/*
 * Handles the clicks of one EditActivity screen, with the constructor's mode choosing the action:
 * saving or clearing an account alias, switching to the terms layout, running an EditDataTask in
 * one of two modes, or opening a built URL in a browser. Every branch reads its state (mode,
 * account, the entered string, the database and the helper) from the activity rather than from the
 * listener.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public final class ActionClickListener4 implements View.OnClickListener {
   public final int mode;
   public final EditActivity activity;

   public ActionClickListener4(EditActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      Intent intent;
      SQLiteDatabase db;
      switch(this.mode) {
      case 0:
         EditActivity activity = this.activity;
         // The soft keyboard is hidden only when some view has focus, because without one there is
         // no window token to pass.
         View view = activity.getCurrentFocus();
         if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
            IBinder token = view.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
         }

         // The activity's own mode, not this listener's, picks the sub-action. Any value other
         // than 1 or 2 falls through to an EditDataTask with mode 1.
         if (this.activity.mode == 1) {
            db = this.activity.db;
            String account = this.activity.account;
            // Runs of whitespace collapse to one space and the ends are trimmed, so "  Home   flat
            // " becomes "Home flat".
            String alias = this.activity.unusedString.replaceAll("\\s+", " ").trim();
            String query = "select account.account_no from account where account.account_no=? and account.shortaddr=?;";
            String query1 = "DELETE FROM accalias WHERE accalias.account_no=?";
            String query2 = "INSERT OR REPLACE INTO " + "`accalias`" + " (account_no, account_alias) VALUES (?,?);";
            Cursor cursor = db.rawQuery(query, new String[]{account, alias});
            boolean found = cursor.moveToFirst();
            cursor.close();
            // The alias row is deleted when the entry is blank or equals the account's stored
            // shortaddr. An alias is therefore kept only when it differs from that address;
            // otherwise it is inserted or replaced.
            if (!found && !alias.equals("")) {
               db.execSQL(query2, new Object[]{account, alias});
            } else {
               db.execSQL(query1, new Object[]{account});
            }
            intent = new Intent(this.activity, EditAccountActivity.class);
            intent.putExtra("mode", this.activity.mode);
            intent.putExtra("account", this.activity.account);
            intent.putExtra("prevAccount", this.activity.prevAccount);
            this.activity.startActivity(intent);
         } else if (this.activity.mode == 2) {
            ((LinearLayout)this.activity.findViewById(R.id.inputLayout)).setVisibility(View.GONE);
            ((LinearLayout)this.activity.findViewById(R.id.userTermsLayout)).setVisibility(View.VISIBLE);
            ((LinearLayout)this.activity.findViewById(R.id.confirmLayout)).setVisibility(View.GONE);
         } else {
            int one = 1;
            EditDataTask task = new EditDataTask(this.activity, one);
            Void[] params = new Void[0];
            task.execute(params);
         }
         break;
      case 1:
         EditActivity activity2 = this.activity;
         View view2 = activity2.getCurrentFocus();
         if (view2 != null) {
            InputMethodManager imm2 = (InputMethodManager)activity2.getSystemService("input_method");
            IBinder token2 = view2.getWindowToken();
            imm2.hideSoftInputFromWindow(token2, 0);
         }

         // Runs the same task as the fallback above but with mode 0, after also hiding the
         // keyboard. Case 2 below starts mode 1 without touching the keyboard.
         EditDataTask task2 = new EditDataTask(this.activity, 0);
         Void[] params2 = new Void[0];
         task2.execute(params2);
         break;
      case 2:
         EditDataTask task3 = new EditDataTask(this.activity, 1);
         Void[] params3 = new Void[0];
         task3.execute(params3);
         break;
      default:
         String url = this.activity.dbHelper.buildUrl(this.activity.account, this.activity.unusedString, this.activity.regionCode);
         Uri uri = Uri.parse(url);
         intent = new Intent("android.intent.action.VIEW", uri);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Chrome is tried first. If no activity matches, the package is cleared and the same VIEW
         // intent is sent again, so any app that can open the URL may take it; a failure of that
         // second start is not caught.
         intent.setPackage("com.android.chrome");

         try {
            this.activity.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            intent.setPackage((String)null);
            this.activity.startActivity(intent);
         }
      }

   }
}
