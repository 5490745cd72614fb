package com.music.hero;

import android.util.Property;
import android.view.View;

import java.util.WeakHashMap;

/**
 * A view's transition alpha: a factor on the alpha the view had before the transition.
 */
final class bg {
    /**
     * The view alpha each view had when saved, until cleared.
     */
    private static final WeakHashMap<View, Float> savedAlpha = new WeakHashMap<View, Float>();

    static final Property<View, Float> a = new Property<View, Float>(Float.class, "transitionAlpha") {
        @Override
        public Float get(View view) {
            return c(view);
        }

        @Override
        public void set(View view, Float alpha) {
            a(view, alpha);
        }
    };

    private bg() {
    }

    static void a(View view, float alpha) {
        Float saved = savedAlpha.get(view);
        view.setAlpha(saved == null ? alpha : saved * alpha);
    }

    static float c(View view) {
        Float saved = savedAlpha.get(view);
        return saved == null || saved == 0 ? view.getAlpha() : view.getAlpha() / saved;
    }

    /**
     * Keeps the view's alpha as the base for the transition alpha, unless one is kept already.
     */
    static void d(View view) {
        if (!savedAlpha.containsKey(view)) {
            savedAlpha.put(view, view.getAlpha());
        }
    }

    static void e(View view) {
        savedAlpha.remove(view);
    }
}
