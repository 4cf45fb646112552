/*
 * Handles clicks for the terms fragment. Mode 0 opens a URL that the host's helper builds from its
 * account, user name and region; any other mode starts a RequestTask3 for the host.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
    public final int action;
    public final ConfirmTermsFragment host;

    public LinkClickListener(ConfirmTermsFragment fragment, int mode) {
        this.action = mode;
        this.host = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(host.dbHelper.buildUrl(host.account, host.userName, host.region)));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setPackage("com.android.chrome");
                // The intent is first pinned to one browser package. If that package is missing,
                // the package is cleared and the system picks any app that handles the link. The
                // retry is not wrapped, so a second ActivityNotFoundException reaches the caller.
                try {
                    host.startActivity(intent2);
                    return;
                } catch (ActivityNotFoundException e) {
                    intent2.setPackage(null);
                    host.startActivity(intent2);
                    return;
                }
            default:
                new RequestTask3(this.host, 0).execute(new Void[0]);
                return;
        }
    }
}
