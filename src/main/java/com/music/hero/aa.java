package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Transition that fades views in when they appear and out when they disappear.
 */
public final class aa extends bn {

    public aa() { }

    /**
     * Fading mode used in this transition. It can be constructed to fade only
     * views in or only views out.
     *
     * @param fadingMode The behavior of this transition, a combination of
     * the MODE_IN and MODE_OUT flags.
     */
    public aa(int fadingMode) {
        // Only the lowest two bits are accepted. For example, 3 is allowed and 4 throws.
        if ((fadingMode & ~3) != 0) {
            throw new IllegalArgumentException("Only MODE_IN and MODE_OUT flags are allowed");
        }
        a = fadingMode;
    }

    // Reads the captured transition alpha, or returns fallBack if none was captured.
    private static float a(au context, float fallBack) {
        if (context != null) {
            // This key must match the one written in captureStartValues.
            Float startAlpha = (Float) context.a.get("android:fade:transitionAlpha");
            if (startAlpha != null) {
                return startAlpha;
            }
        }
        return fallBack;
    }

    // Animates the view's transition alpha; no animator when both values are equal.
    private Animator a(View view, float startAlpha, float endAlpha) {
        // Returning null means this view gets no animation.
        if (startAlpha == endAlpha) {
            return null;
        }
        bg.a(view, startAlpha);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, bg.a, endAlpha);
        animator.addListener(new aa.a(view));
        // The listener removes itself when it first fires, so repeated runs of this transition do
        // not pile up listeners.
        addListener(new aq() {
            @Override
            public final void a(ap transition) {
                bg.a(view, 1.0F);
                bg.e(view);
                transition.removeListener(this);
            }
        });
        return animator;
    }

    // Fades an appearing view in.
    @Override
    public final Animator a(View view, au transitionValues) {
        float startAlpha = a(transitionValues, 0);
        // A captured value of 1 would equal the end value and yield no animator, so the fade
        // starts from 0 instead.
        return a(view, startAlpha == 1 ? 0 : startAlpha, 1);
    }

    // Fades a disappearing view out.
    @Override
    public final Animator b(View view, au transitionValues) {
        bg.d(view);
        // With nothing captured, the view fades from 1 down to 0.
        float startAlpha = a(transitionValues, 1);
        return a(view, startAlpha, 0);
    }

    @Override
    public final void captureStartValues(au transitionValues) {
        super.captureStartValues(transitionValues);
        transitionValues.a.put("android:fade:transitionAlpha",
                bg.c(transitionValues.b));
    }

    /**
     * Sets the view's alpha to 1 when the animation ends, and enables a hardware
     * layer while animating only if the view has overlapping rendering and no layer yet.
     */
    static final class a extends AnimatorListenerAdapter {
        private final View a;
        /**
         * True only when this listener turned the hardware layer on, so a layer set elsewhere is
         * left in place at the end.
         */
        private boolean b = false;

        a(View view) {
            this.a = view;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            bg.a(a, 1.0F);
            if (b) {
                a.setLayerType(View.LAYER_TYPE_NONE, null);
            }

        }

        @Override
        public final void onAnimationStart(Animator animator) {
            if (ViewCompat.hasOverlappingRendering(a)
                            && a.getLayerType() == View.LAYER_TYPE_NONE) {
                b = true;
                a.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
}
