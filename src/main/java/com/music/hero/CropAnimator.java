/*
 * Wraps one ValueAnimator running from 0 to 1 and fans its start, update and end events out to the
 * registered listeners. Each run's end clears the list, so every new start needs listeners
 * registered again.
 */
package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Runs one animation of a crop view and tells its listeners the progress (0 to 1). A cancelled
 * animation ends like a finished one; the listeners are dropped once it has ended.
 */
public class CropAnimator {

    public interface Listener {

        void onAnimationStarted();

        void onAnimationUpdated(float fraction);

        void onAnimationFinished();
    }

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public CropAnimator() {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each callback iterates a copy, so a listener can add listeners while being
                // notified without breaking the loop.
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onAnimationUpdated(animation.getAnimatedFraction());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ArrayList<Listener> ended = new ArrayList<Listener>(listeners);
                // Cleared before notifying, so listeners added inside onAnimationFinished stay
                // registered for the next run.
                listeners.clear();
                for (Listener listener : ended) {
                    listener.onAnimationFinished();
                }
            }
        });
    }

    public void addAnimatorListener(Listener listener) {
        listeners.add(listener);
    }

    public void startAnimation(int durationMs) {
        animator.setDuration(durationMs);
        animator.start();
    }

    public void cancelAnimation() {
        // ValueAnimator.cancel also calls onAnimationEnd, which is how a cancelled run reaches the
        // listeners' onAnimationFinished.
        animator.cancel();
    }
}
