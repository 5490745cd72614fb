package com.music.hero;

import java.util.concurrent.Callable;

/**
 * Runnable for running a task and notifying it of the result.
 */
public final class TaskRunnable implements Runnable {
    private Callable callable;
    private TaskImpl task;

    public TaskRunnable(TaskImpl task, Callable callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            // A thrown Exception becomes setException. A null result from the callable still
            // completes the task as a success.
            task.setResult(callable.call());
        } catch (Exception exception) {
            task.setException(exception);
        }
    }
}
