/*
 * Holds the single outcome of an operation, either a result or an exception, and notifies queued
 * listeners once it is set. completed, result and exception are touched only under lock, while
 * listeners wait in a CompletionQueue with its own lock. Both setters mark completion under lock
 * and drain the queue after releasing it. Registering a listener enqueues it, then drains if the
 * task is already complete.
 */
package com.music.hero;

import java.util.concurrent.Executor;

/**
 * A completable {@link Task} implementation which can notify listeners upon completion.
 */
public final class TaskImpl<TResult>
        extends Task<TResult> {
    private boolean completed;
    private Exception exception;
    private final Object lock = new Object();
    private final CompletionQueue<TResult> queue = new CompletionQueue<TResult>();
    private TResult result;

    /**
     * Throws an exception if the task state is complete
     */
    private final void checkNotComplete() {
        // Called only while holding lock, so of two racing setters exactly one passes and the
        // other fails.
        Preconditions.checkState(!completed, "Task is already complete");
    }

    private final void notifyIfComplete() {
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }

        queue.drain(this);
    }

    @Override
    public final Task<TResult> addCancelListener(Executor executor, CancelListener listener) {
        queue.enqueue(new CancelDispatcher(executor, listener));
        // Enqueueing before checking completion means a listener added while a setter finishes is
        // still dispatched, either by this drain or by the setter's.
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<TResult> addSuccessListener(Executor executor, SuccessListener<? super TResult> listener) {
        queue.enqueue(new SuccessDispatcher(executor, listener));
        notifyIfComplete();
        return this;
    }

    /**
     * Sets the failed exception for the task.
     */
    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.exception = exception;
        }
        queue.drain(this);
    }

    /**
     * Sets the result of a successful task.
     */
    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.result = result;
        }
        queue.drain(this);
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        boolean z = false;
        synchronized (lock) {
            // A completed task with no exception counts as successful even when setResult(null)
            // stored a null result.
            if (completed && exception == null) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final TResult getResult() {
        TResult tResult;
        synchronized (lock) {
            Preconditions.checkState(completed, "Task is not yet complete");
            if (exception != null) {
                // A failed task rethrows its stored exception wrapped in the unchecked
                // TaskException.
                throw new TaskException(exception);
            }
            tResult = result;
        }
        return tResult;
    }

    @Override
    public final Exception getException() {
        Exception exception;
        synchronized (lock) {
            exception = this.exception;
        }
        return exception;
    }
}
