/*
 * Holds one shared executor instance so callers need not create their own.
 */
package com.music.hero;

import java.util.concurrent.Executor;

/**
 * Shared executors.
 */
public final class DirectExecutors {
    /**
     * Runs each command on the calling thread.
     */
    public static final Executor DIRECT = new DirectExecutor();

    private DirectExecutors() {
    }
}
