package com.music.hero;

import java.util.concurrent.Executor;

/**
 * Implementation for dispatching the cancel listener on its respective executor.
 *
 * @param <TResult> The type of result for which the task will return.
 */
final class CancelDispatcher<TResult> implements TaskListener<TResult> {
    private final Executor executor;
    CancelListener listener;
    final Object lock = new Object();

    public CancelDispatcher(Executor executor, CancelListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Any unsuccessful task reaches the cancel listener, failures with an exception included.
        if (!task.isSuccessful()) {
            synchronized (lock) {
                // The listener is checked again under the same lock in CancelRunnable, since
                // execute may run the command later or on another thread.
                if (listener == null) {
                    return;
                }
            }
            executor.execute(new CancelRunnable(this, task));
        }
    }
}
