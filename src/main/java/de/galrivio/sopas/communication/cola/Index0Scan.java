/*
 * Checks whether a device answers on one connection description by sending a single read request
 * and waiting for a matching reply. scan opens a packet connection and then a telegram connection
 * through the factory, and registers a listener. It sends the request while holding a SafeSync
 * lock, then waits up to a timeout. The listener runs on the receive side, takes the same lock,
 * and sets a flag when the reply matches. The result is SUCCESS, NO_DEVICE or ERROR, and every
 * IOException marks the physical link in a shared map. Both connections are disconnected and the
 * listeners removed in finally blocks.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Index0Scan implements IScanProcedure {
	/**
	 * Wait in milliseconds used when the description has no CONNECT_TIMEOUT entry.
	 */
	private static final long							DEFAULT_SCAN_TIMEOUT								= 1000;

	private static final Logger							LOG													= Logger
																													.getLogger(Index0Scan.class
																															.getName());

	/**
	 * The listener compares a reply's m_sopasIndex against this telegram's index 0, so this object
	 * is both the request and the reference for matching.
	 */
	private static final DataTelegram		COLA_BY_INDEX_TX_TELEGRAM	= new DataTelegram(
																												Command.RI, 0, null);

	/**
	 * Request by name for the by-name addressing mode; the listener accepts RA replies whose
	 * m_sopasName equals this telegram's "DeviceIdent".
	 */
	private static final DataTelegram		COLA_BY_NAME_TX_TELEGRAM	= new DataTelegram(
																												Command.RN,
																												"DeviceIdent", null);

	/**
	 * SerialLink request; a reply counts only if it is RD_RP with index 0.
	 */
	private static final Telegram				SERIALLINK_TX_TELEGRAM		= new SerialLinkTelegram(
																												SerialLinkCommand.RD_RQ,
																												0,
																												-1, null);

	private IConnectionFactory					m_connectionFactory;

	/**
	 * Keyed by physical properties only, so one IOException marks every later scan on the same
	 * physical link. Those scans return a failure result without opening a connection. Nothing
	 * here removes entries.
	 */
	private final Map<ConnectInfo, IScanResult>	m_unavailablePhysicalConnections;

	public Index0Scan() {
		m_connectionFactory = new ConnectionFactory();
		// Wrapped with Collections.synchronizedMap so that containsKey and put calls from
		// concurrent scans on one instance do not corrupt the map.
		m_unavailablePhysicalConnections = Collections
				.synchronizedMap(new HashMap<ConnectInfo, IScanResult>());
	}

	@Override
	public IScanResult scan(final ConnectInfo scanInfo,
			final PacketConnectionListener errListener) {
		final SafeSync sync = new SafeSync();

		// This check runs before any connection is created. Descriptions that differ only in
		// non-physical settings share one entry.
		if (this.m_unavailablePhysicalConnections.containsKey(scanInfo
				.extractPhysicalProperties())) {
			Index0Scan.LOG.log(Level.FINE, "Connection already recognized as "
					+ "unavailable for " + scanInfo);
			return new ScanResult(scanInfo, IScanResult.ERROR);
		}

		// The dialect is null when SERIALIZATION_DIALECT is absent. validateColaResponse then
		// skips both payload checks and accepts any RA reply that matches.
		final CoLaDialect serialisationDialect = scanInfo
				.containsKey("SERIALIZATION_DIALECT") ? CoLaDialect
				.findInstance((String) scanInfo.get("SERIALIZATION_DIALECT"))
				: null;
		// The byte order only matters for decoding the CoLa-B length prefix.
		final ByteOrder byteOrder = ByteOrder.findInstance((String) scanInfo
				.get("BYTE_ORDER"));

		// setting up
		final MyTelegramListener telegramListener = new MyTelegramListener(
				serialisationDialect, byteOrder, sync);

		IScanResult result = null;

		final long startScan = System.currentTimeMillis();

		// create connection execute the scan within
		final IPacketConnection packetConnection = m_connectionFactory
				.createPacketConnection(scanInfo);

		// The error listener stays attached for the whole scan and is removed in the outer
		// finally, whatever the outcome.
		packetConnection.addPacketConnectionListener(errListener);
		try {
			// create telegram connection and execute the scan within
			final ITelegramConnection telegramConnection = m_connectionFactory
					.createTelegramConnection(packetConnection, scanInfo);

			// The factory must hand back a new, not yet connected telegram connection.
			Assert.evalAssertion(telegramConnection != null);
			Assert.evalAssertion(telegramConnection.isConnected() == false);

			try {
				try {
					Index0Scan.LOG.log(Level.FINE,
							"Sending scan telegram to commInfo " + scanInfo);
					telegramConnection.connect();
					telegramConnection.addTelegramConnectionListener(telegramListener);
					{
						try {
							final Telegram txTelegram;
							// RS232, USB, TCP and UDP send CoLa by name when ADDRESSING_MODE
							// equals BY_NAME's name, and by index otherwise. Any other variant
							// throws IllegalStateException, which is not an IOException, so it
							// escapes after cleanup and the link is not marked.
							if ("RS232".equals(scanInfo.get("COMMSERVER_VARIANT"))
									|| "USB"
											.equals(scanInfo.get("COMMSERVER_VARIANT"))
									|| "TCP".equals(scanInfo
											.get("COMMSERVER_VARIANT"))
									|| "UDP".equals(scanInfo
											.get("COMMSERVER_VARIANT"))) {
								if (AddressingMode.BY_NAME.getName().equals(
										scanInfo.get("ADDRESSING_MODE"))) {
									txTelegram = COLA_BY_NAME_TX_TELEGRAM;
								} else {
									txTelegram = COLA_BY_INDEX_TX_TELEGRAM;
								}
							} else if ("SerialLink".equals(scanInfo
									.get("COMMSERVER_VARIANT"))) {
								txTelegram = SERIALLINK_TX_TELEGRAM;
							} else {
								throw new IllegalStateException(
										"Commserver variant unknown or not specified.");
							}
							// The listener synchronizes on the same sync object, so it cannot
							// handle a reply until this thread is inside safeWait or has left this
							// block.
							synchronized (sync) {
								telegramConnection.sendTelegram(txTelegram);
								try {
									final long scanTimeout;

									// CONNECT_TIMEOUT must be a decimal string in milliseconds; a
									// non-numeric value throws NumberFormatException. A value of
									// zero or less skips the wait entirely.
									if (scanInfo.containsKey("CONNECT_TIMEOUT")) {
										scanTimeout = Integer.parseInt((String) scanInfo
												.get("CONNECT_TIMEOUT"));
									} else {
										scanTimeout = Index0Scan.DEFAULT_SCAN_TIMEOUT;
									}
									if (scanTimeout > 0) {
										sync.safeWait(scanTimeout);
									}
								} catch (final InterruptedException e) {
									// Restores the interrupt status and lets the scan report from
									// the flag as it stands.
									Thread.currentThread().interrupt();
								}
							}
						} finally {
							telegramConnection
									.removeTelegramConnectionListener(telegramListener);
						}
						// A wait that ended by timeout without a matching reply leaves the flag
						// false and yields NO_DEVICE.
						if (telegramListener.hasReceivedResponse()) {
							Index0Scan.LOG.log(Level.FINE,
									"Device found for scanInfo " + scanInfo);
							result = new ScanResult(scanInfo, IScanResult.SUCCESS);
						} else {
							Index0Scan.LOG.log(Level.FINE,
									"No device found for scanInfo " + scanInfo);
							result = new ScanResult(scanInfo, IScanResult.NO_DEVICE);
						}
					}
				} catch (final IOException e) {
					// The IOException can come from connect, registering the listener or sending.
					// The ERROR result is stored under the physical properties so later scans on
					// this link fail at once.
					final long scanTime = System.currentTimeMillis() - startScan;
					Index0Scan.LOG.log(Level.FINE, "IOException: " + e + " [" + scanTime
							+ " ms] for scanInfo " + scanInfo);
					result = new ScanResult(scanInfo, IScanResult.ERROR);
					this.m_unavailablePhysicalConnections.put(scanInfo
							.extractPhysicalProperties(), result);

					// Optional pause, in milliseconds parsed as an int, before the error is
					// returned. An interrupt ends the pause early and keeps the interrupt status
					// set.
					if (scanInfo.containsKey("DELAY_ON_SCAN_EXCEPTION")) {
						final long delayOnScanException = Integer.parseInt((String) scanInfo
								.get("DELAY_ON_SCAN_EXCEPTION"));
						try {
							Thread.sleep(delayOnScanException);
						} catch (final InterruptedException e1) {
							Thread.currentThread().interrupt();
						}
					}
				}
			} finally {
				// Runs on every path, including the IllegalStateException for an unknown variant.
				disconnectSafely(telegramConnection);
			}
		} finally {
			packetConnection.removePacketConnectionListener(errListener);
		}
		return result;
	}

	/**
	 * Logs a failed disconnect at WARNING and swallows it, so cleanup inside a finally does not
	 * replace the scan's result or exception.
	 */
	public static void disconnectSafely(final IConnectable connection) {
		try {
			connection.disconnect();
		} catch (final IOException e) {
			Index0Scan.LOG.log(Level.WARNING, "{0}: {1}", new Object[] {
					e.getClass().getName(), e.getMessage() });
		}
	}


	/**
	 * Replaces the factory for later scan calls.
	 */
	void setConnectionFactory(final IConnectionFactory factory) {
		m_connectionFactory = factory;
	}

	/**
	 * Accepts only '0'-'9' and uppercase 'A'-'F'; lowercase hex letters return false.
	 */
	private static boolean isHexDigit(final byte b) {
		if (((b >= '0') && (b <= '9')) || ((b >= 'A') && (b <= 'F'))) {
			return true;
		}
		return false;
	}

	private static final class MyTelegramListener extends TelegramConnectionListener {
		private boolean						m_receivedResponse		= false;

		private final CoLaDialect	m_serialisationDialect;

		private final ByteOrder		m_byteOrder;

		private final SafeSync		m_sync;

		private MyTelegramListener(final CoLaDialect serialisationDialect,
				final ByteOrder byteOrder, final SafeSync sync) {
			super();
			m_serialisationDialect = serialisationDialect;
			m_byteOrder = byteOrder;
			m_sync = sync;
			reset();
		}

		@Override
		public void receivingTelegram(final Telegram rxTelegram) {
			synchronized (m_sync) {
				// Both CoLa branches cast to DataTelegram and pass the payload through
				// validateColaResponse. A SerialLink RD_RP with index 0 sets the flag without any
				// payload check.
				if (rxTelegram.isCola()
						&& (rxTelegram.toCola().m_command == Command.RA)
						&& (Index0Scan.COLA_BY_INDEX_TX_TELEGRAM.m_sopasIndex == ((DataTelegram) rxTelegram)
								.m_sopasIndex)) {
					validateColaResponse(rxTelegram);
				} else if (rxTelegram.isCola()
						&& (rxTelegram.toCola().m_command == Command.RA)
						&& (Index0Scan.COLA_BY_NAME_TX_TELEGRAM.m_sopasName
								.equals(((DataTelegram) rxTelegram)
										.m_sopasName))) {
					validateColaResponse(rxTelegram);
				} else if (rxTelegram.isSerialLink()
						&& (rxTelegram.toSerialLink().getCommand() == SerialLinkCommand.RD_RP)
						&& (rxTelegram.toSerialLink().getIndex() == 0)) {
					m_receivedResponse = true;
					m_sync.safeNotify();
				}
			}
		}

		void reset() {
			m_receivedResponse = false;
		}

		boolean hasReceivedResponse() {
			return m_receivedResponse;
		}

		/**
		 * A rejected payload returns without setting the flag, so the scan keeps waiting. For
		 * CoLa-A the payload needs more than two bytes, a leading space and an uppercase hex
		 * digit: " 1x" (3 bytes) passes, while " 1" (2 bytes) or " a1" fails.
		 */
		private void validateColaResponse(final Telegram rxTelegram) {
			final ByteBuffer payloadBuf = ((DataTelegram) rxTelegram)
					.m_data;

			// For CoLa-A, the check fails if the payload does not start with a
			// blank (0x20) followed by a hexadecimal digit
			if (CoLaDialect.COLA_A.equals(m_serialisationDialect)) {
				if ((payloadBuf.getSize() <= 2)
						|| (payloadBuf.getByteAt(0) != ' ')
						|| !isHexDigit(payloadBuf.getByteAt(1))) {
					return;
				}
			}
			// For CoLA-B, the payload buffer starts with a 2 byte value for the
			// length of the payload
			else if (CoLaDialect.COLA_B.equals(m_serialisationDialect)) {
				// Payloads of two bytes or fewer skip the length check and are accepted. Example:
				// big endian 0x00 0x05 gives 5, so at least 7 bytes are required; little endian
				// swaps the roles of the two bytes.
				if (payloadBuf.getSize() > 2) {
					final int length;
					if (m_byteOrder == ByteOrder.LITTLE_ENDIAN) {
						length = ((payloadBuf.getByteAt(1) & 0xFF) << 8)
								+ (payloadBuf.getByteAt(0) & 0xFF);
					} else {
						length = ((payloadBuf.getByteAt(0) & 0xFF) << 8)
								+ (payloadBuf.getByteAt(1) & 0xFF);
					}
					if (length > (payloadBuf.getSize() - 2)) {
						return;
					}
				}
			}

			m_receivedResponse = true;
			m_sync.safeNotify();
		}
	}

}
