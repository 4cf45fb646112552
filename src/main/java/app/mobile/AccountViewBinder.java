/*
 * Binds rows of a SimpleAdapter account list: it tints the icon view and hides the second text
 * view when its text is empty. setViewValue always returns false, so SimpleAdapter still runs its
 * own default binding afterwards for every view.
 */
package app.mobile;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.widget.SimpleAdapter;

public final class AccountViewBinder implements SimpleAdapter.ViewBinder {

    public final EditAccountActivity activity;

    public AccountViewBinder(EditAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(final View view, Object data, String s) {

        switch (view.getId()) {
            case R.id.imageViewIcon: {

                EditAccountActivity activity = this.activity;
                int color = androidx.core.content.ContextCompat.getColor(activity, R.color.icon1);
                // The icon's data must be an Integer drawable resource id. Only the remove-account
                // drawable gets the bad2 color; every other icon keeps icon1.
                if (((Integer) data).intValue() == R.drawable.ic_account_remove) {
                    color = androidx.core.content.ContextCompat.getColor(activity, R.color.bad2);
                }
                if (Build.VERSION.SDK_INT > 21) {
                    view.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    // At API level 21 and below, the color is set as an SRC color filter on the
                    // background's current drawable, which replaces that drawable's pixels with
                    // the solid color.
                    view.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
                }

                break;
            }
            case R.id.textView2: {
                // An empty string hides the view with GONE, so it also takes up no space; any
                // other text shows it again.
                if (((String) data).equals("")) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                break;
            }
        }

        return false;
    }

}
