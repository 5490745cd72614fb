/*
 * A Visibility transition that animates views' transition alpha: onAppear fades from the captured
 * alpha, or 0, up to 1, and onDisappear from the captured alpha, or 1, down to 0.
 * captureStartValues records the alpha before the scene change so an interrupted fade continues
 * from where it was. Each animation gets a FadeAnimatorListener that sets alpha back to 1 and
 * manages a hardware layer, plus a one-shot transition listener that restores alpha when the whole
 * transition ends.
 */
package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Transition that fades views in when they appear and out when they disappear.
 */
public final class Fade extends Visibility {

    public Fade() { }

    /**
     * Fading mode used in this transition. It can be constructed to fade only
     * views in or only views out.
     *
     * @param fadingMode The behavior of this transition, a combination of
     * the MODE_IN and MODE_OUT flags.
     */
    public Fade(int fadingMode) {
        // Only the lowest two bits are accepted. For example, 3 is allowed and 4 throws.
        if ((fadingMode & ~(MODE_IN | MODE_OUT)) != 0) {
            throw new IllegalArgumentException("Only MODE_IN and MODE_OUT flags are allowed");
        }
        mode = fadingMode;
    }

    // Reads the captured transition alpha, or returns fallBack if none was captured.
    private static float getStartAlpha(TransitionValues context, float fallBack) {
        if (context != null) {
            // This key must match the one written in captureStartValues.
            Float startAlpha = (Float) context.values.get("android:fade:transitionAlpha");
            if (startAlpha != null) {
                return startAlpha;
            }
        }
        return fallBack;
    }

    // Animates the view's transition alpha; no animator when both values are equal.
    private Animator createAnimation(View view, float startAlpha, float endAlpha) {
        // Returning null means this view gets no animation.
        if (startAlpha == endAlpha) {
            return null;
        }
        // ofFloat is given only the end value, so the animator takes its start from the view's
        // current transition alpha; setting it here makes the fade begin at startAlpha.
        ViewUtils.setTransitionAlpha(view, startAlpha);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, ViewUtils.TRANSITION_ALPHA, endAlpha);
        animator.addListener(new FadeAnimatorListener(view));
        // The listener removes itself when it first fires, so repeated runs of this transition do
        // not pile up listeners.
        addListener(new TransitionListenerAdapter() {
            @Override
            public final void onTransitionEnd(Transition transition) {
                // Reset to 1 whether the view faded in or out; clearNonTransitionAlpha pairs with
                // the saveNonTransitionAlpha call in onDisappear.
                ViewUtils.setTransitionAlpha(view, 1.0F);
                ViewUtils.clearNonTransitionAlpha(view);
                transition.removeListener(this);
            }
        });
        return animator;
    }

    // Fades an appearing view in.
    @Override
    public final Animator onAppear(View view, TransitionValues transitionValues) {
        float startAlpha = getStartAlpha(transitionValues, 0);
        // A captured value of 1 would equal the end value and yield no animator, so the fade
        // starts from 0 instead.
        return createAnimation(view, startAlpha == 1 ? 0 : startAlpha, 1);
    }

    // Fades a disappearing view out.
    @Override
    public final Animator onDisappear(View view, TransitionValues transitionValues) {
        // Saved before the fade starts, so the transition's end can clear it with
        // clearNonTransitionAlpha.
        ViewUtils.saveNonTransitionAlpha(view);
        // With nothing captured, the view fades from 1 down to 0.
        float startAlpha = getStartAlpha(transitionValues, 1);
        // A captured 0.6, for example from an interrupted fade, runs from 0.6 to 0; a captured 0
        // gives no animator.
        return createAnimation(view, startAlpha, 0);
    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        // Stored under the key getStartAlpha reads, so a view caught mid-fade at 0.4 has 0.4
        // recorded.
        transitionValues.values.put("android:fade:transitionAlpha",
                ViewUtils.getTransitionAlpha(transitionValues.view));
    }

    /**
     * Sets the view's alpha to 1 when the animation ends, and enables a hardware
     * layer while animating only if the view has overlapping rendering and no layer yet.
     */
    static final class FadeAnimatorListener extends AnimatorListenerAdapter {
        private final View view;
        /**
         * True only when this listener turned the hardware layer on, so a layer set elsewhere is
         * left in place at the end.
         */
        private boolean layerTypeChanged = false;

        FadeAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            // Runs when the animation completes or is cancelled, so the view does not stay partly
            // transparent.
            ViewUtils.setTransitionAlpha(view, 1.0F);
            if (layerTypeChanged) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }

        }

        @Override
        public final void onAnimationStart(Animator animator) {
            // The hardware layer lets a view with overlapping content fade as one image instead of
            // blending each part every frame; a layer type set elsewhere is left untouched.
            if (ViewCompat.hasOverlappingRendering(view)
                            && view.getLayerType() == View.LAYER_TYPE_NONE) {
                layerTypeChanged = true;
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
}
