package com.music.hero;

/**
 * Internal exception class for Tasks.
 */
public final class TaskException extends RuntimeException {
    /**
     * Thrown by getResult on a failed task. The cause is the task's stored exception.
     */
    public TaskException(Throwable exception) {
        super(exception);
    }
}
