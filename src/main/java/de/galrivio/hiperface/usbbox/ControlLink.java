package de.galrivio.hiperface.usbbox;

import com.ftdichip.ftd2xx.BitBangMode;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the connection to the control Link of the USB Box.<br/>
 * Allows it to switch the USB Box and the connected encoder on or off.
 */
public class ControlLink implements IControlLink {

    private static final Logger LOG =
        Logger.getLogger(ControlLink.class.getName());

    /**
     * Each is written as one byte to the bit-bang port set up in open().
     */
    private static final byte[] SWITCH_ON  = new byte[] { (byte)0x20 };
    private static final byte[] SWITCH_OFF = new byte[] { (byte)0x30 };
    /**
     * Milliseconds between switching off and switching on in resetEncoder().
     */
    private static final int    SWITCH_OFF_ON_DELAY = 500;

    private final Device m_device;


    /**
     * Creates a new ControlLink for the given {@link Device}.
     *
     * @param device
     *      the {@link Device} to use for the controller.
     * @see Device
     */
    public ControlLink(final Device device) {
        m_device = device;
    }


    /**
     * Configures the control device and opens it.<br/>
     * Use the {@link ControlLink#close()} method to close the link.
     *
     * @throws ConnectionProblemException
     *     if any problem occurs while configuring and opening the control device.
     */
    @Override
    public void open() throws ConnectionProblemException {
        LOG.log(Level.INFO, "Opening ControlLink.");
        boolean opened = false;
        try {
            m_device.open();
            opened = true;
            // After this call, writes drive the pins directly instead of sending serial data. The
            // mask 0xF0 selects which pins are driven.
            m_device.setBitBangMode(0xF0, BitBangMode.ASYNCHRONOUS);
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.FINE, "Error opening ControlLink", ex);
            if (opened) {
                close();
            }
            throw new ConnectionProblemException("Error opening control device.", ex);
        }
    }


    /**
     * Closes the control device.
     */
    @Override
    public void close() {
        if (m_device.isOpen()) {
            try {
                LOG.log(Level.INFO, "Closing ControlLink.");
                m_device.close();
            }
            catch (final FTD2xxException ex) {
                // Close errors are only logged, so close() never throws.
                LOG.log(Level.INFO, "Error closing ControlLink.", ex);
            }
        }
        else {
            LOG.log(Level.FINE, "Cannot close ControlLink, device not open.");
        }
    }


    /**
     * Checks whether the control device is opened.
     *
     * @return {@code true} if the control device is opened or {@code false otherwise}
     */
    @Override
    public boolean isOpen() {
        return m_device.isOpen();
    }


    /**
     * Switches the USB Box on by setting the control lines.
     *
     * @throws ConnectionProblemException
     *      if any problem occurs while trying to send the command
     *      to the USB Box
     */
    @Override
    public void switchOn() throws ConnectionProblemException {
        try {
            LOG.log(Level.INFO, "Switching encoder on.");
            m_device.write(SWITCH_ON);
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.INFO, "Error switching the encoder on.", ex);
            throw new ConnectionProblemException("Error switching the encoder on.", ex);
        }
    }


    /**
     * Switches the USB Box off by setting the control lines.
     *
     * @throws ConnectionProblemException
     *      if any problem occurs while trying to send the command
     *      to the USB Box
     */
    @Override
    public void switchOff() throws ConnectionProblemException {
        try {
            LOG.log(Level.INFO, "Switching encoder off.");
            m_device.write(SWITCH_OFF);
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.INFO ,"Error switching the encoder off.", ex);
            throw new ConnectionProblemException("Error switching the encoder off.", ex);
        }
    }


    /**
     * Performs a complete reset by switching off the encoder, waiting for 500ms
     * and then switching it on again.
     *
     * @throws ConnectionProblemException
     *      if any problem occurs while trying to switch the encoder off or on again
     */
    @Override
    public void resetEncoder() throws ConnectionProblemException {
        // The order is off, wait, then on, which leaves the encoder unpowered for about
        // SWITCH_OFF_ON_DELAY.
        switchOff();
        try {
            Thread.sleep(SWITCH_OFF_ON_DELAY);
        }
        catch (final InterruptedException ex) {
            // The interrupt flag is restored and switchOn still runs. An interrupted reset
            // therefore ends with the encoder on, but after a shorter off time.
            Thread.currentThread().interrupt();
        }
        switchOn();
    }
}
