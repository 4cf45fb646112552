/*
 * Click handler for links in ItemListAdapter rows, with the action fixed at construction. Action 0
 * closes MainActivity's dialogPlus and, 300 ms later, runs OpenEditAccountRunnable for the item's
 * name. Action 1 opens the item's path with a view intent. Any other action builds a
 * pdf_odn_detail URL on the R.string.server host from the item's owner and note, and opens it
 * through AppUtils.openPdf.
 */
package app.mobile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

public final class ReportLinkClickListener implements View.OnClickListener {
    public final int action;
    public final ItemListAdapter adapter;
    public final UploadItem item;

    public ReportLinkClickListener(ItemListAdapter adapter, UploadItem item, int action) {
        this.action = action;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        UploadItem item = this.item;
        ItemListAdapter adapter = this.adapter;
        Intent intent;

        switch (action) {
            case 0:
                // adapter.context must be a MainActivity for this action.
                MainActivity activity = (MainActivity) adapter.context;
                String account;
                account = item.name;

                activity.dialogPlus.dismiss();

                Handler handler = new Handler();
                handler.postDelayed(new OpenEditAccountRunnable(activity, account), 300);

                break;

            case 1:
                String pdf = item.path.trim();

                if (!pdf.startsWith("https://") && !pdf.startsWith("http://")) {
                    pdf = "http://" + pdf;
                }

                Uri URL = Uri.parse(pdf);
                intent = new Intent(Intent.ACTION_VIEW, URL);
                adapter.context.startActivity(intent);

                break;

            default:
                String owner = item.owner;
                String note = item.note;
                int mode = ReportActivity.DEFAULT_MODE;
                // The database is opened only to read AccountInfo for the owner, and closed right
                // after.
                DatabaseHelper helper = new DatabaseHelper(adapter.context);
                SQLiteDatabase database = helper.getWritableDatabase();
                AccountInfo accountItem = helper.getAccountInfo(database, owner);
                database.close();
                String db;
                // orgId 2 maps to "bur", 3 to "el", and any other value to "ches".
                if (accountItem.orgId == 2) {
                    db = "bur";
                } else if (accountItem.orgId == 3) {
                    db = "el";
                } else {
                    db = "ches";
                }

                // owner and note are appended to the query string exactly as stored.
                pdf = adapter.context.getString(R.string.server) + "lk/api2/pdf_odn_detail?account=" + owner +
                        "&db=" + db +
                        "&date=" + note;

                AppUtils.openPdf(adapter.context, adapter.context.getString(R.string.odn_detail), pdf);
        }
    }
}
