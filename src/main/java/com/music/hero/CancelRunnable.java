package com.music.hero;

/**
 * Runnable that calls the listener with the resolution of the task associated.
 */
final class CancelRunnable implements Runnable {
    private CancelDispatcher dispatcher;
    private Task task;

    CancelRunnable(CancelDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        // The callback runs while holding dispatcher.lock, so a listener that blocks keeps the
        // lock for its whole run.
        synchronized (dispatcher.lock) {
            if (dispatcher.listener != null) {
                CancelListener listener = dispatcher.listener;
                task.getException();
                listener.onCanceled();
            }
        }
    }
}
