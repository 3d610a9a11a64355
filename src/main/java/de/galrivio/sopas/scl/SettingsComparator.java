/*
 * Decides whether two connection Settings point at the same endpoint, returning 0 for a match and
 * -1 otherwise, so the result serves as an equality test. Both methods first screen out nulls and
 * differing concrete classes. They then pick a subtype through the isXxxVariant checks, downcast
 * through the matching toXxxVariant accessors and compare that subtype's fields. compare also
 * weighs the COLA protocol options and the TCP port. compareSystemController looks only at the
 * address and throws IllegalArgumentException for transport kinds it rejects.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

import java.util.Comparator;

/**
 * Holds no state, so one instance can be shared.
 */
public class SettingsComparator implements Comparator<Settings> {


	 @Override
	public int compare(Settings settings1, Settings settings2) {
		 // Two nulls count as equal. One null, or objects of different runtime classes, give -1
		 // before any getter is called, so the downcasts below only see same-class pairs.
		 if (settings1 == null && settings2 == null)  {
	                   return 0;
		 } else if (settings1 != null  && settings2 == null)  {
	                   return -1;
		 } else if (settings1 == null  && settings2 != null)  {
	                   return -1;
		 } else if (settings1.getClass().equals(settings2.getClass()) == false )
			 	   return -1;

		// For COLA settings the nested test picks TCP, serial or USB. When the fields differ,
		// control falls through to the later checks and normally ends at the final -1.
		if(settings1.isColaVariant()) {
			 if(settings1.toColaVariant().isColaTCPVariant()) {
				 ColaTCPSettings tcpSettings1,tcpSettings2;
				 tcpSettings1 = settings1.toColaVariant().toColaTCPVariant();
				 tcpSettings2 = settings2.toColaVariant().toColaTCPVariant();
				 // A TCP match needs equal IP address, port, addressing mode and dialect. For
				 // example, two connections to one IP on ports 2111 and 2112 give -1 here, while
				 // compareSystemController returns 0 for them.
				 if (tcpSettings1.getIpAddress().equals(tcpSettings2.getIpAddress())
						 && (tcpSettings1.getPort() == tcpSettings2.getPort())
						 && (tcpSettings1.getColaAddressingMode() == tcpSettings2.getColaAddressingMode() )
						 && (tcpSettings1.getColaDialect() == tcpSettings2.getColaDialect())) {
					  return 0;
				 }
			 } else 	if(settings1.toColaVariant().isColaSerialVariant()) {
				 ColaSerialSettings serialSettings1,serialSettings2;
				 serialSettings1 = settings1.toColaVariant().toColaSerialVariant();
				 serialSettings2 = settings2.toColaVariant().toColaSerialVariant();

				// Serial COLA connections match on port name plus addressing mode and dialect.
				if (serialSettings1.getPortName().equals(serialSettings2.getPortName())
						 && (serialSettings1.getColaAddressingMode() == serialSettings2.getColaAddressingMode() )
						 && (serialSettings1.getColaDialect() == serialSettings2.getColaDialect())) {
					  return 0;
				 }
			 } else if(settings1.toColaVariant().isColaUSBVariant()) {
					 ColaUSBSettings  usbSettings1,usbSettings2;
					 usbSettings1 = settings1.toColaVariant().toColaUSBVariant();
					 usbSettings2 = settings2.toColaVariant().toColaUSBVariant();
					 // USB COLA connections match on device path plus addressing mode and dialect.
					 if (usbSettings1.getUSBDevicePath().equals(usbSettings2.getUSBDevicePath())
							 && (usbSettings1.getColaAddressingMode() == usbSettings2.getColaAddressingMode() )
							 && (usbSettings1.getColaDialect() == usbSettings2.getColaDialect())) {
						  return 0;
					 }
			 } else
			 if (settings1.isSerialLinkVariant()) {
				 SerialLinkSettings slSettings1 = settings1.toSerialLinkVariant(),
						 slSettings2 =  settings2.toSerialLinkVariant();

				 if (slSettings1.getPortName().equals(slSettings2.getPortName()))
				 {
					 return 0;
				 }

			 }

		 }



		// Cola2 settings compare only address fields, with no addressing mode or dialect. Two
		// Cola2 TCP settings with equal IP and port therefore match whatever else they carry.
		if(settings1.isCola2Variant()) {
			 if(settings1.toCola2Variant().isCola2TCPVariant()) {
				 Cola2TCPSettings tcpSettings1,tcpSettings2;
				 tcpSettings1 = settings1.toCola2Variant().toCola2TCPVariant();
				 tcpSettings2 = settings2.toCola2Variant().toCola2TCPVariant();
				 if (tcpSettings1.getIpAddress().equals(tcpSettings2.getIpAddress())
						 && (tcpSettings1.getPort() == tcpSettings2.getPort()))  {
					  return 0;
				 }
			 } else 	if(settings1.toCola2Variant().isCola2SerialVariant()) {
				 Cola2SerialSettings serialSettings1,serialSettings2;
				 serialSettings1 = settings1.toCola2Variant().toCola2SerialVariant();
				 serialSettings2 = settings2.toCola2Variant().toCola2SerialVariant();

				if (serialSettings1.getPortName().equals(serialSettings2.getPortName())) {
					  return 0;
				 }
			 } else if(settings1.toCola2Variant().isCola2USBVariant()) {
					 Cola2USBSettings usbSettings1,usbSettings2;
					 usbSettings1 = settings1.toCola2Variant().toCola2USBVariant();
					 usbSettings2 = settings2.toCola2Variant().toCola2USBVariant();
					 // Device path equality alone decides the Cola2 USB case.
					 if (usbSettings1.getUSBDevicePath().equals(usbSettings2.getUSBDevicePath())) {
						  return 0;
					 }
			 }
		} else if (settings1.isHiperfaceVariant()) {
			HiperfaceSettings hfSettings1 = settings1.toHiperfaceVariant(),
					hfSettings2 =  settings2.toHiperfaceVariant();

			// Hiperface settings are judged by baud rate alone, so any two with the same baud rate
			// match.
			if (hfSettings1.getBaudRate().equals(hfSettings2.getBaudRate()))
			{
				return 0;
			}
		}
		else if (settings1.isIOLinkVariant()) {
			IOLinkSettings ioLinkSettings1 = settings1.toIOLinkVariant(),
					ioLinkSettings2 =  settings2.toIOLinkVariant();

			// IO-Link settings match on connection ID only.
			if (ioLinkSettings1.getConnectionID().equals(ioLinkSettings2.getConnectionID()))
			{
				return 0;
			}
    }
		else if (settings1.isODSeriesVariant()) {
			ODSeriesSettings odSeriesSettings1 = settings1.toODSeriesVariant(),
					odSeriesSettings2 =  settings2.toODSeriesVariant();

			// ODSeries settings match on port name only.
			if (odSeriesSettings1.getPortName().equals(odSeriesSettings2.getPortName()))
			{
				return 0;
			}

		}
		// Reached whenever no branch found equal fields, including subtypes that no branch
		// handles.
		return -1;
	}


///compares only the address (IP address, port name or USB device path), ignoring the other parameters
public int compareSystemController(Settings settings1, Settings settings2) {
	 // Same screening as compare: two nulls give 0, while a single null or differing classes give
	 // -1.
	 if (settings1 == null && settings2 == null)  {
               return 0;
	 } else if (settings1 != null  && settings2 == null)  {
               return -1;
	 } else if (settings1 == null  && settings2 != null)  {
               return -1;
	 } else if (settings1.getClass().equals(settings2.getClass()) == false )
		 	   return -1;

	if(settings1.isColaVariant()) {
		 if(settings1.toColaVariant().isColaTCPVariant()) {
			 ColaTCPSettings tcpSettings1,tcpSettings2;
			 tcpSettings1 = settings1.toColaVariant().toColaTCPVariant();
			 tcpSettings2 = settings2.toColaVariant().toColaTCPVariant();
			 // Only the IP address counts here, so settings for one host with different ports or
			 // COLA options still return 0.
			 if (tcpSettings1.getIpAddress().equals(tcpSettings2.getIpAddress()))
			 {
				  return 0;
			 }
		 } else 	if(settings1.toColaVariant().isColaSerialVariant()) {
			 ColaSerialSettings serialSettings1,serialSettings2;
			 serialSettings1 = settings1.toColaVariant().toColaSerialVariant();
			 serialSettings2 = settings2.toColaVariant().toColaSerialVariant();

			if (serialSettings1.getPortName().equals(serialSettings2.getPortName())) {
				  return 0;
			 }
		 } else if(settings1.toColaVariant().isColaUSBVariant()) {
				 ColaUSBSettings  usbSettings1,usbSettings2;
				 usbSettings1 = settings1.toColaVariant().toColaUSBVariant();
				 usbSettings2 = settings2.toColaVariant().toColaUSBVariant();
				 if (usbSettings1.getUSBDevicePath().equals(usbSettings2.getUSBDevicePath()))  {
					  return 0;
				 }
		 }
		 else if (settings1.isSerialLinkVariant()) {
			 throw new IllegalArgumentException("SerialLink devices cannot be system controller");
		 }
	 }


	// Cola2 addresses are compared the same way, by IP, port name or USB device path and never by
	// TCP port.
	if(settings1.isCola2Variant()) {
		 if(settings1.toCola2Variant().isCola2TCPVariant()) {
			 Cola2TCPSettings tcpSettings1,tcpSettings2;
			 tcpSettings1 = settings1.toCola2Variant().toCola2TCPVariant();
			 tcpSettings2 = settings2.toCola2Variant().toCola2TCPVariant();
			 if (tcpSettings1.getIpAddress().equals(tcpSettings2.getIpAddress()))  {
				  return 0;
			 }
		 } else 	if(settings1.toCola2Variant().isCola2SerialVariant()) {
			 Cola2SerialSettings serialSettings1,serialSettings2;
			 serialSettings1 = settings1.toCola2Variant().toCola2SerialVariant();
			 serialSettings2 = settings2.toCola2Variant().toCola2SerialVariant();

			if (serialSettings1.getPortName().equals(serialSettings2.getPortName())) {
				  return 0;
			 }
		 } else if(settings1.toCola2Variant().isCola2USBVariant()) {
				 Cola2USBSettings  usbSettings1,usbSettings2;
				 usbSettings1 = settings1.toCola2Variant().toCola2USBVariant();
				 usbSettings2 = settings2.toCola2Variant().toCola2USBVariant();
				 if (usbSettings1.getUSBDevicePath().equals(usbSettings2.getUSBDevicePath()))
				 {
					  return 0;
				 }
		 }

	} else if (settings1.isHiperfaceVariant() || settings1.isIOLinkVariant()
			|| settings1.isODSeriesVariant()) {
		// Unlike compare, these kinds raise an exception instead of returning -1, so callers
		// should pass only settings types accepted as a system controller.
		throw new IllegalArgumentException("Hiperface, IOLink and ODSeries devices cannot be a system controller");
	}
	// Returned when the addresses differ or a Cola or Cola2 setting is none of TCP, serial or USB.
	return -1;
}
}
