package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.CommunicationLoadClassification;

/**
 * Calculates expected transfer durations for SCL-based devices.
 *
 */
public class TransferRateCalculator {

   /**
    * Calculate the expected transfer duration for a device.
    * 
    * @param device Device to calulate transfer rate for.
    * @param expectLoad Expected load on the device.
    * @return The expected transfer duration in milliseconds. A value of <code>0</code> is returned, if the transfer rate is not yet measured.
    */
   public static int calculateTransferRate(IDADevice device, CommunicationLoadClassification expectLoad) {

	   if (device == null) {
		   throw new IllegalArgumentException("Device must not be null.");
	   }

	   // getExpectedTransferDuration is reached only through AbstractDeviceImpl, so other
	   // IDADevice implementations are rejected rather than answered with 0.
	   if (!(device instanceof AbstractDeviceImpl)) {
		   throw new IllegalArgumentException("Only SCL-based devices can be used.");
	   }

	   // Valid implementation
	   final AbstractDeviceImpl scl = (AbstractDeviceImpl) device;
	   return scl.getExpectedTransferDuration(expectLoad);
   }

}
