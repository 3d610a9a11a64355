/*
 * Carries a byte stream over a serial bus. Each outgoing payload is wrapped in a telegram with bus
 * address, command byte, reply flag, packet number, length and CRC16. A worker thread sends the
 * queued payloads one telegram at a time, sends empty poll telegrams when nothing is queued, and
 * waits for the reply to each before sending the next. Replies are only handled when a caller
 * reads from the input stream, which sets the shared volatile flags and empties the one-slot
 * acknowledgement queue that the worker waits on. connect must run before the streams are used and
 * before disconnect.
 */
package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BoundedFifoBuffer;
import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * Class handling the communication with an Sick Sensor using the
 * ColaSerialBus.
 * 
 */
final class ColaSerialBusConnection implements IStreamConnection {

	/**
	 * Milliseconds that connect sleeps before it opens the port.
	 */
	private final static long CONNECT_DELAY = 200;

	private final static Logger LOG = Logger
			.getLogger(ColaSerialBusConnection.class.getName());

	/**
	 * Static, fair and with one permit, so a telegram write and a reply read never run at the same
	 * time on any connection in the JVM.
	 */
	private static final Semaphore SEMAPHORE = new Semaphore(1, true);

	/**
	 * Passed to the input stream's setNapTime in connect.
	 */
	private static final int SERIALPORT_NAPTIME = 1;

	/**
	 * waitForLastTelegramACK counts rounds from 0 to this value, so at most three resends are
	 * followed by one last wait.
	 */
	private final static int MAX_RETRANSMISSIONS = 3;
	
	/**
	 * Shared by all connections. It is incremented before use, so the first telegram carries 1,
	 * and after 127 the byte wraps to -128.
	 */
	private static byte ms_packetCount = 0;

	/**
	 * Number of the last reply that delivered payload. -1 means no reply has been delivered yet,
	 * which is how the duplicate check in readInternally treats it.
	 */
	private static byte ms_lastRetrievedPacketNo = -1;

	/**
	 * Set in connect. It is written as the first byte of every telegram, and replies whose first
	 * byte differs are dropped.
	 */
	private byte m_busAddress;
	
	/**
	 * Set by the reader when a reply reports FUL. The worker then sleeps FULL_WAITING_TIME and
	 * resends the telegram.
	 */
	public volatile boolean m_isCurrentlyFUL;

	/**
	 * Set by the reader on a NACK reply. It makes waitForLastTelegramACK resend
	 * m_packetToRetransmit.
	 */
	public volatile boolean m_isCurrentlyNACK;

	/**
	 * Set when an ACK reply fails its CRC check. The next telegram then carries 0 instead of 1 in
	 * its third byte.
	 */
	public volatile boolean m_isLastPacketWrongCRC16;

	/**
	 * True when the last ACK reply carried payload. The worker then skips the poll-interval wait
	 * and polls again at once.
	 */
	public volatile boolean m_lastPacketWasNotEmpty;

	/**
	 * Telegram handed to retransmit(), which reads it and clears it. It is filled by the FUL and
	 * NACK handling in the reader and by the timeout path in the worker.
	 */
	public volatile byte[] m_packetToRetransmit;

	/**
	 * Set in connect before the worker starts. Longer writes are split into chunks of this size,
	 * so it must be positive: zero makes the division in enqueue throw ArithmeticException.
	 */
	public int m_payloadSize;

	/**
	 * Assigned by the CSBOutputStream constructor. isConnected needs it non-null, and disconnect
	 * dereferences it, so disconnect needs a successful connect first.
	 */
	private Thread m_workerThread;

	static {
		/*
		 * Starts a daemon thread that sleeps forever.
		 */
		new Thread() {
			{
				setDaemon(true);
				start();
			}

			@Override
			public void run() {
				// An interrupt only restarts the sleep. As a daemon thread it never holds the JVM
				// open.
				while (true) {
					try {
						sleep(Integer.MAX_VALUE);
					} catch (InterruptedException ex) { /* ignored */
					}
				}
			}
		};
	}

	/**
	 * Holds the telegram that was sent but not yet answered, and has room for only one. The worker
	 * waits until it is empty before it sends again.
	 */
	private final BoundedFifoBuffer m_ackQueue = new BoundedFifoBuffer(1);

	/**
	 * Payload chunks waiting to be sent. It is also the monitor on which enqueue and the reader
	 * notify the worker.
	 */
	private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer();

	/**
	 * Defines how connections are established.
	 */
	private final ConnectInfo m_connectInfo;

	/**
	 * The serial port of the connection.
	 */
	private final SerialPortProxy m_port;

	/**
	 * Created in connect and set to null in disconnect.
	 */
	private CSBOutputStream m_outputStream;

	private SerInputStream m_inputStream;

	/**
	 * If COLA2_TIMEOUT is 4, this is 4 * 1000 / 2 = 2000, the milliseconds that each round of
	 * waitForLastTelegramACK waits for a reply.
	 */
	private int m_timeout;

	/**
	 * Create a new connection on specified Port and behaviour.
	 * 
	 * @param connectInfo
	 *            describing how to establish connection.
	 */
	ColaSerialBusConnection(ConnectInfo connectInfo) {
		// connect and createConfig cast these keys: PORTNAME, BAUDRATE, DATABITS, STOPBITS and
		// PARITY to String; POLL_INTERVALL, INTER_BYTE_TIMEOUT, PayloadSize and COLA2_TIMEOUT to
		// Integer; BUS_ADRESS to Byte.
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("PORTNAME"));
		Assert.evalAssertion(connectInfo.containsKey("BAUDRATE"));
		Assert.evalAssertion(connectInfo.containsKey("DATABITS"));
		Assert.evalAssertion(connectInfo.containsKey("STOPBITS"));
		Assert.evalAssertion(connectInfo.containsKey("PARITY"));
		Assert.evalAssertion(connectInfo.containsKey("POLL_INTERVALL"));
		Assert.evalAssertion(connectInfo.containsKey("INTER_BYTE_TIMEOUT"));
		Assert.evalAssertion(connectInfo.containsKey("BUS_ADRESS"));
		Assert.evalAssertion(connectInfo.containsKey("PayloadSize"));
		Assert.evalAssertion(connectInfo.containsKey("COLA2_TIMEOUT"));

		this.m_connectInfo = connectInfo;
		// The port is only configured and opened in connect.
		this.m_port = new SerialPortProxy();
		this.m_outputStream = null;
		this.m_inputStream = null;

		this.m_timeout = (Integer) connectInfo.get("COLA2_TIMEOUT") * 1000 / 2;
	}

	public void connect() throws IOException {
		try {
			Thread.sleep(CONNECT_DELAY);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and connect carries on opening the port.
			Thread.currentThread().interrupt();
		}

		// Locked like isConnected and the stream getters, so callers never see a half-built
		// connection.
		synchronized (this) {
			try {
				// Create, configure and open serial connection:
				SerialConfig config = createConfig(m_connectInfo);

				config.setRxLen(2048);
				config.setTxLen(2048);

				m_port.setConfig(config);
				m_port.open();

				int pollIntervall = (Integer) m_connectInfo
						.get("POLL_INTERVALL");
				// Raised to 1 because the worker passes this value to wait(), and wait(0) would
				// block until a notify.
				if (pollIntervall == 0) {
					pollIntervall = 1;
				}
				int interByteTimeout = (Integer) m_connectInfo
						.get("INTER_BYTE_TIMEOUT");
				// Payload size and bus address must be set before the streams are built, because
				// the CSBOutputStream constructor starts the worker at once.
				m_payloadSize = (Integer) m_connectInfo
						.get("PayloadSize");
				m_busAddress = (byte) ((Byte) m_connectInfo
						.get("BUS_ADRESS"));

				LOG.finest("Poll intervall is set to: " + pollIntervall + ", Inter byte timeout is set to " + interByteTimeout);

				// Create streams; the output stream starts the worker thread
				m_outputStream = new CSBOutputStream(pollIntervall);
				// CSBInputStream acquires the shared semaphore for each read.
				m_inputStream = new CSBInputStream(m_port);
				m_inputStream.setNapTime(SERIALPORT_NAPTIME);
				m_inputStream.setNativeBlock(true);

				try {
					// A failure here is logged and rethrown, then goes through the busy check
					// below like any other IOException.
					m_port.setTimeoutRx(interByteTimeout);
				} catch (IOException e) {
					LOG.log(Level.SEVERE, "IOException during setting the timeout RX",e);
					throw e;
				}

				LOG.log(Level.FINE, "Connected: " + m_connectInfo);
			} catch (IOException ex) { // serial communication problems
				// Only a busy port becomes ConnectionBusyException. Other IOExceptions pass
				// unchanged, and the IllegalArgumentException from createConfig is not caught
				// here.
				if (isConnectionBusy(ex)) {
					throw new ConnectionBusyException(ex);
				} else {
					throw ex;
				}
			}
		}
	}

	public void disconnect() throws IOException {
		LOG.log(Level.FINEST, "Disconnecting: " + m_connectInfo);

		 // The interrupt makes the worker close the output stream and return. join waits for that
		 // before the streams and the port are closed.
		 this.m_workerThread.interrupt();
		 
		 try {
			this.m_workerThread.join();
		} catch (InterruptedException e) {
			 // An interrupt during join is restored and the shutdown continues.
			 Thread.currentThread().interrupt();
		}

		synchronized (this) {
			Safely.close(m_outputStream);
			m_outputStream = null;

			Safely.close(m_inputStream);
			m_inputStream = null;

			m_port.close();
		}
	}

	/**
	 * Does not check whether the worker is still alive; the write methods check that themselves.
	 */
	public synchronized boolean isConnected() {
		return (m_port.isOpen() && this.m_workerThread != null);
	}

	public synchronized InputStream getInputStream() {
		return m_inputStream;
	}

	public synchronized OutputStream getOutputStream() {
		return m_outputStream;
	}

	public String toString() {
		return (String) m_connectInfo.get("PORTNAME");
	}

	/**
	 * Maps the string settings to SerialConfig codes. Unsupported values throw
	 * IllegalArgumentException, and non-numeric ones throw NumberFormatException from parseInt.
	 */
	final private static SerialConfig createConfig(ConnectInfo connectInfo) {
		SerialConfig retValue = new SerialConfig();
		retValue.setPortName((String) connectInfo
				.get("PORTNAME"));
		String baudStr = (String) connectInfo.get("BAUDRATE");
		switch (Integer.parseInt(baudStr)) {
		case 1200:
			retValue.setBitRate(4);
			break;
		case 2400:
			retValue.setBitRate(5);
			break;
		case 4800:
			retValue.setBitRate(6);
			break;
		case 9600:
			retValue.setBitRate(7);
			break;
		case 19200:
			retValue.setBitRate(8);
			break;
		case 38400:
			retValue.setBitRate(9);
			break;
		case 57600:
			retValue.setBitRate(10);
			break;
		case 115200:
			retValue.setBitRate(11);
			break;
		case 230400:
			retValue.setBitRate(12);
			break;
		case 250000:
			// 250000 and 500000 are passed through as the number itself, while the other rates map
			// to small codes.
			retValue.setBitRate(250000);
			break;
		case 460800:
			retValue.setBitRate(13);
			break;
		case 500000:
			retValue.setBitRate(500000);
			break;
		case 921600:
			retValue.setBitRate(14);
			break;
		default:
			throw new IllegalArgumentException("Baudrate not supported: "
					+ baudStr);
		}
		String databitsStr = (String) connectInfo
				.get("DATABITS");
		switch (Integer.parseInt(databitsStr)) {
		case 5:
			retValue.setDataBits((short) 0);
			break;
		case 6:
			retValue.setDataBits((short) 1);
			break;
		case 7:
			retValue.setDataBits((short) 2);
			break;
		case 8:
			retValue.setDataBits((short) 3);
			break;
		default:
			throw new IllegalArgumentException("Databits not supported: "
					+ databitsStr);
		}

		String paritiyStr = (String) connectInfo
				.get("PARITY");
		// Only the first character counts, case-insensitively, so "None", "odd" and "EVEN" are all
		// accepted. An empty string throws StringIndexOutOfBoundsException.
		switch (paritiyStr.toLowerCase().charAt(0)) {
		case 'n':
			retValue.setParity((short) 0);
			break;
		case 'o':
			retValue.setParity((short) 1);
			break;
		case 'e':
			retValue.setParity((short) 2);
			break;
		default:
			throw new IllegalArgumentException("Parity not supported: "
					+ paritiyStr);
		}

		String stopbitsStr = (String) connectInfo
				.get("STOPBITS");
		switch (Integer.parseInt(stopbitsStr)) {
		case 1:
			retValue.setStopBits((short) 0);
			break;
		case 2:
			retValue.setStopBits((short) 1);
			break;
		default:
			throw new IllegalArgumentException("Stopbits not supported: "
					+ stopbitsStr);
		}
		return retValue;
	}

	private boolean isConnectionBusy(IOException ex) {
		/*
		 * Workaround to detect an open port problem from the origin and the
		 * message of the exception.
		 */
		StackTraceElement[] stackTrace = ex.getStackTrace();
		// True only if the exception's top stack frame is in SerialPortLocal and its message
		// contains one of the two phrases.
		return stackTrace.length != 0
				&& SerialPortLocal.class.getName().equals(
						stackTrace[0].getClassName())
				&& ex.getMessage() != null
				&& (ex.getMessage().contains("Port is already open") || ex
						.getMessage().contains("Port is in use"));
	}

	/**
	 * Its writes only enqueue payloads for the worker. Only writeInternally, called from the
	 * worker, touches the port.
	 */
	private final class CSBOutputStream extends OutputStream {

		private CSBWorker m_csbWorker;

		private SerOutputStream m_stream;

		public CSBOutputStream(int pollIntervall) throws IOException {
			m_stream = new SerOutputStream(m_port);

			// Creating this stream in connect is what starts sending and polling.
			startWorker(pollIntervall);
		}

		private void startWorker(int pollIntervall) {
			m_csbWorker = new CSBWorker(pollIntervall, this);
			m_workerThread = new Thread(m_csbWorker);
			m_workerThread.start();
		}

		/**
		 * A single byte is sent as its own one-byte payload telegram.
		 */
		public void write(int b) throws IOException {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "write: " + b);
			}

			if (!isConnected() || !m_workerThread.isAlive()) {
				throw new IOException("Port closed.");
			}

			byte[] buffer = new byte[] { (byte) b };
			m_csbWorker.enqueue(buffer);
		}

		/**
		 * Arrays that fit the payload size are queued without copying, so the caller must not
		 * change them after this call.
		 */
		@Override
		public void write(byte[] outputBuffer) throws IOException {

			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "write: " + Arrays.toString(outputBuffer));
			}
			if (!isConnected() || !m_workerThread.isAlive()) {
				throw new IOException("Port closed.");
			}

			m_csbWorker.enqueue(outputBuffer);
		}

		/**
		 * Called only from the worker. An interrupt while waiting for the permit is restored and
		 * rethrown, so the worker's run loop ends.
		 */
		public void writeInternally(byte[] outputBuffer)
				throws IOException, InterruptedException {
			try {
				SEMAPHORE.acquire();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw e;
			}
			try {
				// Checked again while the permit is held, since the port may have closed while
				// this thread waited.
				if (!isConnected() || !m_workerThread.isAlive()) {
					throw new IOException("Port closed.");
				}
				m_stream.write(outputBuffer);
			} finally {
				SEMAPHORE.release();
			}
		}

		/**
		 * Copies the slice, so the caller may reuse its buffer once this returns.
		 */
		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {

			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "write: "+ Arrays.toString( Arrays.copyOfRange(buffer, offset, offset+length)));
			}
			if (!isConnected() || !m_workerThread.isAlive()) {
				throw new IOException("Port closed.");
			}

			byte[] clonedBuffer = new byte[length];
			System.arraycopy(buffer, offset, clonedBuffer, 0, length);

			m_csbWorker.enqueue(clonedBuffer);
		}

		// no need to overwrite flush/close etc.
	}

	private final class CSBWorker implements Runnable {
		/**
		 * Milliseconds slept before a telegram that got a FUL reply is sent again.
		 */
		private static final long FULL_WAITING_TIME = 2000;

		private int m_pollIntervall;

		private CSBOutputStream m_csbOutputStream;

		public CSBWorker(int pollIntervall, CSBOutputStream csbOutputStream) {
			m_pollIntervall = pollIntervall;
			m_csbOutputStream = csbOutputStream;
		}

		/**
		 * With payload size 100 and 250 bytes: 250 / 100 = 2 plus 1 for the 50 left over gives 3
		 * chunks, [0,100), [100,200) and [200,250). With 200 bytes the chunks are [0,100) and
		 * [100,200). An empty array is queued as an empty payload.
		 */
		void enqueue(byte[] outputBuffer) {
			synchronized (m_queue) {
				
				if(outputBuffer.length > m_payloadSize){
					// We need to split it 
					int packetCount = (outputBuffer.length / m_payloadSize);
					int leftOver = (outputBuffer.length % m_payloadSize);
					packetCount += ((leftOver > 0) ? 1 : 0);
					
					System.out.println("Payload longer than max payload size (" + m_payloadSize + " bytes). Total packets are: " + packetCount);
					
					byte[] tmp;
					int offsetFrom = 0;
					int offsetTo = 0;
					for(int i = 0; i < packetCount-1; i++){
						offsetTo = (i+1)*m_payloadSize;
						offsetFrom = i*m_payloadSize;
						tmp = Arrays.copyOfRange(outputBuffer, offsetFrom, offsetTo);
						m_queue.add(tmp);
					}
					m_queue.add(Arrays.copyOfRange(outputBuffer, offsetTo, outputBuffer.length));
				} else {
					m_queue.add(outputBuffer);
				}
				// Wakes the worker's timed wait before the poll interval is up.
				m_queue.notify();
			}
		}

		@Override
		public void run() {
			while (true) {
				try {

					synchronized (m_queue) {
						// The check and the wait share the lock, so a notify from enqueue cannot
						// slip in between them and be missed.
						if (m_queue.isEmpty() && !m_lastPacketWasNotEmpty) {
							m_queue.wait(m_pollIntervall);
						}
					}
					// The previous telegram must be answered first, because the acknowledgement
					// queue holds only one telegram.
					waitForLastTelegramACK();
					Thread.sleep(1);
					// Safe to check without the lock, because only this thread removes from
					// m_queue, so a non-empty queue stays non-empty until the remove below.
					if (m_queue.isEmpty() && m_port.isOpen()) {
						final byte[] pollTelegram = getCSBPollTelegram(getNextPacketCount());
						
						// Write and record happen under the lock that the reply handling also
						// takes, so a reply cannot be matched before its telegram is recorded.
						synchronized (m_ackQueue) {
							m_csbOutputStream.writeInternally(pollTelegram);
							m_ackQueue.add(pollTelegram);
						}
					} else if (!m_port.isOpen()) {
						return;
					} else {
						byte packetNumber = getNextPacketCount();
						byte[] payload;
						synchronized (m_queue) {
							payload = (byte[]) m_queue.remove();
						}
						byte[] message = getCSBTelegram(
								payload, packetNumber);
						synchronized (m_ackQueue) {
							m_csbOutputStream.writeInternally(message);
							m_ackQueue.add(message);
						}
					}
				} catch (InterruptedException ex) {
					LOG.finest("Worker Thread interrupted");
					Safely.close(m_csbOutputStream);
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					// catch all exceptions and log them
					LOG.log(Level.SEVERE, "Exception in worker thread: " + e.getMessage());
					Safely.close(m_csbOutputStream);
					return;
				}
			}
		}

		protected void waitForLastTelegramACK() throws IOException, InterruptedException {
			// On FUL the reader has already moved the telegram out of the queue. retransmit puts
			// it back, which ends this loop, and the FUL flag stays until the next reply clears
			// it.
			while (m_isCurrentlyFUL && m_ackQueue.isEmpty()) {
				try {
					Thread.sleep(FULL_WAITING_TIME);

					LOG.severe("Retransmitting due to FUL");

					retransmit();

				} catch (InterruptedException e) {
					Safely.close(m_inputStream);
					LOG.log(Level.SEVERE,"Currently FUL waiting interrupted",e);
					Thread.currentThread().interrupt();
					throw e;
				}
			}
			
			// Up to MAX_RETRANSMISSIONS rounds, each waiting m_timeout and then resending. If the
			// ACK is still missing after a final wait for the last resend, the input stream is
			// closed and the exception ends the worker thread.
			for (int i = 0; i <= MAX_RETRANSMISSIONS; i++) {
				long startTime = System.currentTimeMillis();
				long timeSlept = 0;
				
				// Checks every 10 ms until a reply empties the queue or m_timeout ms have passed.
				while (!m_ackQueue.isEmpty() && timeSlept <= m_timeout) {
					// wait until the sent packet is acknowledged or the
					// timeout elapses
					try {
						Thread.sleep(10); // sleep a little bit to not flood the
						// cpu
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw e;
					}
					timeSlept = System.currentTimeMillis() - startTime;
				}

				// On the last round, an unanswered telegram or a pending NACK leads to the
				// exception below.
				if (i == MAX_RETRANSMISSIONS && (!m_ackQueue.isEmpty() || m_isCurrentlyNACK)) {
					break;
				}
				if (!m_ackQueue.isEmpty() || m_isCurrentlyNACK) {
					// packetTimeout
					try {
						
						// A telegram still in the queue got no reply, so it is taken out and
						// resent. An empty queue with NACK set means the reader has already placed
						// the telegram in m_packetToRetransmit.
						if(!m_ackQueue.isEmpty()){
							synchronized (m_ackQueue) {
								if (!m_ackQueue.isEmpty()) {
									LOG.severe("Retransmitting due to no answer");
									m_packetToRetransmit = (byte[]) m_ackQueue.remove();
									retransmit();
								}
							}
						}else{
							LOG.severe("Retransmitting due to no NACK");
							retransmit();
						}
					} catch (IOException ex) {
						// A failed resend is only logged, and the next round waits again.
						LOG.severe(ex.getMessage());
					}
				} else if (m_isCurrentlyFUL) {
					Thread.sleep(FULL_WAITING_TIME);
					LOG.severe("Retransmitting due to FUL");
					retransmit();
					// i-- keeps FUL rounds from counting toward MAX_RETRANSMISSIONS.
					i--;
				} else {
					// The queue was emptied with neither NACK nor FUL, by a good ACK or a
					// CRC-failed reply, so the next telegram may go out.
					return;
				}
			}
			// The IOException reaches the catch in run, which ends the worker.
			Safely.close(m_inputStream);
			throw new IOException("No ACK for packet " + Arrays.toString((byte[]) m_ackQueue.get())
							+ " received.");
		}

		private void retransmit() throws IOException, InterruptedException {
			synchronized (m_ackQueue) {
				// Taken and cleared under the same lock that the reader uses to fill it. The
				// resent copy is recorded before it is written, so its reply finds it in the
				// queue.
				byte[] packetToRetransmit = m_packetToRetransmit;
				m_packetToRetransmit = null;
				byte[] recalculateCRC = CSBUtility.recalculateCRC16(packetToRetransmit);
				LOG.severe("Retransmitting: " + Arrays.toString(recalculateCRC));
				m_ackQueue.add(recalculateCRC);
				m_csbOutputStream.writeInternally(recalculateCRC);
			}
		}

		protected synchronized byte[] getCSBPollTelegram(byte packetNo) {
			// A poll is a telegram with an empty payload, so its length field is 8.
			return getCSBTelegram(new byte[] {}, packetNo);
		}

		protected synchronized byte[] getCSBTelegram(byte[] message, byte packetNo)
				{
			// Layout: address, command byte, reply flag, packet number, two-byte length, payload,
			// then the CRC16 of everything before it.
			ByteBuffer buffer = new ByteBuffer();
			buffer.append(m_busAddress);

			// Command
			buffer.append(CSBCommand.COLA.getByte());

			// NACK Necessary?
			if (m_isLastPacketWrongCRC16) {
				buffer.append((byte) 0);
			} else {
				buffer.append((byte) 1);
			}

			// Packet Number
			buffer.append(packetNo);

			// Length
			byte[] packetLengthAsArray = java.nio.ByteBuffer.allocate(4)
					.putInt(message.length + 8).array();
			// java.nio.ByteBuffer writes big-endian, so bytes 2 and 3 are the low 16 bits. For a
			// 3-byte payload the length is 11, sent as 0x00 0x0B, and anything above 16 bits is
			// dropped.
			byte[] packetLengthAsArray2 = Arrays
					.copyOfRange(packetLengthAsArray, 2, 4);
			buffer.append(packetLengthAsArray2);

			// Payload
			buffer.append(message);

			byte[] bytesOutsCRC = new byte[buffer.getSize()];
			buffer.copyInto(bytesOutsCRC, 0, 0, buffer.getSize());

			buffer.append(CRC16.calcCRC16(bytesOutsCRC));

			byte[] bytes = new byte[buffer.getSize()];
			buffer.copyInto(bytes, 0, 0, buffer.getSize());

			return bytes;

		}
	}

	private final class CSBInputStream extends SerInputStream {
			/**
			 * Index of the first of the two length bytes in a reply.
			 */
			private static final int LENGTH_FIRST_BYTE_POSITION = 4;

			private static final int LENGTH_SECOND_BYTE_POSITION = LENGTH_FIRST_BYTE_POSITION + 1;

			/**
			 * Milliseconds allowed for each follow-up read once a reply has only partly arrived.
			 */
			private static final int TOO_LOW_INTERBYTE_TIMEOUT_TIMEOUT =4000;
			
			/**
			 * Bytes outside the payload, subtracted from the byte count returned to callers.
			 */
			private static final int CSB_FRAMING_LENGTH= 4 + 1 + 1 + 2;
			
			private static final int FIRST_PAYLOAD_BYTE_INDEX= 4+1+1;
			
			/**
			 * Index 3, where the packet number sits, as in the telegrams built by getCSBTelegram.
			 */
			private static final int PACKET_NUMBER_BYTE_INDEX= FIRST_PAYLOAD_BYTE_INDEX-3;
			
			private static final int NORMAL_READ_TIMEOUT = 5000;
			
			private static final int BUFFER_SIZE = 32768;
			
			/**
			 * The payload of the last packet that read() received, handed out one byte per call.
			 */
			private final byte[] m_readBuffer = new byte[BUFFER_SIZE];
			
			/**
			 * Next unread index in m_readBuffer. When it equals m_readCount the buffer is empty;
			 * both start at 0.
			 */
			private int m_readPosition;
			
			private int m_readCount;
			
		public CSBInputStream(SerialPort port) throws IOException {
			super(port);
		}

		public int read(byte[] buffer) throws IOException {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "read.");
			}
			if (!isConnected()) {
				throw new IOException("Port closed.");
			}
			return readInternally(buffer, 0, buffer.length);
		}

		private int readInternally(byte[] buffer, int offset, int length)
				throws IOException {
			// Payload bytes that read() received and has not handed out yet come first.
			if (m_readPosition < m_readCount) {
				// Only reached from the read(byte[]) methods. read() calls this only once its
				// buffer is drained, so the branch is skipped there.
				int count = Math.min(length, m_readCount - m_readPosition);
				System.arraycopy(m_readBuffer, m_readPosition, buffer, offset, count);
				m_readPosition += count;
				return count;
			}
			// wait until data is available
			while (this.available() == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			if (isConnected() == false && m_workerThread.isAlive() == false) {
				throw new IOException("Worker Thread dead");
			}
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "readInternally()");
			}

			byte[] receivedPacket;
			// the number of bytes read
			int numberOfBytesRead;
			// the packet length given in the CSB header
			short packetLength;
			//setting up buffer for reading
			byte[] bufferToUseInsideMethod;
			ByteBuffer receiverBuffer = new ByteBuffer();
			// the received bytes of the packet
			byte[] receivedData = new byte[length];
			
			try {
				// An interrupt while waiting for the permit gives 0 bytes read.
				SEMAPHORE.acquire();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
			try {
				//create buffer
				bufferToUseInsideMethod = new byte[buffer.length];
				
				//first call of read
				super.setRcvTimeout(NORMAL_READ_TIMEOUT);
				// The first read waits up to NORMAL_READ_TIMEOUT ms and takes at most length
				// bytes.
				numberOfBytesRead = super.read(bufferToUseInsideMethod, 0, length);
				
				ByteBuffer paketcalcBuffer = new ByteBuffer();
				paketcalcBuffer.append(bufferToUseInsideMethod, 0, length);
				
				byte[] read = Arrays.copyOfRange(bufferToUseInsideMethod, 0, numberOfBytesRead);
				receiverBuffer.append(read);
				// The length is trusted only if at least 6 bytes came and byte 1 is the command
				// byte. Otherwise it is 0 and the follow-up loop is skipped. Bytes 0x00 0x0C give
				// 12, the size of the whole telegram.
				packetLength = (read.length >= FIRST_PAYLOAD_BYTE_INDEX && read[1] == CSBCommand.COLA.getByte()) ? java.nio.ByteBuffer
						.wrap(
								new byte[] {
										read[LENGTH_FIRST_BYTE_POSITION],
										read[LENGTH_SECOND_BYTE_POSITION] })
						.getShort() : 0;
				
				// Keeps reading with the longer timeout until the header length is reached. A read
				// of 0 means a timeout; the partial packet then goes through the checks below, where
				// a cut ACK fails its CRC check and the next telegram asks for it again.
				while(numberOfBytesRead < packetLength){
					//too late..more to read in..
					super.setRcvTimeout(TOO_LOW_INTERBYTE_TIMEOUT_TIMEOUT);
					
					// Each follow-up read reuses the scratch buffer from index 0, and only the new
					// bytes are appended.
					int moreBytesRead = super.read(bufferToUseInsideMethod, 0, length);
					
					// this occurrs due to timeout
					if (moreBytesRead == 0){
						System.out.println("No answer although there are some ("+(packetLength - numberOfBytesRead)+") bytes missing. Will exit and let the CSB retransmit do the stuff..");
						break;
					} else {
						numberOfBytesRead += moreBytesRead;
						byte[] moreBytes = Arrays.copyOfRange(bufferToUseInsideMethod, 0, moreBytesRead);
						receiverBuffer.append(moreBytes);
					}
				}
				
				// packetLength must not exceed length, or the copy into receivedData fails. A partial
				// packet is copied as far as it came.
				receiverBuffer.copyInto(receivedData, 0, 0, Math.min(packetLength, receiverBuffer.getSize()));
				
			} finally {
				SEMAPHORE.release();
			}
			// A timed-out first read reports 0 without checking anything.
			if (numberOfBytesRead == 0) {
				return 0;
			}
			
			LOG.finest("Received packet: " + Arrays.toString(receivedData));
		
			// A reply without a recognised header has length 0, becomes an empty packet and falls
			// to the last branch below.
			receivedPacket = Arrays.copyOfRange(receivedData,0,packetLength);
			
			if (receivedPacket.length >= 2
					&& receivedPacket[1] == CSBCommand.COLA.getByte()
					&& receivedPacket[0] == m_busAddress) {
				// Locked so that the worker's send-and-record and retransmit do not interleave
				// with this reply handling.
				synchronized (m_ackQueue) {
					if (CSBUtility.isACK(receivedPacket[2])) {

						if (CSBUtility.isFUL(receivedPacket[2])) {
							LOG.severe("Retrieved FUL: " + Arrays.toString(receivedPacket));

							// The telegram leaves the queue and is kept for retransmit, which the
							// worker's FUL loop calls after FULL_WAITING_TIME.
							byte[] packetToRetransmit = (byte[]) m_ackQueue.remove();

							m_isCurrentlyFUL = true;
							m_isCurrentlyNACK = false;
							m_isLastPacketWrongCRC16 = false;

							m_packetToRetransmit = packetToRetransmit;

							return 0;
						} else if (!CSBUtility.isCRC16Correct(receivedPacket)) {

							LOG.severe("Retrieved wrong CRC16: " + Arrays.toString(receivedPacket));

							// The worker sees an empty queue without NACK or FUL and moves on. The
							// next telegram carries 0 in its flag byte.
							m_ackQueue.remove();

							m_isCurrentlyFUL = false;
							m_isCurrentlyNACK = false;
							m_isLastPacketWrongCRC16 = true;

							return 0;
						} else {
							// ACK! Sent no debug -> too heavy loop.

							m_isCurrentlyNACK = false;
							m_isCurrentlyFUL = false;
							m_isLastPacketWrongCRC16 = false;
							m_packetToRetransmit = null;

							// Compare packet numbers
							boolean isNewPacket = (getLastRetrievedPacketNo() != receivedPacket[PACKET_NUMBER_BYTE_INDEX]);

							// remove packet from ack queue
							byte[] sentPacket = (byte[]) m_ackQueue.remove();
							
							LOG.finest("Removed " + Arrays.toString(sentPacket) + " from ACK queue.");

							// if this is a packet twice or if we really
							// retrieved an empty answer
							if (!isNewPacket
									&& getLastRetrievedPacketNo() != -1) {

								m_lastPacketWasNotEmpty = false;
								
								return 0;
							}

							synchronized (m_queue) {
								setLastRetrievedPacketNo(receivedPacket[PACKET_NUMBER_BYTE_INDEX]);

								// copy data portion of received packet into the
								// given buffer
								System.arraycopy(receivedPacket, FIRST_PAYLOAD_BYTE_INDEX, buffer, offset, receivedPacket.length - CSB_FRAMING_LENGTH);
								// real packet count
								numberOfBytesRead -= CSB_FRAMING_LENGTH;
								// A reply with data wakes the worker so that it polls again
								// without waiting out the poll interval.
								if (numberOfBytesRead > 0) {
									m_lastPacketWasNotEmpty = true;
									m_queue.notify();
								} else {
									m_lastPacketWasNotEmpty = false;
								}
							}

							// return the real number of bytes read - CSB
							// framing length
							return numberOfBytesRead;
						}
					} else {
						// NACK!

						LOG.severe("Retrieved NACK: " + Arrays.toString(receivedPacket));
						// The worker resends this telegram because m_isCurrentlyNACK is set.
						byte[] sentPacket = (byte[]) m_ackQueue.remove();
						m_isCurrentlyFUL = false;
						m_isCurrentlyNACK = true;
						m_isLastPacketWrongCRC16 = false;
						m_packetToRetransmit = sentPacket;
						return 0;
					}
				}
			} else {
				LOG.severe("Packet is to short or no 'C' or not for my bus address: " + Arrays.toString(receivedPacket));
				return 0;
			}
		}

		/**
		 * Returns 0 to 255 and never -1. Replies without payload are skipped, and an interrupt is
		 * the only way to leave the loop without data.
		 */
		public int read() throws IOException {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "read()");
			}
			if (!isConnected()) {
				throw new IOException("Port closed.");
			}

			// Replies without payload give 0 and are skipped until a packet carries data.
			while (m_readPosition >= m_readCount) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("read() interrupted");
				}
				m_readCount = readInternally(m_readBuffer, 0, BUFFER_SIZE);
				m_readPosition = 0;
			}
			return m_readBuffer[m_readPosition++] & 0xff;
		}

		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "read(byte[] buf, int pos, int len)");
			}

			if (!isConnected()) {
				throw new IOException("Port closed.");
			}

			// Leftover bytes from read() are served first by readInternally.
			return readInternally(buffer, offset, length);
		}

		// no need to overwrite mark/skip methods
	}

	/**
	 * Static and synchronized, so every connection and thread shares one sequence.
	 */
	private static synchronized byte getNextPacketCount() {
		return ++ms_packetCount;
	}

	/**
	 * Synchronized so that the reader threads of all connections see the latest value.
	 */
	private static synchronized byte getLastRetrievedPacketNo() {
		return ms_lastRetrievedPacketNo;
	}

	private static synchronized void setLastRetrievedPacketNo(byte ms_lastRetrievedPacketNo) {
		ColaSerialBusConnection.ms_lastRetrievedPacketNo = ms_lastRetrievedPacketNo;
	}

}
