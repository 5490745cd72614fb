package com.music.hero;

import java.util.concurrent.Executor;

/**
 * Implementation of {@link Executor} which runs calls on the calling thread.
 */
final class DirectExecutor implements Executor {
    /**
     * Executes the given command on the calling thread. This returns when the command is complete.
     */
    @Override
    public final void execute(Runnable command) {
        // The command runs inline, so exceptions from it reach the caller of execute.
        command.run();
    }
}
