package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;

/**
 * Callbacks registered through IIoLinkConnection.setListener.
 */
public interface IIoLinkConnectionListener {
    public void onConnectionLost();

    /**
     * Provides the value of the current process data.
     */
    public void onProcessData(byte[] pd, int pdLength);

    public void onEvent(EventInfo info);
}
