/*
 * Transition base for showing or hiding a single view. play chooses onAppear or onDisappear, whose
 * default null means no animation, and otherwise switches the visibility at once. The mode bits
 * limit which directions animate, and listeners are told through end only when an animator
 * actually ran.
 */
package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A transition that animates views as they appear or disappear.
 */
public abstract class Visibility extends Transition {
    /**
     * MODE_IN and MODE_OUT are separate bits, so a mode of 3 animates both directions, while
     * MODE_IN alone makes hiding instant.
     */
    public static final int MODE_IN = 1;
    public static final int MODE_OUT = 2;

    /**
     * Which of MODE_IN and MODE_OUT this transition plays.
     */
    int mode = MODE_IN | MODE_OUT;

    /**
     * Returns the animator that shows an appearing view, or null for none.
     */
    public Animator onAppear(View view, TransitionValues transitionValues) {
        return null;
    }

    /**
     * Returns the animator that hides a disappearing view, or null for none.
     */
    public Animator onDisappear(View view, TransitionValues transitionValues) {
        return null;
    }

    /**
     * Shows (show true) or hides the view through this transition: captures its start values,
     * makes it visible, starts the animator and, when it ends, hides a disappearing view and tells
     * the listeners. Without an animator, or outside the mode, the view changes at once. Returns
     * the started animator or null.
     */
    public Animator play(final View view, final boolean show) {
        Animator animator = null;
        if ((mode & (show ? MODE_IN : MODE_OUT)) != 0) {
            TransitionValues values = new TransitionValues(view);
            captureStartValues(values);
            // Start values are captured before the subclass builds its animator, so onAppear and
            // onDisappear can read them.
            animator = show ? onAppear(view, values) : onDisappear(view, values);
        }
        if (animator == null) {
            // INVISIBLE rather than GONE keeps the view's layout space; listeners are not told on
            // this path.
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            return null;
        }
        // Made visible even when hiding, so the disappearing view can be seen while it animates
        // out.
        view.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // The hidden state is set only after the animation finishes, and end follows.
                    view.setVisibility(View.INVISIBLE);
                }
                end();
            }
        });
        animator.start();
        return animator;
    }
}
