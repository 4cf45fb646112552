/*
 * Acts on a tapped promo. Kind 0 copies the promo code to the clipboard and confirms with a toast,
 * and any other kind opens the promo URL with an ACTION_VIEW intent.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public final class PromoClickListener implements View.OnClickListener {

    public final int kind;
    public final PromoActivity activity;
    public final PromoData promo;

    public PromoClickListener(PromoActivity activity, PromoData promo, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.promo = promo;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                Context ref = activity;
                ClipboardManager clipboard = (ClipboardManager) ref.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label comes from the promocode string resource, and its text is the
                // code itself.
                ClipData clip = ClipData.newPlainText(ref.getString(R.string.promocode), promo.code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ref.getApplicationContext(), ref.getString(R.string.promocode_copied), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Context ref = activity;
                Uri address = Uri.parse(promo.url);
                Intent openLink = new Intent(Intent.ACTION_VIEW, address);
                openLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent is first limited to one browser package. If that package is absent,
                // the ActivityNotFoundException is caught and the package is cleared, so any app
                // that can view the URL may take it. An exception thrown by that retry is not
                // caught here.
                openLink.setPackage("com.android.chrome");
                try {
                    ref.startActivity(openLink);
                } catch (ActivityNotFoundException e) {
                    openLink.setPackage(null);
                    ref.startActivity(openLink);
                }
            }
        }
    }
}
