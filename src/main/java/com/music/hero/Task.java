/*
 * Abstract handle for an asynchronous result. Callers check isComplete and isSuccessful before
 * reading getResult or getException, or register listeners that run on an executor they choose.
 * The add methods return the task itself, so registrations can be chained.
 */
package com.music.hero;

import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation, completed once with a result or an exception.
 *
 * @param <TResult> The type of the result.
 */
public abstract class Task<TResult> {
    /**
     * Adds a listener that runs on executor when the task completes without success.
     */
    public abstract Task<TResult> addCancelListener(Executor executor, CancelListener listener);

    /**
     * Adds a listener that runs on executor when the task completes successfully.
     */
    public abstract Task<TResult> addSuccessListener(Executor executor, SuccessListener<? super TResult> listener);

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /**
     * Returns the result of a successful task.
     */
    public abstract TResult getResult();

    /**
     * Returns the exception of a failed task, or null.
     */
    public abstract Exception getException();
}
