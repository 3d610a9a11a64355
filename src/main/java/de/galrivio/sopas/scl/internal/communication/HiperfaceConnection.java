/*
 * Drives a Hiperface encoder through a USB box, using one link for command telegrams and a second
 * link only to reset the encoder. connect() first gives each registered device a started message
 * queue, a transaction pool and a NAPI server bound to this connection. It then opens the command
 * link and activates the encoder, trying one or more baud rates in turn. Every telegram method
 * uses the same pattern: it executes a Command on the command link, checks the Response with
 * verifyResponse, and cuts the payload out by byte index. Device status codes found along the way
 * go to the optional status callback, and the telegram methods expect activation to have opened
 * the command link first.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.usbbox.ICommLink;
import de.galrivio.hiperface.usbbox.IControlLink;
import de.galrivio.hiperface.usbbox.IUsbStatusCallback;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.hiperface.EEPROMPosition;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.PackedAccess;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HiperfaceConnection<S extends HiperfaceSettings> extends Connection<S> {

	public static final boolean DEBUG_PREVENT_WRITES = false;

	private static final Logger LOG = Logger.getLogger(HiperfaceConnection.class.getName());

	/**
	 * The order matters: openAndActivate tries 115200 first, and only that rate gets the three
	 * extra reset-and-activate rounds.
	 */
	private static final UsbBaudRate[] ACTIVATION_BAUD_RATES = { UsbBaudRate._115200, UsbBaudRate._9600 };

	/**
	 * Opened once for each tried baud rate by openAndActivate or open, and closed by close();
	 * isOpen and getBaudRate report only this link.
	 */
	private final ICommLink m_commLink;

	/**
	 * Opened lazily by getControlConnection and used here only for resetEncoder; close() shuts it
	 * down along with the command link.
	 */
	private final IControlLink m_controlLink;

	/**
	 * Replaced on every connectDevice call, so with several devices the field holds the server of
	 * the device connected last.
	 */
	private HiperfaceNapiServer m_napiServer;

	/**
	 * May be null; reportStatus then drops status codes.
	 */
	private IUsbStatusCallback m_statusCallback;

	public HiperfaceConnection(final DescriptionProvider dp, final ICommLink commLink, final IControlLink controlLink, final S settings, final boolean evaluateConditions,
			final boolean fireValueChangeOnRead) {
		super(settings, dp, evaluateConditions, fireValueChangeOnRead);

		this.m_commLink = commLink;
		this.m_controlLink = controlLink;
	}

	@Override
	protected IByteArrayTransformer createTransformer() {
		return new TransformerFactory().createColaBTransformer();
	}

	@Override
	public void setListener(final ICommLogListener listener) {
	}

	public ICommLink getCommLink() {
		return this.m_commLink;
	}

	public IControlLink getControlLink() {
		return this.m_controlLink;
	}

	public void setStatusCallback(final IUsbStatusCallback cb) {
		this.m_statusCallback = cb;
	}

	/**
	 * Opens only the command link at the given rate, without activating the encoder or touching
	 * the control link.
	 */
	public void open(UsbBaudRate baudRate) throws ConnectionProblemException {
		this.m_commLink.open(baudRate);

		LOG.log(Level.INFO, "UsbBoxConnection opened.");
	}

	public void close() {
		// The finally block still closes the command link if closing the control link throws, and
		// the isOpen guards make a second close() skip links that are already shut.
		try {
			if (this.m_controlLink.isOpen()) {
				this.m_controlLink.close();
			}
		} finally {
			if (this.m_commLink.isOpen()) {
				this.m_commLink.close();
			}

			LOG.log(Level.INFO, "UsbBoxConnection closed.");
		}
	}

	public boolean isOpen() {
		return this.m_commLink.isOpen();
	}

	public UsbBaudRate getBaudRate() {
		return this.m_commLink.getBaudRate();
	}

	/**
	 * Tries to activate the connected device. It attempts to activate first with 115200 baud and then with 9600 baud.
	 * 
	 * @throws ConnectionProblemException
	 *             if the connection attempt was not successful at any baud rate.
	 */
	public void openAndActivate() throws ConnectionProblemException {
		openAndActivate(ACTIVATION_BAUD_RATES);
	}
	
	@Override
	public IDADevice getDevice(HubAddress ha) throws IOException {
		// The cast fails with ClassCastException if the superclass returns another IDADevice type,
		// and each call installs a fresh HiperfaceLoginProvider over whatever provider the device
		// had.
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) super.getDevice(ha);
		deviceImpl.setLoginProvider(new HiperfaceLoginProvider(deviceImpl));
		return deviceImpl;
	}
	
	@Override
	public IDADevice getDevice(List<Integer> ha) throws IOException {
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) super.getDevice(ha);
		deviceImpl.setLoginProvider(new HiperfaceLoginProvider(deviceImpl));
		return deviceImpl;
	}
	
	@Override
	public IDADevice getRootDevice() throws IOException {
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) super.getRootDevice();
		deviceImpl.setLoginProvider(new HiperfaceLoginProvider(deviceImpl));
		return deviceImpl;
	}

	/**
	 * Tries to activate the connected device with the given baud rates, one after the other. Note, that once a connection attempt fails the connection
	 * is closed.
	 * 
	 * @param baudRates
	 *            the possible (and sorted) baud rates on which activation should be tried
	 * @throws ConnectionProblemException
	 *             if the connection attempt was not successful at any baud rate.
	 */
	public void openAndActivate(UsbBaudRate... baudRates) throws ConnectionProblemException {
		// The interceptor can veto activation before any link is opened; its refusal is reported
		// as a ConnectionProblemException.
		if (m_connectionInterceptor != null && !m_connectionInterceptor.reportOpenAndActivateHiperfaceDevice()) {
			LOG.log(Level.INFO, "User declined switching on the encoder.");
			throw new ConnectionProblemException("User declined switching on the encoder.");
		}

		// For each rate: open the command link, reset the encoder through the control link, and
		// try activate. With the default {115200, 9600} this gives up to four activation attempts
		// at 115200 and then one at 9600, closing both links between the two rates.
		for (UsbBaudRate nextBR : baudRates) {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, "Attempting to activate device at {0} baud.", nextBR.getBaudRate());
			}

			m_commLink.open(nextBR);

			try {
				getControlConnection().resetEncoder();

				// A true result returns right away and leaves both links open for later telegrams.
				if (activate(nextBR, 0)) {
					return;
				}

				if (nextBR == UsbBaudRate._115200) {
					// i takes the values 5, 10 and 15, which gives three more reset-and-activate
					// rounds at 115200 only.
					for (int i = 5; i <= 15; i += 5) {
						getControlConnection().resetEncoder();

						if (activate(nextBR, i)) {
							return;
						}
					}
				}
			} catch (ConnectionProblemException e) {
				// The exception is swallowed so that the loop goes on to the next baud rate
				// instead of aborting.
				LOG.log(Level.INFO, "Error Activating", e.getMessage());
			}

			// Both links are closed so that the next iteration reopens the command link at its own
			// rate.
			close();

			LOG.log(Level.INFO, "Activation failed.");
		}

		// Also reached at once when baudRates is empty, after the interceptor check.
		throw new ConnectionProblemException("No encoder found.");
	}

	private void sleep(long millis) {
		try {
			// An interrupt cuts the pause short, and the interrupt flag is set again so that
			// callers can still see it.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The control link is opened on first use, and an IllegalStateException from open is wrapped
	 * so that openAndActivate's ConnectionProblemException handler also covers it.
	 */
	private IControlLink getControlConnection() throws ConnectionProblemException {
		try {
			if (!m_controlLink.isOpen()) {
				m_controlLink.open();
			}
		} catch (IllegalStateException ex) {
			LOG.log(Level.WARNING, "Error opening control device", ex);
			throw new ConnectionProblemException(ex);
		}

		return m_controlLink;
	}

	/**
	 * Sends the enter-internal telegram in a rate-specific pattern, reads a single reply without
	 * verifying it, clears the buffers, waits, and then uses a status-register read to decide
	 * success.
	 */
	private boolean activate(final UsbBaudRate baudRate, int offset) throws ConnectionProblemException {
		Command activateCmd = Command.initEnterInternal(baudRate);

		if (baudRate == UsbBaudRate._115200) {
			long time = System.nanoTime();

			// Busy-wait 10 ms before sending so the line is silent.
			while (System.nanoTime() - time < 10000000l) {
			}

			// Seven telegrams go out, but only one reply is read below; purgeBuffers then discards
			// any replies that are still buffered.
			for (int i = 0; i < 7; ++i) {
				time = System.nanoTime();

				// Busy-wait 5 ms between the activation telegrams.
				while (System.nanoTime() - time < 5000000l) {
				}

				m_commLink.sendCommand(activateCmd);
			}
		} else {
			// Delay - may be replaced with a flush
			sleep(300);

			// At rates other than 115200 the first telegram's reply is read and ignored, and a
			// second telegram follows after 5 ms.
			m_commLink.sendCommand(activateCmd);

			m_commLink.readResponse(activateCmd);

			// Busy-wait 5 ms before sending again.
			long time = System.nanoTime();
			while (System.nanoTime() - time < 5000000l) {
			}

			m_commLink.sendCommand(activateCmd);
		}

		m_commLink.readResponse(activateCmd);

		// Clear buffers
		m_commLink.purgeBuffers();

		// Delay - may be replaced with a flush
		sleep(300);

		// An error response returns false so that openAndActivate can retry or move on, while a
		// link problem is rethrown and ends the attempt at this baud rate.
		try {
			readStatusRegister();
		} catch (ErrorResponseException e) {
			LOG.log(Level.FINE, "Error reading status register.", e);
			return false;
		} catch (ConnectionProblemException e) {
			LOG.log(Level.FINE, "Error reading status register.", e);
			throw e;
		}

		return true;
	}

	/**
	 * The checks run in this order: empty, too short, checksum, error bit, status-style reply,
	 * command echo, internal-command echo. Only an empty reply counts as a link problem; every
	 * other mismatch raises ErrorResponseException.
	 */
	private void verifyResponse(final Command cmd, final Response resp) throws ConnectionProblemException, ErrorResponseException {
		if (resp.isEmpty()) {
			throw new ConnectionProblemException("Received empty response.");
		}

		if (resp.getSize() < 3) {
			throw new ErrorResponseException("Received response is too short.", ErrorCode.UNKNOWN_ERROR);
		}

		if (!resp.isChecksumValid()) {
			throw new ErrorResponseException("Invalid response Checksum.", ErrorCode.UNKNOWN_ERROR);
		}

		// When the device flags an error, the status register is drained first, which passes its
		// codes to the callback before the remaining checks run.
		if (cmd.supportsErrorBit() && resp.isErrorBitSet()) {
			readStatusRegister();
		}

		// These commands do have a different response format
		if (!cmd.isReadStatusCommand()) {
			// A status-format reply to an ordinary command always throws, even with code 0; a
			// nonzero code is passed to the callback first.
			if (resp.isStatusResponseFor(cmd)) {
				int statusCode = resp.getStatusCodeFor(cmd);
				if (statusCode != 0) { // bit set informs user, error code 0x00 (=ERROR_NONE) has no failure
					reportStatus(statusCode);
				} else {
					LOG.log(Level.INFO, "Plausibility: Command ");
				}

				throw new ErrorResponseException(String.format("Received Hiperface error code 0x%02x", statusCode), ErrorCode.INTERNAL);
			}
		}

		// Ensures the reply belongs to this command and not to an earlier one left in the stream.
		if (!cmd.isSameCommand(resp)) {
			throw new ErrorResponseException("Got a response to a different command.", ErrorCode.UNKNOWN_ERROR);
		}

		if (cmd.isInternalCommand() && cmd.getInternalCommand() != resp.getInternalCommand()) {
			throw new ErrorResponseException("Got a response to a different internal command.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	/**
	 * Repeats READ_ERROR for as long as the reply still has its error bit set, so every queued
	 * status code is reported in turn; each reply is itself checked by verifyResponse.
	 */
	private void readStatusRegister() throws ConnectionProblemException, ErrorResponseException {
		boolean errorBitSet = false;
		do {
			Command cmd = Command.READ_ERROR;
			Response resp = m_commLink.execute(cmd);
			verifyResponse(cmd, resp);
			int statusCode = resp.getStatusCodeFor(cmd);
			if (statusCode != 0) { // bit set informs user, error code 0x00 (=ERROR_NONE) has no failure
				reportStatus(statusCode);
				if (LOG.isLoggable(Level.INFO)) {
					LOG.log(Level.INFO, "Read Status (Command 50h): {0}.", UsbUtils.hexByte((byte) statusCode));
				}

			}

			errorBitSet = resp.isErrorBitSet();
		} while (errorBitSet);
	}

	private void reportStatus(int statusCode) {
		// The field is read once, so the null check and the call use the same callback even if
		// setStatusCallback runs in between.
		IUsbStatusCallback cb = m_statusCallback;
		if (cb != null) {
			cb.reportDeviceStatus(statusCode);
		}
	}

	public byte[] readFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.READ_SERIAL_VERSION;
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		// Sizes from 20 to 40 are accepted. A 20-byte reply gives getSlice(2, 17), which drops two
		// header bytes and the final checksum byte.
		if (resp.getSize() < 20 || resp.getSize() > 40) {
			throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
		}

		// Skip header and checksum
		return resp.getSlice(2, resp.getSize() - 3);
	}

	public byte[] readEEPromRange(EEPROMPosition eeRange) throws ConnectionProblemException, ErrorResponseException {
		// 0xA0 addresses the default EEPROM area; the reply echoes the area code, offset and
		// length at bytes 3 to 5.
		Command cmd = Command.initReadInternalData(0xA0, eeRange.getOffset(), eeRange.getLength());
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		int code = resp.getUByteAt(3);
		int offset = resp.getUByteAt(4);
		int length = resp.getUByteAt(5);

		if (code != 0xA0 || offset != eeRange.getOffset() || length != eeRange.getLength()) {
			throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
		}

		// The reply must be six header bytes, the data and one checksum byte. For a length of 4
		// this means 11 bytes, with the data at indices 6 to 9.
		if (resp.getSize() != 6 + length + 1) {
			throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
		}

		// Skip header and checksum
		return resp.getSlice(6, length);
	}

	public byte[] readEEPromRangePage(byte page, EEPROMPosition eeRange) throws ConnectionProblemException, ErrorResponseException {
		// Page 0 yields 160 (0xA0), the same area as readEEPromRange, and page 1 yields 162.
		// Because page is a signed byte, a negative page yields codes below 160.
		int extendedPageAddressCode = 160 + page * 2;

		Command cmd = Command.initReadInternalData(extendedPageAddressCode, eeRange.getOffset(), eeRange.getLength());
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		int code = resp.getUByteAt(3);
		int offset = resp.getUByteAt(4);
		int length = resp.getUByteAt(5);

		if (code != extendedPageAddressCode || offset != eeRange.getOffset() || length != eeRange.getLength()) {
			throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
		}

		if (resp.getSize() != 6 + length + 1) {
			throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
		}

		// Skip header and checksum
		return resp.getSlice(6, length);
	}

	public void writeEEPromRange(EEPROMPosition pos, byte[] data) throws ConnectionProblemException, ErrorResponseException {
		// A size mismatch is rejected before any telegram is sent.
		if (data.length != pos.getLength()) {
			throw new IllegalArgumentException("The given array has not the required size.");
		}

		Command cmd = Command.initWriteInternalData(0xA0, pos.getOffset(), data);
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		int code = resp.getUByteAt(3);
		int offset = resp.getUByteAt(4);
		int length = resp.getUByteAt(5);

		// Write replies are checked only for the echoed code, offset and length; unlike the reads,
		// their total size is not checked.
		if (code != 0xA0 || offset != pos.getOffset() || length != pos.getLength()) {
			throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	public void writeEEPromRangePage(byte page, EEPROMPosition pos, byte[] data) throws ConnectionProblemException, ErrorResponseException {
		if (data.length != pos.getLength()) {
			throw new IllegalArgumentException("The given array has not the required size.");
		}

		int extendedPageAddressCode = 160 + page * 2;

		Command cmd = Command.initWriteInternalData(extendedPageAddressCode, pos.getOffset(), data);
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		int code = resp.getUByteAt(3);
		int offset = resp.getUByteAt(4);
		int length = resp.getUByteAt(5);

		if (code != extendedPageAddressCode || offset != pos.getOffset() || length != pos.getLength()) {
			throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	public int readZeroPulseWidthElectricalMechanical() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.READ_ZPW_ELECTRICAL_MECHANICAL;
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		// Two bytes from index 2 are read least-significant first as an unsigned 16-bit value; for
		// example, bytes 0x34 0x12 give 0x1234, which is 4660.
		PackedAccess pa = PackedAccess.init(resp.getSlice(2, 2), false); // LSByte first -> LITTLE
		return (int) pa.getValue(0, 16, false); // unsigned
	}

	public void writeElectricalZeroPulseWidth(int width) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initWriteElectricalZeroPulseWidth(width);
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
	}

	public void writeMechanicalZeroPulseWidth(int width) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initWriteMechanicalZeroPulseWidth(width);
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
	}

	public long readICLY() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.READ_ICLY;
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		// Four bytes are read as an unsigned 32-bit value and returned as a long, so results above
		// Integer.MAX_VALUE stay positive.
		PackedAccess pa = PackedAccess.init(resp.getSlice(2, 4), false); // LSByte first -> LITTLE
		return pa.getValue(0, 32, false); // unsigned
	}

	public long readPosition() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.READ_POS;
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		PackedAccess pa = PackedAccess.init(resp.getSlice(2, 4), false); // LSByte first -> LITTLE
		return pa.getValue(0, 32, false); // unsigned
	}

	public byte[] directCommand(byte[] rawCmd) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.init(rawCmd);
		Response resp = m_commLink.execute(cmd);
		verifyResponse(cmd, resp);
		// The whole reply is returned, header and checksum included, after the standard
		// verification.
		return resp.getSlice(0, resp.getSize());
	}

	public void setZero() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.SET_ZERO;
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);
	}

	public void writePosition(long pos) throws ConnectionProblemException, ErrorResponseException {
		// Two telegrams are sent: the first byte of the CODE_0 EEPROM range is read and then
		// embedded in the write-position command. A failure of the read stops the method before
		// anything is written.
		byte[] content = readEEPromRange(EEPROMPosition.CODE_0);
		byte code = content[0];

		Command cmd = Command.initWritePosition(pos, code);
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);
	}

	public void writeResolution(int res) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initWriteResolution(res);
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);
	}

	public void doFactoryReset(byte mask) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initDoFactoryReset(mask);
		// The returned Response is neither kept nor verified, but exceptions thrown by execute
		// still propagate.
		getCommLink().execute(cmd);
		// No response expected
	}

	/**
	 * Both exception types are turned into false, so callers see only whether the status register
	 * could be read cleanly.
	 */
	public boolean checkConnection() {
		try {
			readStatusRegister();
			
			return true;
		} catch (ErrorResponseException e) {
			LOG.log(Level.INFO, "Error checking connection.", e);
		} catch (ConnectionProblemException e) {
			LOG.log(Level.INFO, "Error checking connection.", e);
		}

		return false;
	}

	public void writeElectricalInterface(ElectricalInterface interf) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initWriteElectricalInterface((byte) interf.getEepromValue());
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);
	}

	public void quickReset() throws ConnectionProblemException {
		// The reset goes out as a command-link telegram, not through the control link, and no
		// reply is read before activation at the current rate with offset 0.
		getCommLink().sendCommand(Command.ENCODER_RESET);

		if (!activate(getCommLink().getBaudRate(), 0)) {
			throw new ConnectionProblemException("Activation after quick reset failed.");
		}
	}

	public byte[] readScalingParameters(byte inst) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initReadScalingParameters(inst);
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);

		// Returns every byte from index 4 to the end of the reply; a 10-byte reply gives 6 bytes.
		return resp.getSlice(4, resp.getSize() - 4);
	}

	public byte[] writeScalingParameters(byte inst, byte[] params) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initWriteScalingParameters(inst, params);
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);

		// do not skip any bytes because the data is specific for the instruction sent before!
		return resp.getSlice(0, resp.getSize());
	}

	@Override
	public void connect() throws IOException {
		try {
			// Devices get their queues and transaction pools before the link is activated; if
			// activation fails they are disconnected again and the state falls back to OFFLINE.
			for (AbstractDeviceImpl device : this.getRegisteredDevices()) {
				this.connectDevice(device);
			}

			setState(IConnection.State.GOING_ONLINE);

			// NONE means no fixed rate is configured, so the default list of 115200 and then 9600
			// is tried.
			if (this.getSettings().getBaudRate() == UsbBaudRate.NONE) {
				this.openAndActivate();
			} else {
				this.openAndActivate(this.getSettings().getBaudRate());
			}

			setState(IConnection.State.ONLINE);
		} catch (ConnectionProblemException e) {
			for (AbstractDeviceImpl device : this.getRegisteredDevices()) {
				this.disconnectDevice(device);
			}

			setState(IConnection.State.OFFLINE);

			// Callers of connect() see link failures only as IOException, with the
			// ConnectionProblemException attached as the cause.
			throw new IOException("Error opening Hiperface connection", e);
		}
	}

	@Override
	public void disconnect() throws IOException {
		setState(IConnection.State.GOING_OFFLINE);

		this.close();

		setState(IConnection.State.OFFLINE);
	}

	@Override
	public void disconnectDevice(IDADevice device) {
		if(!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Can only disconnect SCL based devices.");
		}
		
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;

		// The transaction pool is cleared before the queue is stopped, so the device gets no new
		// pool while its queue shuts down.
		deviceImpl.getContext().setTransactionPool(null);

		MessageQueue queue = this.m_msgQueues.get(deviceImpl);
		// A device that was never connected has no queue; then only its pool is cleared.
		if (queue != null) {
			queue.stop();

			this.m_msgQueues.remove(deviceImpl);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void connectDevice(IDADevice device) throws IOException {
		if(!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device must be a DeviceImpl");
		}
		
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;
		
		Napi4Translator translator = new Napi4Translator();

		// The double cast through the raw type is needed to pass this connection as
		// HiperfaceConnection<HiperfaceSettings>; it is unchecked, hence the suppressed warnings.
		// Each device gets its own translator and server.
		this.m_napiServer = new HiperfaceNapiServer((HiperfaceConnection<HiperfaceSettings>) (HiperfaceConnection) this, translator.getClient(),
				createTransformer());

		translator.setServer(this.m_napiServer);

		connectDevice0(deviceImpl, translator);
	}

	@Override
	protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase base) {
		// The queue is started before the transaction pool is built on it. A polling worker is
		// started only if one was registered for this device.
		MessageQueue queue = new MessageQueue(base);
		queue.start();
		this.m_msgQueues.put(device, queue);

		LockManager lm = new LockManager();
		TransactionPool tp = new TransactionPool(m_orderFactory, lm, queue, device.getAccessModehelper());
		device.getContext().setTransactionPool(tp);

		AsyncPollingWorker worker = m_asyncPollingWorkers.get(device);
		if (worker != null) {
			worker.start();
		}
	}
	
	public byte[] readCwCCw() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.READ_CW_CCW;
		Response resp = getCommLink().execute(cmd);
		// Returns only the single byte at index 2, right after the two header bytes.
		verifyResponse(cmd, resp);
		// Skip header
		return resp.getSlice(2, 1);
	}
	
	public void writeCwCCw(byte cwCcw) throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.initSetCwCCw(cwCcw);
		Response resp = getCommLink().execute(cmd);
		verifyResponse(cmd, resp);
	}
	
	public void setFactorySettings() throws ConnectionProblemException, ErrorResponseException {
		Command cmd = Command.SET_FACTORY_SETTINGS;
		// As with doFactoryReset, the reply is not checked, and only exceptions thrown by execute
		// reach the caller.
		getCommLink().execute(cmd);
		// No response expected
	}
}
