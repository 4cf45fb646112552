/*
 * A clickable text span that opens BonusPartnersActivity from the BonusAboutActivity it was built
 * with.
 */
package app.mobile;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

public final class PartnersLinkSpan extends ClickableSpan {
    public final BonusAboutActivity activity;

    public PartnersLinkSpan(BonusAboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps only arrive if the hosting TextView has a movement method such as
        // LinkMovementMethod.
        activity.startActivity(new Intent(activity, BonusPartnersActivity.class));
    }
}
