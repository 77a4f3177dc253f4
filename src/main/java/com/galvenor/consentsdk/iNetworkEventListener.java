/*
 * Listener told when a network connection is detected or lost.
 */
package com.galvenor.consentsdk;

public interface iNetworkEventListener {
    void onNetworkConnectionDetected();

    void onNetworkDisconnected();
}
