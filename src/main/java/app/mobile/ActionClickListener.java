/*
 * Runs one of three actions for a TermsConfirmFragment button, chosen by the code given to the
 * constructor. Code 0 opens a URL that the fragment's mDbHelper builds from its account, phone and
 * type. Code 1 runs TermsTask with argument 0, and any other code runs TermsTask with argument 1.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final TermsConfirmFragment target;

    public ActionClickListener(TermsConfirmFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                String url = target.mDbHelper.buildUrl(target.mAccount, target.mPhone, target.mtype);
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // сначала пробуем открыть в Chrome, иначе в любом браузере
                intent.setPackage("com.android.chrome");
                // If no Chrome activity exists, clearing the package lets the system choose any
                // handler for the URL. A second ActivityNotFoundException from that retry is not
                // caught.
                try {
                    target.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    target.startActivity(intent);
                }
                break;
            case 1:
                new TermsTask(target, 0).execute();
                break;
            default:
                new TermsTask(target, 1).execute();
                break;
        }
    }
}
