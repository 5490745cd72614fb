/*
 * Lets animations drive a view's alpha as a fraction of a saved base alpha, with TRANSITION_ALPHA
 * exposing that fraction as an animatable Property. Call saveNonTransitionAlpha before animating
 * and clearNonTransitionAlpha afterwards; without a saved value, the fraction is simply the plain
 * alpha. Weak keys drop the entries of views that are garbage collected.
 */
package com.music.hero;

import android.util.Property;
import android.view.View;

import java.util.WeakHashMap;

/**
 * A view's transition alpha: a factor on the alpha the view had before the transition.
 */
final class ViewUtils {
    /**
     * The view alpha each view had when saved, until cleared.
     */
    private static final WeakHashMap<View, Float> savedAlpha = new WeakHashMap<View, Float>();

    static final Property<View, Float> TRANSITION_ALPHA = new Property<View, Float>(Float.class, "transitionAlpha") {
        @Override
        public Float get(View view) {
            return getTransitionAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            setTransitionAlpha(view, alpha);
        }
    };

    private ViewUtils() {
    }

    static void setTransitionAlpha(View view, float alpha) {
        Float saved = savedAlpha.get(view);
        // With a saved 0.8 and alpha 0.5, the view gets 0.4.
        view.setAlpha(saved == null ? alpha : saved * alpha);
    }

    static float getTransitionAlpha(View view) {
        Float saved = savedAlpha.get(view);
        // Reverses the setter: 0.4 over 0.8 gives 0.5. A saved 0 would divide by zero, so the raw
        // alpha is returned instead.
        return saved == null || saved == 0 ? view.getAlpha() : view.getAlpha() / saved;
    }

    /**
     * Keeps the view's alpha as the base for the transition alpha, unless one is kept already.
     */
    static void saveNonTransitionAlpha(View view) {
        if (!savedAlpha.containsKey(view)) {
            savedAlpha.put(view, view.getAlpha());
        }
    }

    static void clearNonTransitionAlpha(View view) {
        savedAlpha.remove(view);
    }
}
