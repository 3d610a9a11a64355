/*
 * Sits in front of another IODNapiServer and intercepts three kinds of requests: a timed
 * measurement recording, the light distribution readouts and the firmware version. Everything else
 * goes to the delegate. Each intercepted request terminates the delegate, attaches a listener to
 * the shared packet connection, sends ASCII command frames, and then re-initializes the delegate
 * so it regains the connection. Listeners collect device bytes into buffers, and a byte 3 in a
 * reply notifies m_receivedETXSync to wake the sending thread. Results are enqueued on the
 * ResponseWorker as length-prefixed quoted strings, and initialize must run before any request.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ITimer;
import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * <p>
 * This class implements all additional functions mapped to NAPI, which are not
 * directly supported on CoLa-level at the devices.
 * </p>
 */
public final class SpecialFeatures implements IODNapiServer {

  /**
   * Matched in methodInvocationRequest to start a recording and in terminateMethodRequest to stop
   * it; the recorded result and the terminate response are also sent under this identifier.
   */
  static final ItemIdentifier MEAS_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:MEASURE_READOUT");
  protected static final int MAX_RECORDING_RESULT_SIZE = 8000000;
  /**
   * Bound in milliseconds on each wait for a device reply after a command frame is sent.
   */
  private static final long TIMEOUT = 200;

  private static final Logger LOG = Logger.getLogger(SpecialFeatures.class.getName());
  /**
   * Recorded data is returned in blocks of at most this many bytes; with the block limit below, at
   * most 1024 × 8192 = 8388608 bytes can be returned before StopMeasureTask answers with an error
   * instead.
   */
  private static final int MEAS_MAX_BLOCKSIZE = 8192;
  private static final int MEAS_MAX_NUMBER_OF_BLOCKS = 1024;
  /**
   * ASCII double quote that brackets the data in buildFlexString.
   */
  private static final byte QUOTE = 34;
  private static final ItemIdentifier DISTRIBUTION_A_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_A");
  private static final ItemIdentifier DISTRIBUTION_B_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_B");
  private static final ItemIdentifier DISTRIBUTION_C_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_C");
  /**
   * Sent as the firmware version command and also compared against the reply, so that a device
   * which only echoes the command is recognised.
   */
  private static final String VERSION_AMP_SOFT = "VERSION AMP_SOFT";
  static final ItemIdentifier FIRMWARE_VERSION_IDENTIFIER = ItemIdentifier.createInstance("FirmwareVersion");
  /**
   * Regular expression for a literal colon, which separates the three recording arguments.
   */
  private static final String ARG_DELIMITER = "\\:";
  private static final byte LF = 10; /* control code '0x0A' */
  private static final byte BLANK = 32; /* control code '0x20' */
  private static final byte CR = 13; /* control code '0x0D' */

  /**
   * Pool of reusable ByteBuffers; result buffers are taken from it and put back in a finally block
   * after the client has been called.
   */
  private static final RecycleBin BIN = RecycleBin.getInstance(0);
  /**
   * Receives every request not handled here; it is terminated while this class talks to the device
   * directly and re-initialized afterwards.
   */
  private final IODNapiServer m_delegate;
  /**
   * Schedules StopMeasureTask; it is guarded by its own monitor because stopRecording may run on
   * the timer's thread.
   */
  private final ITimer m_timer;
  /**
   * Monitor that every PacketListener notifies on byte 3; the firmware and light readouts wait on
   * it after each frame.
   */
  private final SafeSync m_receivedETXSync = new SafeSync();
  /**
   * Shared by the recording and the light distribution readouts and reset at the start of each;
   * guarded by its own monitor because listeners append to it while result tasks read it.
   */
  private final ByteBuffer m_recordedData = new ByteBuffer();
  /**
   * Wrapper set by initialize and cleared by terminate; the delegate is handed this wrapper, not
   * the raw client.
   */
  private Napi4Client m_client;

  private IPacketConnection m_packetConnection;
  /**
   * Listener currently attached for a recording or a light readout, kept so that it can be removed
   * again.
   */
  private PacketListener m_packetListener;
  /**
   * Set while a recording holds the delegate terminated; stopRecording does nothing without it.
   */
  private volatile boolean m_recording;
  private ResponseWorker m_responseWorker;

  /**
   * 
   * @param delegate
   *          This implementation is used as a delegate; all methods which
   *          cannot be completed exactly, are forwarded to this delegate.
   */
  public SpecialFeatures(IODNapiServer delegate) {
    m_delegate = delegate;
    // Default timer, backed by java.util.Timer.
    m_timer = new NaturalTimer();
  }

  /**
   * Constructor taking the timer to use.
   * 
   * @param delegate
   *          see default constructor {@link SpecialFeatures#SpecialFeatures(IODNapiServer)}
   * @param timer
   *          will be used instead of the <code>NaturalTimer</code>.
   */
  SpecialFeatures(IODNapiServer delegate, ITimer timer) {
    m_delegate = delegate;
    m_timer = timer;
  }

  @Override
  public synchronized void initialize(INapi4Client client, IPacketConnection packetConnection,
      ResponseWorker responseWorker) {
    // Wrapping the client makes the remote scan, network and device info calls throw when the
    // delegate uses them.
    m_client = new Napi4Client(client);
    m_packetConnection = packetConnection;
    m_responseWorker = responseWorker;
    // SOPAS protocol request in order to stop recording and thus switch back to normal "command mode".
    // This workaround is necessary in case the service-tool is closed without stopping the recording before.
    // This workaround has to be done AFTER setting the internal attributes client, packetConnection
    // but before any delegation is done.
    try {
      // The fields are set before this send because the delegate is initialized with them below;
      // the 100 ms pause comes before the delegate starts using the connection.
      packetConnection.sendPacket(frame("MEASURE STOP"));
      Thread.sleep(100);
    } catch (IOException e) {
      // would even be ok in case no devices will be found
      System.err.println(e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the delegate is still initialized below.
      Thread.currentThread().interrupt();
    }
    m_delegate.initialize(m_client, m_packetConnection, m_responseWorker);
  }

  @Override
  public synchronized void terminate() {
    // The fields are cleared even if the delegate throws, so a queued terminate response sees a
    // null client and sends nothing.
    try {
      m_delegate.terminate();
    } finally {
      m_client = null;
      m_packetConnection = null;
      m_responseWorker = null;
    }
  }

  @Override
  public void methodInvocationRequest(final ItemIdentifier identifier, ByteBuffer params) throws Napi4Exception {
    // A recording start is answered later by StopMeasureTask with the data, not here.
    if (identifier.matches(MEAS_IDENTIFIER)) {
      try {
        startRecording(params);
      } catch (IOException e) {
        // An IOException from sending frames is wrapped in a ConnectException.
        throw new ConnectException(null, e);
      }
    } else if (identifier.matches(DISTRIBUTION_A_IDENTIFIER) || identifier.matches(DISTRIBUTION_B_IDENTIFIER)
        || identifier.matches(DISTRIBUTION_C_IDENTIFIER)) {
      // Runs the whole light readout on the calling thread; its result is enqueued at the end.
      readLightDistribution(identifier);
    } else {
      // all other features are forwarded to the delegate
      m_delegate.methodInvocationRequest(identifier, params);
    }
  }

  @Override
  public void terminateMethodRequest(ItemIdentifier identifier) throws Napi4Exception {
    if (identifier.matches(MEAS_IDENTIFIER)) {
      try {
        // Stopping does nothing when m_recording is already false, for example after the timer
        // fired, yet the terminate response below is still queued.
        stopRecording();
      } catch (IOException e) {
        throw new ConnectException(null, e);
      }
      // respond "OK"
      m_responseWorker.enqueue(new Runnable() {
        @Override
        public void run() {
          // synchronize with client - remove it from recording.
          synchronized (SpecialFeatures.this) {
            if (m_client != null) {
              m_client.terminateMethodResponse(MEAS_IDENTIFIER);
            }
          }
        }
      });
    } else {
      // all other methods are delegated
      m_delegate.terminateMethodRequest(identifier);
    }
  }

  @Override
  public void readVariableRequest(ItemIdentifier itemId) throws Napi4Exception {
    if (FIRMWARE_VERSION_IDENTIFIER.matches(itemId)) {
      // The firmware version is read directly from the device; the response arrives later through
      // the ResponseWorker.
      readFirmwareVersion();
    } else {
      m_delegate.readVariableRequest(itemId);
    }
  }

  @Override
  public void writeVariableRequest(ItemIdentifier itemId, ByteBuffer data) throws Napi4Exception {
    // forward to delegate
    m_delegate.writeVariableRequest(itemId, data);
  }

  @Override
  public void setEventStateRequest(final ItemIdentifier itemId, ByteBuffer params) throws Napi4Exception {
    // forward to delegate
    m_delegate.setEventStateRequest(itemId, params);
  }

  @Override
  public void pollAsyncRequest() throws Napi4Exception {
    // forward to delegate
    m_delegate.pollAsyncRequest();
  }

  /**
   * Parses three colon-separated arguments, takes the connection over from the delegate,
   * configures and starts the device measurement, and schedules StopMeasureTask to end it.
   */
  private void startRecording(ByteBuffer params) throws IOException {
    // Example: params of 13 bytes gives raw of 10 bytes, copied from index 2 to 11; fewer than 3
    // bytes gives a negative size, which throws NegativeArraySizeException.
    byte[] raw = new byte[params.getSize() - 3];
    // retrieve all parameters -> skip the two leading bytes and the trailing byte
    params.copyInto(raw, 2, 0, raw.length);
    // Example: A:5000:10 gives parts[0] = A for START_, parts[1] = 5000 as the delay in
    // milliseconds before the automatic stop, and parts[2] = 10 for RATE.
    String[] parts = new String(raw).split(ARG_DELIMITER);
    if (parts.length != 3) {
      throw new IllegalArgumentException("Invalid arguments: " + params);
    }
    // Data left from a previous recording or light readout is discarded.
    synchronized (m_recordedData) {
      m_recordedData.reset();
    }
    // The delegate is shut down so that only this class's listeners interpret the connection until
    // stopRecording re-initializes it.
    m_delegate.terminate();
    // now start - the recording itself is done in the packet listener's `receivingRawData`
    SafeSync sync = new SafeSync();
    // Wakes the sender on any incoming data; it serves only the three setup commands and is
    // removed in the finally block.
    PacketConnectionListener record = new ReportAndDontCareListener(sync);
    m_packetConnection.addPacketConnectionListener(record);
    // Records only bytes outside frames, which is the device's streamed data, and turns LF into
    // blank; it stays attached until stopRecording removes it.
    m_packetListener = new PacketListener() {
      @Override
      protected void receiveByte(byte value, boolean insideFrame) {
        if (!insideFrame) {
          synchronized (m_recordedData) {
            m_recordedData.append(value == LF ? BLANK : value);
          }
        }
      }
    };
    m_packetConnection.addPacketConnectionListener(m_packetListener);
    // Set before the setup commands, so stopRecording still hands the connection back even when a
    // wait below is interrupted.
    m_recording = true;
    try {
      // Holding sync across each send and wait means the listener, which must take the same
      // monitor to notify, cannot signal before the wait has begun.
      synchronized (sync) {
        // The commands go in this order: SIZE 0, then RATE, then START_. Each one waits for the
        // first incoming data or for TIMEOUT.
        m_packetConnection.sendPacket(frame("MEASURE SIZE 0"));
        sync.safeWait(TIMEOUT);
        m_packetConnection.sendPacket(frame("MEASURE RATE " + parts[2]));
        sync.safeWait(TIMEOUT);
        m_packetConnection.sendPacket(frame("MEASURE START_" + parts[0]));
        sync.safeWait(TIMEOUT);
      }
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
    } finally {
      m_packetConnection.removePacketConnectionListener(record);
    }
    // the timer is also reached from other threads
    synchronized (m_timer) {
      m_timer.initialize();
      // A non-numeric second argument throws NumberFormatException here, after the measurement has
      // already been started.
      m_timer.schedule(new StopMeasureTask(), Integer.parseInt(parts[1]));
    }
  }

  /**
   * Synchronized on this, so a stop from terminateMethodRequest and one from StopMeasureTask
   * cannot both pass the m_recording check.
   */
  private synchronized void stopRecording() throws IOException {
    // No recording runs, e.g. the timed stop already ran: the delegate is initialized already.
    if (!m_recording) {
      return;
    }
    m_recording = false;
    // Cancels the pending timed stop.
    synchronized (m_timer) {
      // stop a potential timer
      m_timer.terminate();
    }
    // The order is device stop, then removal of the recording listener, then the handover to the
    // delegate; the recorded bytes stay in m_recordedData for StopMeasureTask to send.
    m_packetConnection.sendPacket(frame("MEASURE STOP"));
    m_packetConnection.removePacketConnectionListener(m_packetListener);
    m_delegate.initialize(m_client, m_packetConnection, m_responseWorker);
  }

  /**
   * Sends the version command with the delegate stopped and collects the bytes inside the reply
   * frame; unless the reply is empty or an echo of the command, it queues them as a flex string
   * response.
   */
  private void readFirmwareVersion() throws ConnectException {
    try {
      final ByteBuffer l_receivedBytes = new ByteBuffer();
      final PacketListener l_listener = new PacketListener() {
        @Override
        protected void receiveByte(byte value, boolean insideFrame) {
          // Only the frame contents are kept, because bytes 2 and 3 themselves never reach
          // receiveByte.
          if (insideFrame) {
            synchronized (l_receivedBytes) {
              LOG.finest("Received byte to FW version request: " + value);
              l_receivedBytes.append(value);
            }
          }
        }
      };
      try {
        m_delegate.terminate();
        m_packetConnection.addPacketConnectionListener(l_listener);
        // Waits until the PacketListener sees the byte 3 that ends the reply, or until TIMEOUT.
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame(VERSION_AMP_SOFT));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
      } finally {
        m_packetConnection.removePacketConnectionListener(l_listener);
        // Runs in the finally block, so the delegate gets the connection back even if the send
        // fails or the wait is interrupted.
        m_delegate.initialize(m_client, m_packetConnection, m_responseWorker);
      }
      // An empty reply, such as after a timeout, sends no response at all.
      if (l_receivedBytes.getSize() > 0) {
        final byte[] bytes = new byte[l_receivedBytes.getSize()];
        l_receivedBytes.copyInto(bytes, 0, 0, l_receivedBytes.getSize());
        // a device answering with an echo of the request is skipped
        final String bytesStr = new String(bytes);
        if (VERSION_AMP_SOFT.equals(bytesStr)) {
          LOG.severe("Got echo to FW version request, will skip the port");
        } else {
          // send asynchronously to server the response
          m_responseWorker.enqueue(new Runnable() {
            @Override
            public void run() {
              ByteBuffer result = new ByteBuffer();
              synchronized (l_receivedBytes) {
                // Example: a reply of 1.23 becomes blank, 4, blank, and then 1.23 in double
                // quotes.
                buildFlexString(l_receivedBytes, result, 0, l_receivedBytes.getSize());
              }
              m_client.readVariableResponse(FIRMWARE_VERSION_IDENTIFIER, result);
            }
          });
        }
      }
    } catch (IOException e) {
      throw new ConnectException(null, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Switches the device head to the light mode named by the identifier's last character and issues
   * four MEASURE LIGHT commands, collecting their frame contents. It queues them as one flex
   * string and finally switches the head back to MEASURE operation.
   */
  private void readLightDistribution(final ItemIdentifier identifier) throws ConnectException {
    try {
      try {
        m_delegate.terminate();
        // Step 1 - activate LIGHT mode
        synchronized (m_receivedETXSync) {
          // Example: a name ending in B sends HEAD OPERATION LIGHT_B.
          char mode = identifier.getName().charAt(identifier.getName().length() - 1);
          m_packetConnection.sendPacket(frame("HEAD OPERATION LIGHT_" + mode));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        // Attached after the mode switch, so that reply is not recorded; a CR inside a frame
        // becomes blank.
        m_packetListener = new PacketListener() {
          @Override
          protected void receiveByte(byte value, boolean insideFrame) {
            if (insideFrame) {
              synchronized (m_recordedData) {
                m_recordedData.append(value == CR ? BLANK : value);
              }
            }
          }
        };
        m_packetConnection.addPacketConnectionListener(m_packetListener);
        // Step 2 - read all relevant variables
        synchronized (m_recordedData) {
          m_recordedData.reset();
        }
        // Step 2.a - first command request "Light channel C0"
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame("MEASURE LIGHT_C0"));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        // A blank between the replies keeps the answers to C0, C1, TH and LIGHT apart in the
        // result.
        m_recordedData.append(BLANK);
        // Step 2.b - second command request "Light channel C1"
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame("MEASURE LIGHT_C1"));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        m_recordedData.append(BLANK);
        // Step 2.c - third command request "Light threshold TH"
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame("MEASURE LIGHT_TH"));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        m_recordedData.append(BLANK);
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame("MEASURE LIGHT"));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        // success
        m_responseWorker.enqueue(new Runnable() {

          @Override
          public void run() {
            // Reads m_recordedData under its monitor when the worker runs it.
            returnMethodResultAsFlexString(identifier);
          }
        });
      } finally {
        // Cleanup runs after success and after failure: the listener is removed, the head returns
        // to MEASURE operation, and only then is the delegate re-initialized.
        m_packetConnection.removePacketConnectionListener(m_packetListener);
        synchronized (m_receivedETXSync) {
          m_packetConnection.sendPacket(frame("HEAD OPERATION MEASURE"));
          m_receivedETXSync.safeWait(TIMEOUT);
        }
        m_delegate.initialize(m_client, m_packetConnection, m_responseWorker);
      }
    } catch (IOException e) {
      throw new ConnectException(null, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private void returnMethodResultAsFlexString(ItemIdentifier identifier) {
    // The buffer is borrowed from BIN and put back in the finally block, so it is reused after
    // methodResultRequest returns.
    ByteBuffer result = (ByteBuffer) BIN.getObject();
    try {
      synchronized (m_recordedData) {
        buildFlexString(m_recordedData, result, 0, m_recordedData.getSize());
      }
      // send according to NAPI4
      m_client.methodResultRequest(identifier, result);
    } finally {
      BIN.putObject(result);
    }
  }

  /**
   * Appends size bytes of data, starting at start, as blank, decimal length, blank, quote, the
   * bytes and quote; for example, three bytes abc become blank, 3, blank, then abc in double
   * quotes. Quotes inside the data are appended unchanged.
   */
  private static void buildFlexString(ByteBuffer data, ByteBuffer flexString, int start, int size) {
    /* build a flex string: blank, length, blank, quoted data */
    flexString.append(BLANK);
    flexString.append(Integer.toString(size).getBytes());
    flexString.append(BLANK);
    flexString.append(QUOTE);
    flexString.append(data, start, size);
    flexString.append(QUOTE);
  }

  /**
   * Special flavor of building a CoLa frame consisting only of ASCII characters.
   */
  private static ByteBuffer frame(String mes) {
    // Byte 2 opens and byte 3 closes the frame, which is what PacketListener looks for; for
    // example, MEASURE STOP becomes 14 bytes.
    return new ByteBuffer().append((byte) 2).append(mes.getBytes()).append((byte) 3);
  }

  /**
   * Runs once on the timer after the requested duration: it ends the recording and queues either
   * the recorded data or error 6 if stopping threw an IOException.
   */
  private final class StopMeasureTask extends TimerTask {
    @Override
    public void run() {
      Runnable task = null;
      try {
        stopRecording();
        task = new Runnable() {
          @Override
          public void run() {
            ByteBuffer result = (ByteBuffer) BIN.getObject();
            try {
              synchronized (m_recordedData) {
                /* split data into maximum blocks */
                int blocks = (m_recordedData.getSize() + MEAS_MAX_BLOCKSIZE - 1) / MEAS_MAX_BLOCKSIZE;
                // More than 1024 blocks, which means over 8388608 bytes, is answered with error 7
                // and no data; the finally block still returns the buffer to BIN.
                if (blocks > MEAS_MAX_NUMBER_OF_BLOCKS) {
                  m_client.errorResponse(7);
                  return;
                }
                // number of blocks first
                result.append(BLANK);
                result.append(Integer.toString(blocks).getBytes());
                // subsequent blocks are split
                for (int i = 0; i < blocks; i++) {
                  int start = i * MEAS_MAX_BLOCKSIZE;
                  int size = Math.min(MEAS_MAX_BLOCKSIZE, m_recordedData.getSize() - start);
                  buildFlexString(m_recordedData, result, start, size);
                }
              }
              m_client.methodResultRequest(MEAS_IDENTIFIER, result);
            } finally {
              BIN.putObject(result);
            }
          }
        };
      } catch (IOException e) {
        task = new Runnable() {
          @Override
          public void run() {
            m_client.errorResponse(6);
          }
        };
      } finally {
        // Enqueued from the finally block, so the client gets an answer whichever way
        // stopRecording ended.
        m_responseWorker.enqueue(task);
      }
    }
  }

  /**
   * Passes every response on to the real client, but throws UnsupportedOperationException for the
   * remote scan, find-me, set network address, join network and device info calls.
   */
  private final class Napi4Client implements INapi4Client {

    private final INapi4Client m_internalDelegate;

    Napi4Client(INapi4Client internalDelegate) {
      m_internalDelegate = internalDelegate;
    }

    @Override
    public void readVariableResponse(ItemIdentifier itemIdentifier, ByteBuffer result) {
      m_internalDelegate.readVariableResponse(itemIdentifier, result);
    }

    @Override
    public void writeVariableResponse(ItemIdentifier itemIdentifier) {
      m_internalDelegate.writeVariableResponse(itemIdentifier);
    }

    @Override
    public void methodInvocationResponse(ItemIdentifier itemIdentifier) {
      m_internalDelegate.methodInvocationResponse(itemIdentifier);
    }

    @Override
    public void methodResultRequest(ItemIdentifier itemIdentifier, ByteBuffer results) {
      m_internalDelegate.methodResultRequest(itemIdentifier, results);
    }

    @Override
    public void terminateMethodResponse(ItemIdentifier itemIdentifier) {
      m_internalDelegate.terminateMethodResponse(itemIdentifier);
    }

    @Override
    public void pollAsyncNegativeResponse() {
      m_internalDelegate.pollAsyncNegativeResponse();
    }

    @Override
    public void setEventRequest(ItemIdentifier itemIdentifier, ByteBuffer result) {
      m_internalDelegate.setEventRequest(itemIdentifier, result);
    }

    @Override
    public void setEventStateResponse(ItemIdentifier itemIdentifier, ByteBuffer result) {
      m_internalDelegate.setEventStateResponse(itemIdentifier, result);
    }

    @Override
    public void errorResponse(int ecode) {
      m_internalDelegate.errorResponse(ecode);
    }

    @Override
    public void reportCommunicationError(String details, Throwable ex) {
      m_internalDelegate.reportCommunicationError(details, ex);
    }

    @Override
    public void remoteScanResponse(ByteBuffer result) {
      throw new UnsupportedOperationException("RemoteScan is not permitted in ODSeries");
    }

    @Override
    public void remoteScanAck() {
      throw new UnsupportedOperationException("RemoteScan is not permitted in ODSeries");
    }

    @Override
    public void joinNetworkResponse(ByteBuffer result) {
      throw new UnsupportedOperationException("Join Network is not permitted in ODSeries");
    }

    @Override
    public void remoteFindMeAck() {
      throw new UnsupportedOperationException("Remote FindMe is not permitted in ODSeries");
    }

    @Override
    public void remoteFindMeResponse(ByteBuffer result) {
      throw new UnsupportedOperationException("Remote FindMe is not permitted in ODSeries");
    }

    @Override
    public void remoteSetNetworkAddressAck() {
      throw new UnsupportedOperationException("Remote SetNetworkAddress is not permitted in ODSeries");
    }

    @Override
    public void remoteSetNetworkAddressResponse(ByteBuffer result) {
      throw new UnsupportedOperationException("Remote SetNetworkAddress is not permitted in ODSeries");
    }

    @Override
    public void deviceInfoResponse(ByteBuffer result) {
      throw new UnsupportedOperationException("Retrieve DeviceInfo is not permitted in ODSeries");
    }

  }

  /**
   * Provides the <code>ITimer</code> interface.
   */
  private final class NaturalTimer implements ITimer {
    /**
     * Created afresh by each initialize and discarded by terminate, so schedule needs initialize
     * first.
     */
    private Timer m_internalDelegate = null;

    @Override
    public void initialize() {
      m_internalDelegate = new Timer();
    }

    @Override
    public void terminate() {
      // Cancels tasks not yet run; does nothing when no timer is active.
      if (m_internalDelegate == null) {
        return;
      }
      // Timer.cancel lets a task that is already running finish, so StopMeasureTask stopping its
      // own timer through stopRecording still enqueues its result.
      m_internalDelegate.cancel();
      m_internalDelegate = null;
    }

    @Override
    public void schedule(TimerTask task, long delay) {
      m_internalDelegate.schedule(task, delay);
    }
  }

  /**
   * Only signals that some data arrived, without looking at it; startRecording uses it to pace its
   * setup commands.
   */
  private static final class ReportAndDontCareListener extends PacketConnectionListener {

    private final SafeSync m_sync;

    ReportAndDontCareListener(SafeSync sync) {
      m_sync = sync;
    }

    @Override
    public void receivingRawData(ByteBuffer data) {
      synchronized (m_sync) {
        m_sync.safeNotify();
      }
    }
  }

  /**
   * Walks each raw chunk byte by byte, tracking whether a byte lies between byte 2 and byte 3, and
   * passes every other byte to receiveByte together with that state.
   */
  private abstract class PacketListener extends PacketConnectionListener {
    
    /**
     * Kept across calls, since a frame may span several received chunks.
     */
    private boolean m_insideFrame = false;

    @Override
    public void receivingRawData(ByteBuffer data) {
      for (int i = 0; i < data.getSize(); i++) {
        byte value = data.getByteAt(i);
        if (value == 2) {
          m_insideFrame = true;
        } else if (value == 3) {
          m_insideFrame = false;
          // notify the waiting sender that the frame is complete
          synchronized (m_receivedETXSync) {
            m_receivedETXSync.safeNotify();
          }
        } else {
          receiveByte(value, m_insideFrame);
        }
      }
    }

    protected abstract void receiveByte(byte value, boolean insideFrame);
  }
}
