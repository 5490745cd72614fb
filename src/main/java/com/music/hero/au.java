package com.music.hero;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a transition captured from one view.
 */
public final class au {
    public final Map<String, Object> a = new HashMap<String, Object>();
    public View b;

    public au(View view) {
        b = view;
    }
}
