package de.galrivio.iolink.communication.silink.driver;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.DeviceType;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents an identifier for a SiLink box.
 */
public class D2xxIdentifier
{
	private static final Logger LOG = Logger.getLogger(D2xxIdentifier.class.getName());

	private static final String IOLBOX_MANUFACTURER = "SICK";
	private static final String IOLBOX_DESCRIPTION = "IOL-Box";

	static
	{
		// The native D2XX library must be loaded before any Service or Device call; this runs when
		// the class is first used. A missing library is only logged, so class loading goes on.
		try
		{
			System.loadLibrary("ftd2xx");
		}
		catch (final UnsatisfiedLinkError e)
		{
			LOG.log(Level.INFO, "D2XX driver not available: " + e.getMessage());
		}
	}

	/**
	 * Returns list of serial numbers of all detected SiLink boxes on the system.
	 *
	 * @return List of Serial numbers of all SiLink boxes
	 */
	public static List<String> findD2xxBoxes()
	{
		// Boxes whose descriptor cannot be read are left out; if enumeration itself fails, the
		// list is empty rather than an exception.
		final List<String> serialNumbers = new ArrayList<String>();

		try
		{
			for (final Device device : getIOLinkBoxes())
			{
				try
				{
					final DeviceDescriptor deviceDescriptor = device.getDeviceDescriptor();
					final String serialNumber = deviceDescriptor.getSerialNumber();

					serialNumbers.add(serialNumber);
				}
				catch (final FTD2xxException e)
				{
					LOG.log(Level.SEVERE, "Cannot read DeviceDescriptor from SiLink-Box.", e);
				}
			}
		}
		catch (FTD2xxException e)
		{
			LOG.log(Level.WARNING, "Error enumerating devices.", e);
		}

		return serialNumbers;
	}

	private static List<Device> getIOLinkBoxes() throws FTD2xxException
	{
		final List<Device> devices = new ArrayList<Device>();

		for (final Device device : Service.listDevices())
		{
			if (isIOLinkBox(device))
			{
				devices.add(device);
			}
		}

		return devices;
	}

	/**
	 * A box must be an FT232R whose product description and manufacturer match exactly; any error
	 * reading the descriptor excludes the device.
	 */
	private static boolean isIOLinkBox(final Device device)
	{
		// Check if device is FTDI FT232R
		if (device.getType() != DeviceType.FT_DEVICE_232R)
			return false;

		try
		{
			final DeviceDescriptor deviceDescriptor = device.getDeviceDescriptor();
			final String description = deviceDescriptor.getProductDescription();
			if (!description.equals(IOLBOX_DESCRIPTION))
				return false;

			final String manufacturer = deviceDescriptor.getManufacturer();
			if (!manufacturer.equals(IOLBOX_MANUFACTURER))
				return false;
		}
		catch (final IllegalStateException e)
		{
			LOG.log(Level.INFO, "Error obtaining DeviceDescriptor", e);
			return false;
		}
		catch (final FTD2xxException e)
		{
			LOG.log(Level.INFO, "Error obtaining DeviceDescriptor", e);
			return false;
		}

		return true;
	}

	private final String m_serialNumber;

	/**
	 * Creates an identifier that contains an identifier to the SiLink box with the given serial number.
	 *
	 * @param serialNumber The serial number of the SiLink box.
	 */
	public D2xxIdentifier(final String serialNumber)
	{
		m_serialNumber = serialNumber;
	}

	/**
	 * Returns the D2XX device instance for the given SiLink box.
	 *
	 * <p>This is used from within the D2XX driver when opening the specific box.
	 * It should not be used externally.</p>
	 *
	 * @return The D2XX device instance for this SiLink box.
	 * @throws DriverException An error occurred while enumerating boxes.
	 */
	Device getDevice() throws DriverException
	{
		try
		{
			for (final Device device : getIOLinkBoxes())
			{
				// Returns the first box whose serial number matches exactly; null when none does,
				// which open() reports as not found.
				if (device.getDeviceDescriptor().getSerialNumber().equals(m_serialNumber))
					return device;
			}

			return null;
		}
		catch (FTD2xxException e)
		{
			throw new DriverException("Error finding IOLinkBox: " + this, e);
		}
	}

	/**
	 * Returns the serial number of the represented SiLink box.
	 *
	 * @return The serial number of the represented SiLink box.
	 */
	public String getSerialNumber()
	{
		return m_serialNumber;
	}
}
