package de.galrivio.hiperface.usbbox;

/**
 * Interface for loggers of the raw transferred data.
 */
public interface IUsbCommLog {

    /**
     * Method being called when data is sent for transmission.
     *
     * @param data   the data to transmit.
     * @param offset the offset into the buffer, where the data starts.
     * @param length the length of the data.
     */
    void sent(final byte[] data, final int offset, final int length);

    /**
     * Method being called when data is received.
     *
     * @param data the data received
     */
    void received(final byte[] data);
}
