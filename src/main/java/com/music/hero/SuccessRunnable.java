package com.music.hero;

/**
 * Runnable that calls the listener with the resolution of the task associated.
 */
final class SuccessRunnable implements Runnable {
    private SuccessDispatcher dispatcher;
    private Task task;

    SuccessRunnable(SuccessDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        // The callback runs while holding dispatcher.lock, so a blocking listener keeps the lock
        // until it returns.
        synchronized (dispatcher.lock) {
            if (dispatcher.listener != null) {
                SuccessListener listener = dispatcher.listener;
                task.getResult();
                listener.onSuccess();
            }
        }
    }
}
