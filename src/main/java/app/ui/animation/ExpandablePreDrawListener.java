/*
 * A one-shot pre-draw hook that re-applies an expandable behavior to a FloatingActionButton host
 * just before the next frame is drawn. It unregisters itself on its first call, so it runs once
 * per registration. It returns false, which cancels that drawing pass.
 */
package app.ui.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.ExpandableAnchor;

public final class ExpandablePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View anchor;
    public final int expectedState;
    public final ExpandableAnchor host;
    public final ExpandableBehavior behavior;

    public ExpandablePreDrawListener(ExpandableBehavior behavior, View anchor, int expectedState, ExpandableAnchor host) {
        this.behavior = behavior;
        this.anchor = anchor;
        this.expectedState = expectedState;
        this.host = host;
    }

    @Override
    public final boolean onPreDraw() {
        anchor.getViewTreeObserver().removeOnPreDrawListener(this);
        // Apply the state change only if the behavior is still in the expected state
        if (behavior.a_4 == expectedState) {
            // host is cast to both View and FloatingActionButton, so it must be a
            // FloatingActionButton.
            behavior.x((View) host, anchor, ((FloatingActionButton) host).o.a, false);
        }

        return false;
    }
}
