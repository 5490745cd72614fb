/*
 * Activity and binder that keep one PlaybackService connection and pass its connect and disconnect
 * events on. ServiceBinder wraps a PlaybackService.Client with an internal callback that stores
 * the service, tells the owning callback first and then each added listener. A listener added
 * while already connected gets onConnected at once. The activity connects in onStart and
 * disconnects in onStop.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.videolan.vlc.PlaybackService;

public final class ServiceActivity extends Activity implements PlaybackService.Client.Callback {
    final ServiceBinder connection = new ServiceBinder(this, this);
    protected PlaybackService playbackService;

    @Override
    public final void onConnected(PlaybackService service) {
        this.playbackService = service;
    }

    @Override
    public final void onDisconnected() {
        this.playbackService = null;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        this.connection.serviceConnection.connect();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        this.connection.disconnect();
    }

    public static final class ServiceBinder {
        /**
         * The owner's callback, notified before any listener.
         */
        final PlaybackService.Client.Callback callback;
        private final PlaybackService.Client.Callback internalCallback = new PlaybackService.Client.Callback() {
            @Override
            public final void onConnected(PlaybackService playbackService) {
                ServiceBinder.this.service = playbackService;
                ServiceBinder.this.callback.onConnected(playbackService);
                for (PlaybackService.Client.Callback listener : ServiceBinder.this.listeners) {
                    listener.onConnected(ServiceBinder.this.service);
                }
            }

            @Override
            public final void onDisconnected() {
                ServiceBinder.this.service = null;
                ServiceBinder.this.callback.onDisconnected();
                for (PlaybackService.Client.Callback listener : ServiceBinder.this.listeners) {
                    listener.onDisconnected();
                }
            }
        };
        /**
         * A plain list, so a listener added twice is stored twice and notified twice.
         */
        ArrayList<PlaybackService.Client.Callback> listeners = new ArrayList<>();
        public PlaybackService.Client serviceConnection;
        protected PlaybackService service;

        public ServiceBinder(Context context, PlaybackService.Client.Callback callback) {
            // Field initializers run before the constructor body, so internalCallback is already
            // set when it is passed to the client.
            this.serviceConnection = new PlaybackService.Client(context, this.internalCallback);
            this.callback = callback;
        }

        public final void disconnect() {
            // Every callback is notified and service cleared before the client unbinds.
            this.internalCallback.onDisconnected();
            this.serviceConnection.disconnect();
        }

        final void addCallback(PlaybackService.Client.Callback listener) {
            if (listener != null) {
                this.listeners.add(listener);
                // A listener added after connection catches up here with the current service.
                if (this.service != null) {
                    listener.onConnected(this.service);
                    return;
                }
                return;
            }
            throw new IllegalArgumentException("connectCb can't be null");
        }

        final void removeCallback(PlaybackService.Client.Callback listener) {
            // Mirrors addCallback: a listener that was told of a connection is also told of the
            // disconnection before it is removed.
            if (this.service != null) {
                listener.onDisconnected();
            }
            this.listeners.remove(listener);
        }
    }
}
