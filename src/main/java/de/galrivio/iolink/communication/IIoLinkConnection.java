/*
 * Defines what a box connection offers: open and close, a connection check, indexed reads and
 * writes of device data, and switches for process data polling, with callbacks going to the one
 * listener set through setListener.
 */
package de.galrivio.iolink.communication;

import java.io.IOException;

public interface IIoLinkConnection {
    void open() throws IOException;

    void close() throws IOException;

    void checkConnection() throws IOException;

    boolean isDeviceConnected();

    ConnectionId getConnectionId();

    /**
     * A version string reported by the connection hardware/software.
     */
    String getBoxVersion();

    void setListener(IIoLinkConnectionListener listener);

    IIoLinkConnectionListener getListener();

    byte[] read(int index, int subIndex) throws IoLinkError, IOException, InterruptedException;

    void write(int index, int subIndex, byte[] data) throws IoLinkError, IOException, InterruptedException;

    void setProcessDataEnabled(boolean enabled);

    boolean isProcessDataEnabled();

    void setProcessDataPollDelay(int delay);

    int getProcessDataPollDelay();
}
