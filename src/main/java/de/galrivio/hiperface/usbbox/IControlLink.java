package de.galrivio.hiperface.usbbox;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;

/**
 * Handles the connection to the control Link of the USB Box.<br/>
 * Allows it to switch the USB Box and the connected encoder on or off.
 */
public interface IControlLink {

    /**
     * Configures the control connection and opens it.
     *
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any problem occurs while configuring and opening
     *                                                                    the control connection.
     */
    void open() throws ConnectionProblemException;

    /**
     * Closes the control connection.
     */
    void close();

    /**
     * Checks whether the control connection is opened.
     *
     * @return {@code true} if the control connection is opened or {@code false} otherwise
     */
    boolean isOpen();

    /**
     * Switches the USB Box on by setting the control lines.
     *
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any problem occurs while trying to send the command
     *                                                                    to the USB Box
     */
    void switchOn() throws ConnectionProblemException;

    /**
     * Switches the USB Box off by setting the control lines.
     *
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any problem occurs while trying to send the command
     *                                                                    to the USB Box
     */
    void switchOff() throws ConnectionProblemException;

    /**
     * Performs a complete reset by switching off the encoder and then
     * switching it on again.
     *
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if any problem occurs while trying to switch the encoder
     *                                                                    off or on again
     */
    void resetEncoder() throws ConnectionProblemException;
}
