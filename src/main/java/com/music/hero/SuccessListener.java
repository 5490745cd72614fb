package com.music.hero;

/**
 * Listener which is called if a task resolves successfully.
 */
public interface SuccessListener<TResult> {
    /**
     * Called when the task resolves successfully.
     */
    public void onSuccess();
}
