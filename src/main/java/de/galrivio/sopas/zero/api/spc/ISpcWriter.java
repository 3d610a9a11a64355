package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;

import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

/**
 * The SPC writer handles one(!) SPC file and multiple devices.<br>
 * <b>Important:</b> The devices may <b>only</b> be presented by an instance of
 * the IDADevice interface.
 *
 */
public interface ISpcWriter extends Closeable {

    /**
     * Adds a device with all settings to the package to be written.
     *
     * @param sourceDevice the device, that is used as source to read the
     *            settings
     * @param description the SCL description of the device.
     * @throws SpcException A SpcException is thrown as soon as an unrecoverable
     *             error occurs
     */
	void addDevice(IDADevice sourceDevice, IDeviceDescription description)
			throws SpcException;

    /**
     * Adds a device with all settings to the package to be written.
     * With optional listener the caller is informed about the current progress.
     * An optional callback can be specified to ask for the cancel state.
     *
     * @param sourceDevice the device, that is used as source to read the
     *            settings
     * @param description the SCL description of the device.
     * @param listener a listener informed about the current progress.
     * @param cancelCallback a callback for asking wether the process should be
     *            cancelled or not
     * @throws SpcException A SpcException is thrown as soon as an unrecoverable
     *             error occur
     * @throws SpcCancelledException is thrown if the writing of the SPC file is
     *             cancelled.
     */
	void addDevice(IDADevice sourceDevice, IDeviceDescription description,
			SpcProgressListener listener, SpcCancelCallback cancelCallback)
			throws SpcException, SpcCancelledException;

    /**
     * Adds a device with all settings to the package to be written.
     * With optional listener the caller is informed about the current progress.
     * An optional callback can be specified to ask for the cancel state.
     *
     * @param sourceDevice the device, that is used as source to read the
     *            settings
     * @param description the SCL description of the device.
     * @param readingConflicts a list of conflicts and resolution
     * @param listener a listener informed about the current progress.
     * @param cancelCallback a callback for asking wether the process should be
     *            cancelled or not
     * @throws SpcException A SpcException is thrown as soon as an unrecoverable
     *             error occur
     * @throws SpcCancelledException is thrown if the writing of the SPC file is
     *             cancelled.
     */
	void addDevice(IDADevice sourceDevice, IDeviceDescription description,
			List<ISpcReadingConflict> readingConflicts,
			SpcProgressListener listener, SpcCancelCallback cancelCallback)
			throws SpcException, SpcCancelledException;

    /**
     * Adds the given inputstream as (data)file to the SPC.
     *
     * @param contentName the name of the content to be referenced
     * @param contentStream the content itself
     * @throws SpcException If a problem occur
     */
    void addContribution(String contentName, InputStream contentStream) throws SpcException;

}
