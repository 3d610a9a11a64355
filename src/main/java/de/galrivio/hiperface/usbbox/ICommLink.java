package de.galrivio.hiperface.usbbox;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;

/**
 * Representation of a communication link to the Hiperface slave.
 */
public interface ICommLink {

    boolean isOpen();

    /**
     * Sends the command and reads its response in one step. In CommLink this throws
     * ConnectionProblemException when the link is closed.
     */
    Response execute(Command command) throws ConnectionProblemException;

    /**
     * The link must be opened at the given rate before execute can succeed.
     */
    void open(UsbBaudRate baudRate) throws ConnectionProblemException;

    void close();

    /**
     * In CommLink this returns NONE until open succeeds and again after close.
     */
    UsbBaudRate getBaudRate();

    /**
     * Sends the given Command.
     *
     * @param command the command to send
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any error occurs while trying to write the
     *                                                                    command to the communication device
     */
    void sendCommand(Command command) throws ConnectionProblemException;

    /**
     * Reads the response to the given command from the underlying
     * communication device.<br/>
     *
     * @param command the command to which this response belongs to
     * @return the {@link Response} object containing the data received
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any error occurs while reading from the usb device
     */
    Response readResponse(Command command) throws ConnectionProblemException;

    /**
     * Purges the underlying USB Device's transmit and receive buffers.
     *
     * @throws ConnectionProblemException if clearing the buffers fails.
     */
    void purgeBuffers() throws ConnectionProblemException;
}
