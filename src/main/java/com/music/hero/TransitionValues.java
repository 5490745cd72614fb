/*
 * Holder that pairs a view with a string-keyed map in which a transition stores that view's
 * captured values.
 */
package com.music.hero;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a transition captured from one view.
 */
public final class TransitionValues {
    public final Map<String, Object> values = new HashMap<String, Object>();
    public View view;

    public TransitionValues(View view) {
        this.view = view;
    }
}
