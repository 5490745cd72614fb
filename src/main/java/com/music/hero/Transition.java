/*
 * Minimal transition base. Listeners are kept in the order they were added, captureStartValues is
 * a hook that subclasses fill in, and end notifies every listener when the work finishes.
 */
package com.music.hero;

import java.util.ArrayList;

/**
 * Base of a transition: captures start values and tells its listeners when it ends.
 */
public class Transition {
    private final ArrayList<TransitionListenerAdapter> listeners = new ArrayList<TransitionListenerAdapter>();

    public Transition addListener(TransitionListenerAdapter listener) {
        // The same listener may be added twice and is then called twice; removeListener drops one
        // occurrence.
        listeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListenerAdapter listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Does nothing here; subclasses put what they need into transitionValues.values.
     */
    public void captureStartValues(TransitionValues transitionValues) {
    }

    /**
     * Tells every listener that the transition ended. A copy is walked, since listeners may
     * remove themselves.
     */
    protected void end() {
        for (TransitionListenerAdapter listener : new ArrayList<TransitionListenerAdapter>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }
}
