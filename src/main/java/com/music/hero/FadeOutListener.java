/*
 * Animator listener that disables two views when the animation it watches stops.
 */
package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Disables the faded views once their fade ends, so invisible arrows take no taps.
 */
public class FadeOutListener extends AnimatorListenerAdapter {
    private final View first;
    private final View second;

    public FadeOutListener(View first, View second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cancelling the animation also reaches onAnimationEnd, so a cancelled fade disables both
        // views too.
        first.setEnabled(false);
        second.setEnabled(false);
    }
}
