/*
 * One AnimatorListenerAdapter subclass serves many owners. For each animator callback, kind picks
 * which object in target is updated, and any callback a kind does not handle falls through to the
 * adapter's default. Most kinds clear an owner's reference to its animator or reset its state when
 * the animation stops. Kind 5 forwards events to a callback, and kind 8 fans them out to a
 * registry's listeners. kind must match the type of target, since each case casts it.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import callbacks.CallbackRegistry;

import expansion.ExpansionController;

import indicator.FrameAnimationState;
import indicator.TransitionCallback;

import java.lang.ref.Reference;
import java.util.ArrayList;

import tasks.ResettableTask;

import translation.TranslationAnimator;

import viewcompat.AnimationCallback;

import visibility.ViewAnimationController;

public final class SwitchAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    /**
     * Fixed to kind 5, which forwards start, end and cancel to the AnimationCallback; the view
     * argument is not stored.
     */
    public SwitchAnimatorListener(AnimationCallback callback, View view) {
        super();
        this.kind = 5;
        this.target = callback;
    }

    public SwitchAnimatorListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (kind) {
            case 3: {
                // Cancel and end apply the same reset for kind 3, so fields w and j are cleared
                // however the animation stops.
                ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                overlayLayout.w = null;
                overlayLayout.j = false;
                return;
            }
            case 5: {
                ((AnimationCallback) target).onAnimationCancel();
                return;
            }
            default:
                super.onAnimationCancel(animator);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                ((ExpandableTransformationBehavior) target).b = null;
                return;
            case 1: {
                // Pairs with onAnimationStart, which sets animState to 2 and stores the animator;
                // ending returns animState to 0 and drops the animator.
                ViewAnimationController controller = (ViewAnimationController) target;
                controller.animState = 0;
                controller.currentAnimator = null;
                return;
            }
            case 2: {
                TranslationAnimator translationAnimator = (TranslationAnimator) target;
                // Translation and offset both return to zero, so the view ends at its resting
                // position.
                translationAnimator.view.setTranslationY(0.0F);
                translationAnimator.setOffset(0.0F);
                return;
            }
            case 3: {
                ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                overlayLayout.w = null;
                overlayLayout.j = false;
                return;
            }
            case 5:
                ((AnimationCallback) target).onAnimationEnd();
                return;
            case 6:
                ((ResettableTask) target).reset();
                // The listener removes itself after reset, so a reused animator does not call
                // reset again on later runs.
                animator.removeListener(this);
                return;
            case 7: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                // y(5) runs first; a layout pass is then requested only if the reference is set
                // and its referent is still present.
                sideSheetBehavior.y(5);
                Reference viewReference = sideSheetBehavior.p;
                if (viewReference != null && viewReference.get() != null) {
                    ((View) sideSheetBehavior.p.get()).requestLayout();
                }

                return;
            }
            case 8: {
                CallbackRegistry registry;
                // Notify a copy of the callback list
                ArrayList callbacks = new ArrayList((registry = (CallbackRegistry) target).callbacks);
                int count = callbacks.size();

                // Iterating a copy lets a callback add or remove registrations during onEnd
                // without disturbing this loop; callbacks removed meanwhile still receive this
                // call.
                for (int index = 0; index < count; ++index) {
                    ((TransitionCallback) callbacks.get(index)).onEnd(registry);
                }

                return;
            }
            case 9:
                ((HideBottomViewOnScrollBehavior) target).k = null;
                return;
            case 10:
                ((HideViewOnScrollBehavior) target).k = null;
                return;
            case 11: {
                ExpansionController expansionController = (ExpansionController) target;
                // As soon as one animation ends, prepare runs and then
                // expansionController.animator starts.
                expansionController.prepare();
                expansionController.animator.start();
                return;
            }
            case 12: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                // Same steps as kind 7, using K(5) and the bottom sheet's W reference.
                bottomSheetBehavior.K(5);
                Reference viewReference = bottomSheetBehavior.W;
                if (viewReference != null && viewReference.get() != null) {
                    ((View) bottomSheetBehavior.W.get()).requestLayout();
                }

                return;
            }
            default:
                super.onAnimationEnd(animator);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        switch (kind) {
            case 4: {
                super.onAnimationRepeat(animator);
                FrameAnimationState state = (FrameAnimationState) target;
                // Advance to the next frame, wrapping around
                state.frameIndex = (state.frameIndex + 1) % state.config.frames.length;
                // Set on every repeat; nothing in this listener clears it.
                state.frameChanged = true;
                return;
            }
            default:
                super.onAnimationRepeat(animator);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 1: {
                ViewAnimationController controller = (ViewAnimationController) target;
                controller.view.setInternalVisibility(0, false);
                // animState 2 and the stored animator stay in place until onAnimationEnd resets
                // them.
                controller.animState = 2;
                controller.currentAnimator = animator;
                return;
            }
            case 5:
                ((AnimationCallback) target).onAnimationStart();
                return;
            case 8: {
                CallbackRegistry registry;
                // Notify a copy of the callback list
                ArrayList callbacks = new ArrayList((registry = (CallbackRegistry) target).callbacks);
                int count = callbacks.size();

                for (int index = 0; index < count; ++index) {
                    ((TransitionCallback) callbacks.get(index)).onStart(registry);
                }

                return;
            }
            default:
                super.onAnimationStart(animator);
        }
    }
}
