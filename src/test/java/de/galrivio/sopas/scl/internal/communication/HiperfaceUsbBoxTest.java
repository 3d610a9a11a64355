/*
 * Checks HiperfaceUsbBox discovery against devices plugged into the Service registry. With nothing
 * plugged in, no box is found. With two FT_DEVICE_2232C channels, a third FT_DEVICE_2232C whose
 * getEEPROM throws, and one FT_DEVICE_232R, exactly one box with identity "*" is found, and
 * findBox("*") returns a box with the same identity. The test also checks that discovery leaves
 * every device closed, and it unplugs all four in finally so later tests start with an empty
 * registry.
 */
package de.galrivio.sopas.scl.internal.communication;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.DeviceType;
import com.ftdichip.ftd2xx.EEPROM;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HiperfaceUsbBoxTest {

    @Test
    public void findsTheBoxFromTheTwoChannelsThatReadCleanly() {
        assertTrue(HiperfaceUsbBox.findBoxes().isEmpty());

        final Device channelA = new Device(DeviceType.FT_DEVICE_2232C, new DeviceDescriptor("B1A", "Box A", "FTDI"));
        final Device channelB = new Device(DeviceType.FT_DEVICE_2232C, new DeviceDescriptor("B1B", "Box B", "FTDI"));
        // An anonymous subclass whose getEEPROM always throws FTD2xxException, so discovery sees a
        // device it cannot read.
        final Device broken = new Device(DeviceType.FT_DEVICE_2232C, new DeviceDescriptor("X", "X", "X")) {
            @Override
            public EEPROM getEEPROM() throws FTD2xxException {
                throw new FTD2xxException("EEPROM not readable");
            }
        };
        final Device other = new Device(DeviceType.FT_DEVICE_232R, new DeviceDescriptor("R1", "Cable", "FTDI"));
        // The broken device sits between the two channels in plug-in order.
        final List<Device> devices = Arrays.asList(channelA, broken, channelB, other);
        for (Device device : devices) {
            Service.plugIn(device);
        }
        try {
            final List<HiperfaceUsbBox> boxes = HiperfaceUsbBox.findBoxes();
            assertEquals(1, boxes.size());
            assertEquals("*", boxes.get(0).getIdentity());
            assertEquals(boxes.get(0).getIdentity(), HiperfaceUsbBox.findBox("*").getIdentity());
            for (Device device : devices) {
                assertFalse(device.isOpen());
            }
        } finally {
            for (Device device : devices) {
                Service.unplug(device);
            }
        }
    }
}
