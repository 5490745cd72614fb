package com.music.hero;

/**
 * Listener which is called when a task completes without success.
 */
public interface CancelListener {
    /**
     * Called when the task has completed without success.
     */
    public void onCanceled();
}
