package com.music.hero;

/**
 * Internal interface for linking completeable Tasks with their listeners.
 */
interface TaskListener<T> {
    /**
     * Called when the provided task completes.
     */
    void onComplete(Task<T> task);
}
