/*
 * Checked-change listener whose callback is empty, so a toggle given it reacts to no state change.
 */
package app.mobile;

import android.widget.CompoundButton;

public final class NoOpCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public NoOpCheckedChangeListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    }
}
