/*
 * Switches visibility around an animation, with kind set by the constructor: 0 for a plain View, 1
 * for an h0_2 object, and 2 for a ViewAnimationController. The mutable visible field means
 * different things per kind. For kind 0 it is the wanted visibility. For kinds 1 and 2 it records
 * whether the current run was cancelled.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.h0_2;

import visibility.ViewAnimationController;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;
    public boolean visible;

    /**
     * With visible true the view is made VISIBLE at start; with false it is set INVISIBLE only at
     * end, so it stays shown while it animates out.
     */
    public VisibilityAnimatorListener(View view, boolean visible) {
        super();
        this.kind = 0;
        this.visible = visible;
        this.target = view;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (kind) {
            case 1:
                // The cancel is recorded here; Android calls onAnimationEnd after
                // onAnimationCancel, and that method checks the flag.
                visible = true;
                break;
            case 2:
                visible = true;
                break;
            default:
                super.onAnimationCancel(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                if (!this.visible) {
                    ((View) target).setVisibility(View.INVISIBLE);
                }
                break;
            case 1: {
                h0_2 scroller = (h0_2) target;
                // A cancelled run only clears the flag, so the next run starts uncancelled.
                // Otherwise the animated value of z decides: exactly 0 sets A to 0 and calls j(0),
                // and any other value sets A to 2 and invalidates s.
                if (this.visible) {
                    this.visible = false;
                } else if ((Float) scroller.z.getAnimatedValue() == 0.0F) {
                    scroller.A = 0;
                    scroller.j(0);
                } else {
                    scroller.A = 2;
                    scroller.s.invalidate();
                }
                break;
            }
            default: {
                ViewAnimationController controller = (ViewAnimationController) target;
                controller.animState = 0;
                controller.currentAnimator = null;
                // After a normal end, visible is still false from onAnimationStart, so 4 is passed
                // to setInternalVisibility; after a cancel it is true and the view keeps the
                // visibility set at start.
                if (!this.visible) {
                    controller.view.setInternalVisibility(4, false);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                if (visible) {
                    ((View) target).setVisibility(View.VISIBLE);
                }
                break;
            case 2: {
                ViewAnimationController controller = (ViewAnimationController) target;
                controller.view.setInternalVisibility(0, false);
                controller.animState = 1;
                controller.currentAnimator = animator;
                // Cleared at every start so a cancel from an earlier run does not carry over.
                visible = false;
                break;
            }
            default:
                super.onAnimationStart(animator);
        }
    }

    public VisibilityAnimatorListener(ViewAnimationController controller) {
        super();
        this.kind = 2;
        this.target = controller;
    }

    public VisibilityAnimatorListener(h0_2 scroller) {
        super();
        this.kind = 1;
        this.target = scroller;
        this.visible = false;
    }
}
