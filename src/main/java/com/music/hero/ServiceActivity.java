package com.music.hero;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.videolan.vlc.PlaybackService;

/**
 * Keeps a ServiceBinder connected between onStart and onStop, so hosted PlaybackFragments can
 * reach the service.
 */
public final class ServiceActivity extends Activity implements PlaybackService.c.a {
    final ServiceBinder connection = new ServiceBinder(this, this);
    protected PlaybackService playbackService;

    @Override
    public final void a(PlaybackService service) {
        this.playbackService = service;
    }

    @Override
    public final void a() {
        this.playbackService = null;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        this.connection.serviceConnection.a();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        this.connection.disconnect();
    }

    /**
     * Passes connect and disconnect events to the owner callback first, then to each listener. It
     * keeps the current service so late listeners are served at once.
     */
    public static final class ServiceBinder {
        final PlaybackService.c.a callback;
        private final PlaybackService.c.a internalCallback = new PlaybackService.c.a() {
            @Override
            public final void a(PlaybackService playbackService) {
                ServiceBinder.this.service = playbackService;
                ServiceBinder.this.callback.a(playbackService);
                for (PlaybackService.c.a listener : ServiceBinder.this.listeners) {
                    listener.a(ServiceBinder.this.service);
                }
            }

            @Override
            public final void a() {
                ServiceBinder.this.service = null;
                ServiceBinder.this.callback.a();
                for (PlaybackService.c.a listener : ServiceBinder.this.listeners) {
                    listener.a();
                }
            }
        };
        ArrayList<PlaybackService.c.a> listeners = new ArrayList<>();
        public PlaybackService.c serviceConnection;
        protected PlaybackService service;

        public ServiceBinder(Context context, PlaybackService.c.a callback) {
            this.serviceConnection = new PlaybackService.c(context, this.internalCallback);
            this.callback = callback;
        }

        public final void disconnect() {
            // Everyone is told the service is gone before the connection is released.
            this.internalCallback.a();
            this.serviceConnection.b();
        }

        /**
         * Null is rejected. If the service is already connected, the new listener is called
         * immediately instead of waiting for the next connect.
         */
        final void addCallback(PlaybackService.c.a listener) {
            if (listener != null) {
                this.listeners.add(listener);
                if (this.service != null) {
                    listener.a(this.service);
                    return;
                }
                return;
            }
            throw new IllegalArgumentException("connectCb can't be null");
        }

        /**
         * A disconnect is delivered only while connected, and it is delivered even when the
         * listener was never added.
         */
        final void removeCallback(PlaybackService.c.a listener) {
            if (this.service != null) {
                listener.a();
            }
            this.listeners.remove(listener);
        }
    }
}
