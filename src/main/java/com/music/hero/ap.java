package com.music.hero;

import java.util.ArrayList;

/**
 * Base of a transition: captures start values and tells its listeners when it ends.
 */
public class ap {
    private final ArrayList<aq> listeners = new ArrayList<aq>();

    public ap addListener(aq listener) {
        listeners.add(listener);
        return this;
    }

    public ap removeListener(aq listener) {
        listeners.remove(listener);
        return this;
    }

    public void captureStartValues(au transitionValues) {
    }

    /**
     * Tells every listener that the transition ended. A copy is walked, since listeners may
     * remove themselves.
     */
    protected void end() {
        for (aq listener : new ArrayList<aq>(listeners)) {
            listener.a(this);
        }
    }
}
