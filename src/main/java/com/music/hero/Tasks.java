package com.music.hero;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Helper class for working with Tasks.
 */
public final class Tasks {
    /**
     * Returns the result of the task specified.
     *
     * @param task The task to read.
     * @return The task's result if it has completed successfully.
     * @throws java.util.concurrent.ExecutionException If the task was not successful.
     */
    public static <TResult> TResult await(Task<TResult> task)
            throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    /**
     * Registers the {@link CompletionListener} on the task so that it is notified on success and on failure.
     *
     * @param task The task to be notified of.
     * @param listener The {@link CompletionListener} to notify.
     */
    public static void awaitCompletion(Task<?> task, CompletionListener listener) {
        // The listener must implement both callbacks, which CompletionListener guarantees for the
        // casts below.
        task.addSuccessListener(DirectExecutors.DIRECT, (SuccessListener<Object>) listener);
        task.addCancelListener(DirectExecutors.DIRECT, (CancelListener) listener);
    }

    /**
     * This joins both callbacks, so one object hears success and failure alike.
     */
    interface CompletionListener extends SuccessListener<Object>, CancelListener {
    }

    /**
     * Internal {@link CompletionListener} indicating when the task has finished.
     */
    public static final class LatchWaiter implements CompletionListener {
        /**
         * The count is one, so whichever callback comes first releases waiters. A later countDown
         * at zero does nothing.
         */
        public final CountDownLatch latch = new CountDownLatch(1);

        private LatchWaiter() {
        }

        public LatchWaiter(byte ignored) {
            this();
        }

        @Override
        public final void onCanceled() {
            latch.countDown();
        }

        @Override
        public final void onSuccess() {
            latch.countDown();
        }
    }
}
