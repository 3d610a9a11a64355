package de.galrivio.sopas.usb;

/**
 * Holds the settings for the input and output pipe policies of the USB device.
 */
@SuppressWarnings("javadoc")
public class USBPipePolicies {

    /**
     * The timeout for a pipe.
     */
    private long m_transferTimeout;

    /**
     * Indicates whether a short packet should terminate this pipe.
     */
    private boolean m_shortPacketTerminate;

    /**
     * PipePolicies constructor.
     */
    public USBPipePolicies(long transferTimeout, boolean shortPacketTerminate) {
        m_transferTimeout = transferTimeout;
        m_shortPacketTerminate = shortPacketTerminate;

    }

    public long getTransferTimeout() {
        return m_transferTimeout;
    }

    /**
     * USBDeviceStandard.open copies these values instead of keeping this object, so changes made
     * after open do not affect the open connection.
     */
    public void setTransferTimeout(long transferTimeout) {
        m_transferTimeout = transferTimeout;
    }

    public boolean isShortPacketTerminate() {
        return m_shortPacketTerminate;
    }

    public void setShortPacketTerminate(boolean shortPacketTerminate) {
        m_shortPacketTerminate = shortPacketTerminate;
    }

}
