package com.music.hero;

/**
 * Transition listener whose callbacks do nothing unless overridden.
 */
public class TransitionListenerAdapter {
    /**
     * Called when the transition has ended.
     */
    public void onTransitionEnd(Transition transition) {
    }
}
