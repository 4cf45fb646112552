package listeners;

import android.view.View;
import android.widget.CompoundButton;

import app.mobile.PayActivity;

/**
 * The autopay (recurrent) switch of PayActivity: shows the limit block while it is on and
 * re-checks whether payment may start.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PayActivity activity;
    public final int kind;

    public ToggleListener(PayActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.recurrentLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        activity.updateSubmitState();
    }
}
