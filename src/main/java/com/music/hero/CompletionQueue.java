package com.music.hero;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queue of listeners that are notified once a {@link Task} completes.
 */
final class CompletionQueue<TResult> {
    private boolean dispatching;
    private Queue<TaskListener<TResult>> pending;
    private final Object lock = new Object();

    /**
     * Drains the queue and dispatches all pending listener callbacks, unless a drain is already in progress.
     */
    public final void drain(Task<TResult> task) {
        synchronized (lock) {
            // A null queue means nothing was ever enqueued. The dispatching flag stops a second
            // drain from running listeners concurrently or reentrantly.
            if (pending == null || dispatching) {
                return;
            }
            dispatching = true;
        }

        while (true) {
            TaskListener<TResult> listener;
            // One listener is taken per lock hold and run outside it. Listeners that enqueue more
            // are picked up by this same loop.
            synchronized (lock) {
                listener = pending.poll();
                if (listener == null) {
                    dispatching = false;
                    return;
                }
            }
            // Each listener is removed before it runs, so it is notified at most once.
            listener.onComplete(task);
        }
    }

    /**
     * Enqueues a listener to be notified once this task completes.
     */
    public final void enqueue(TaskListener<TResult> listener) {
        synchronized (lock) {
            if (pending == null) {
                pending = new ArrayDeque<>();
            }
            pending.add(listener);
        }
    }
}
