package com.music.hero;

import android.os.IInterface;
import android.os.Message;

/**
 * Implemented over binder by MessengerCompatProxy.
 */
public interface MessengerInterface extends IInterface {
    /**
     * Sends a <code>Message</code> through the binder interface.
     *
     * @param msg The message to send.
     */
    public void send(Message msg);
}
