/*
 * Lets an AppBarLayout refuse nested scrolling through a flag that gates the two scroll callbacks.
 * Both constructors set the flag to true, so every call currently reaches the superclass behavior.
 * The two-argument constructor is the form CoordinatorLayout uses when the behavior is declared in
 * a layout.
 */
package app.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DisableableAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public final boolean mScrollEnabled;

    public DisableableAppBarLayoutBehavior() {
        mScrollEnabled = true;
    }

    public DisableableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollEnabled = true;
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // When the flag is false, the bar returns false and takes no part in the nested scroll
        // gesture.
        return mScrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // A disabled flag skips the superclass, so the bar consumes none of the pre-scroll
        // distance.
        if (!mScrollEnabled)

            return;
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
