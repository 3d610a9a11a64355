/*
 * Finds one HIPERFACE USB box among the attached FT2232C devices and turns its two channels into a
 * connection. findBoxes probes each 2232C device by opening it and reading its EEPROM descriptor.
 * Only when exactly two devices pass does it pair them into a box, and that box's identity is
 * always "*". findBox filters that result by identity. createConnection wraps the stored comm and
 * control devices in new CommLink and ControlLink objects and hands them to a HiperfaceConnection.
 */
package de.galrivio.sopas.scl.internal.communication;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceType;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import de.galrivio.hiperface.usbbox.CommLink;
import de.galrivio.hiperface.usbbox.ControlLink;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to find and open Hiperface USB boxes.
 */
public class HiperfaceUsbBox
{
    private static final Logger LOG = Logger.getLogger(HiperfaceUsbBox.class.getName());

    private final Device m_commDevice;

    private final Device m_controlDevice;

    private final String m_identity;

    /**
     * Find all connected HIPERFACE USB boxes.
     * @return a list of all found HIPERFACE USB boxes.
     */
    public static List<HiperfaceUsbBox> findBoxes()
    {
        // Index 1 is the comm-link of the box
        // Index 0 is the control-link of the box
        try
        {
            List<Device> devices = new ArrayList<Device>();
            // Every 2232C device is opened and its EEPROM descriptor read. Only devices whose read
            // succeeds are collected; devices reporting an FTD2xxException are skipped.
            for (Device device : Service.listDevicesByType(DeviceType.FT_DEVICE_2232C))
            {
                try
                {
                    device.open();
                    try
                    {
                        device.getEEPROM().readDeviceDescriptor();
                    }
                    finally
                    {
                        // Closing in finally releases the device even when the descriptor read
                        // throws, so every device in the list is left closed after probing.
                        device.close();
                    }
                    // Reached only when open, descriptor read and close all succeed; a failing
                    // close also leaves the device out.
                    devices.add(device);
                }
                catch (FTD2xxException e2)
                {
                    LOG.log(Level.INFO, "Error reading the FTDI device.", e2);
                }
                catch (IllegalStateException ex)
                {
                    LOG.log(Level.INFO, "Connect failed due to a driver problem.", ex);

                }
                catch (IllegalArgumentException ex)
                {
                    LOG.log(Level.INFO, "Connect failed due to a driver problem.", ex);
                }
            }

            // Any other count of responding devices, for example one or three, yields no box and
            // falls through to the empty list.
            if (devices.size() == 2)
            {
                // Every box gets the identity "*", so findBox can only match when it is called
                // with "*".
                return Collections.singletonList(new HiperfaceUsbBox(devices.get(1),
                                devices.get(0), "*"));
            }
        }
        catch (FTD2xxException e)
        {
            LOG.log(Level.INFO, "Error enumerating the FTDI devices.", e);
        }
        catch (IllegalArgumentException e)
        {
            LOG.log(Level.INFO, "Error: Illegal argument exception.", e);
        }

        // Reached when enumeration fails or when the number of readable devices is not exactly
        // two.
        return Collections.emptyList();
    }

    /**
     * Returns null when no box is found or none has the given identity; a null identity never
     * matches, because equals with null is false.
     */
    public static HiperfaceUsbBox findBox(String identity)
    {
        for (HiperfaceUsbBox box : findBoxes())
        {
            if (box.getIdentity().equals(identity))
            {
                return box;
            }
        }
        return null;
    }

    /**
     * Rejecting a null identity lets getIdentity callers such as findBox call equals on it without
     * a null check.
     */
    private HiperfaceUsbBox(Device commDevice, Device controlDevice, String identity)
    {
        if (identity == null)
        {
            throw new IllegalArgumentException("identity must not be null.");
        }
        m_commDevice = commDevice;
        m_controlDevice = controlDevice;
        m_identity = identity;
    }

    public String getIdentity()
    {
        return m_identity;
    }

    /**
     * Each call builds new link objects around the same two Device instances, so several
     * connections created from one box share the underlying devices.
     */
    public HiperfaceConnection<HiperfaceSettings> createConnection(DescriptionProvider provider,
                    HiperfaceSettings settings, boolean evaluateConditions, boolean fireValueChangeOnRead)
    {
        ControlLink controlLink = new ControlLink(m_controlDevice);
        CommLink commLink = new CommLink(m_commDevice);

        return new HiperfaceConnection<>(provider, commLink, controlLink, settings, evaluateConditions,
                        fireValueChangeOnRead);
    }
}
