/*
 * Base fragment that follows the playback service through its host activity's ServiceBinder. It
 * adds itself as a listener in onStart and removes itself in onStop. The binder's callbacks keep
 * service set while the binder is connected and null otherwise.
 */
package com.music.hero;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.videolan.vlc.PlaybackService;

public abstract class PlaybackFragment extends Fragment implements PlaybackService.Client.Callback {
    protected PlaybackService service;

    /**
     * PlayerActivity is checked before ServiceActivity. A null or any other activity gives null,
     * and connect and disconnect then do nothing.
     */
    private static ServiceActivity.ServiceBinder findConnection(Activity activity) {
        if (activity != null) {
            if (activity instanceof PlayerActivity) {
                return ((PlayerActivity) activity).connection;
            }
            if (activity instanceof ServiceActivity) {
                return ((ServiceActivity) activity).connection;
            }
        }
        return null;
    }

    public static void connect(Fragment fragment, PlaybackService.Client.Callback callback) {
        ServiceActivity.ServiceBinder findConnection = findConnection(fragment.getActivity());
        if (findConnection != null) {
            findConnection.addCallback(callback);
        }
    }

    public static void disconnect(Fragment fragment, PlaybackService.Client.Callback callback) {
        ServiceActivity.ServiceBinder findConnection = findConnection(fragment.getActivity());
        if (findConnection != null) {
            findConnection.removeCallback(callback);
        }
    }

    @Override
    public void onConnected(PlaybackService playbackService) {
        this.service = playbackService;
    }

    @Override
    public final void onDisconnected() {
        this.service = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the binder already holds a service, addCallback calls onConnected at once, so service
        // is set before onStart returns.
        connect(this, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // removeCallback sends onDisconnected only when the binder holds a service, which clears
        // service here before the fragment stops listening.
        disconnect(this, this);
    }
}
