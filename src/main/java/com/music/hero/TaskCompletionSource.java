package com.music.hero;

/**
 * Unification of a task with its completion control.
 *
 * @param <TResult> The return type of the task.
 */
public final class TaskCompletionSource<TResult> {
    public final TaskImpl<TResult> task = new TaskImpl<TResult>();

    /**
     * Completes the task with the given exception.
     */
    public final void setException(Exception exception) {
        // Only one of setException or setResult may succeed. A second completion fails the
        // "already complete" check.
        task.setException(exception);
    }

    /**
     * Completes the task with the given result.
     */
    public final void setResult(TResult result) {
        // A null result is allowed and still counts as success.
        task.setResult(result);
    }
}
