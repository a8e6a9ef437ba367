/*
 * Declares Wi-Fi and network availability checks and registration of a network receiver.
 */
package com.syrovio.framework.core;

public interface INetStatusManager {

    boolean isWifiAvailable();

    boolean isNetAvailable();

    void registerNetReceiver();

    void unregisterNetReceiver();
}
