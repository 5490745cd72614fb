package com.music.hero;

import java.util.concurrent.Executor;

/**
 * Implementation for dispatching the success listener on its respective executor.
 *
 * @param <TResult> The type of the result body for the task.
 */
final class SuccessDispatcher<TResult> implements TaskListener<TResult> {
    private final Executor executor;
    SuccessListener<? super TResult> listener;
    final Object lock = new Object();

    public SuccessDispatcher(Executor executor, SuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Only successful tasks reach this listener, so getResult in SuccessRunnable does not
        // throw.
        if (task.isSuccessful()) {
            synchronized (lock) {
                // The listener is checked again under the same lock in SuccessRunnable, since
                // execute may run the command later or elsewhere.
                if (listener == null) {
                    return;
                }
            }
            executor.execute(new SuccessRunnable(this, task));
        }
    }
}
