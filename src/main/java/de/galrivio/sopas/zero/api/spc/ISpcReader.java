package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;

import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

/**
 * The reader <i>couples</i> the device with it's settings (including in-memory
 * settings!) and copies the settings into the device.<br>
 * <b>Important:</b> The device may <b>only</b> be presented by an instance of the
 * IDADevice interface.
 * 
 */
public interface ISpcReader extends Closeable {

    /**
     * Reads the package meta information.
     *
     * @return the package meta information<br>
     * @throws SpcException if the given file could not be read.
     */
    ISpcMetaInfo readSpcMetaInfo() throws SpcException;

    /**
     * Opens an input stream for the given contribution of the Spc file.
     *
     * @param fileReference reference to the content of the collection
     * @return Returns the input stream for the given content
     * @throws SpcException if a problem occur
     */
    InputStream openContribution(String fileReference) throws SpcException;

    /**
     * Reads the settings of the device, including the in-memory settings!, and transfers them
     * into the given device.
     *
     * @param deviceInfo device information describing the device to be read
     * @param readingDevice the device that is used to read the data from the
     *            SPC file to the device.
     * @param description the SCL device description of the readingDevice.
     * @return a list of conflicts detected while reading the SPC file
     * @throws SpcException A SpcException is thrown as soon as an unrecoverable
     *             error occur
     * @throws SpcCancelledException is thrown if the reading is cancelled.
     */
	List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice readingDevice,
			IDeviceDescription description) throws SpcException, SpcCancelledException;

    /**
     * Reads the settings of the device, including the in-memory settings!, and transfers them
     * into the given device.
     *
     * @param deviceInfo device information describing the device to be read
     * @param readingDevice the device that is used to read the data from the
     *            SPC file to the device.
     * @param description the SCL device description of the readingDevice.
     * @param listener a listener informed about the current progress
     * @param callback a callback for asking wether the process should be
     *            cancelled or not
     * @return a list of conflicts detected while reading the SPC file
     * @throws SpcException A SpcException is thrown as soon as an unrecoverable
     *             error occur
     * @throws SpcCancelledException is thrown if the reading is cancelled.
     * @see ISpcReader
     */
	List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice readingDevice,
			IDeviceDescription description, SpcProgressListener listener,
			SpcCancelCallback callback) throws SpcException, SpcCancelledException;

}
