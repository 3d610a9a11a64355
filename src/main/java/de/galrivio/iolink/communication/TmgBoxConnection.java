/*
 * Connects to an IO-Link device through an IoLinkMaster2 box handle on port 0, and offers acyclic
 * parameter reads and writes, process-data polling and connection checks. open() creates the
 * handle and starts a daemon thread that polls box events and sets three volatile state flags. It
 * then restarts the port and waits for those flags, or for polled modes, to reach preoperate and
 * then operate. An optional second thread reads process inputs into a preallocated buffer and
 * passes them to the registered listener. close() stops both threads, clears the flags and
 * destroys the handle, and read and write close the connection when the box library throws.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.tmg.IoLinkMaster2;
import de.galrivio.iolink.tmg.v2.Command;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.Mode;
import de.galrivio.iolink.tmg.v2.ReadEventResult;
import de.galrivio.iolink.tmg.v2.ReadRequestResult;
import de.galrivio.iolink.tmg.v2.ReadResult;
import de.galrivio.iolink.tmg.v2.SensorStatusEx;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.iolink.tmg.v2.WriteRequestResult;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TmgBox
 * 
 * This class implements the IIoLinkConnection interface.
 * Connection to the IO-Link device is made using IoLinkMaster2.
 * 
 */
public class TmgBoxConnection implements IIoLinkConnection {

  /**
   * open() keeps trying while its attempt counter is at most this value, so it makes up to four
   * attempts.
   */
  private static final int MAX_OPEN_RETRIES = 3;
  /**
   * isDeviceConnected loops from 0 through this value, so by default it checks the device four
   * times.
   */
  private static final int DEFAULT_RETRY_ATTEMPTS = 3;
  /**
   * Base of the backoff in isDeviceConnected: after failed checks it sleeps 200, 400, 600, then
   * 800 ms (tick * 2 * attempt number).
   */
  private static final long RECONNECT_SLEEP_TICK = 100L;
  /**
   * Milliseconds the process-data worker sleeps between polls; a value of 0 or less makes it poll
   * back to back.
   */
  private static final int DEFAULT_PROCESS_DATA_POLL_DELAY = 100;

  private static final Logger LOG = Logger.getLogger(TmgBoxConnection.class.getName());

  /** The Connection ID */
  private final ConnectionId m_connectionId;
  private String m_boxVersion;
  private MasterInfo m_masterInfo;
  private IIoLinkConnectionListener m_ioLinkConnectionListener;
  private int m_processDataPollDelay = DEFAULT_PROCESS_DATA_POLL_DELAY;
  private int m_retryAttempts = DEFAULT_RETRY_ATTEMPTS;

  /** 
   * Handle to the io link box and device to communicate with 
   */
  private int m_handle;
  
  /**
   * readReq fills this buffer, and read() copies out only the bytes that were reported, so the
   * buffer is never handed to callers.
   */
  private final byte[] m_readBuffer;
  /**
   * This same array goes to the listener on every poll and is overwritten by the next one. Only
   * the first bytesRead bytes are meaningful, and a listener that keeps the data must copy it.
   */
  private final byte[] m_processDataBuffer;
  
  /** The static port is always 0 */
  private static final int PORT = 0;
  
  /** The interval used by polling thread to check for events */
  private static final int EVENT_POLL_INTERVALL = 20;
  
  private Thread m_processDataWorker;
  private Thread m_eventThread;

  /**
   * checkForPreop and checkForDeviceReady sleep this long per cycle, so with the default 500
   * cycles each wait gives up after about 5000 ms.
   */
  private static final int WAITINGTICK   = 10;  //time between 2 checks (in miliseconds)
  /**
   * restartBox also uses this count, as 500 sleeps of 1 ms each.
   */
  private static final int DEFAULT_WAITING_CYCLES = (500);  //how many (default) cycles to wait

  /**
   * The event thread and checkForPreop write these flags and open()'s wait loops read them;
   * volatile makes the event thread's writes visible to the opening thread.
   */
  private volatile boolean m_deviceReady;
  private volatile boolean m_preoperateReady;
  private volatile boolean m_restartReady;
  
  public TmgBoxConnection(ConnectionId connectionId, String boxVersion, MasterInfo masterInfo)
  {
    m_connectionId = connectionId;
    m_boxVersion = boxVersion;
    m_masterInfo = masterInfo;

    // Pre-Allocated buffers in order to not allocate memory in real time thread.
    m_readBuffer = new byte[256];
    m_processDataBuffer = new byte[256];
  }  
  
  /**
   * Makes one TMG_BOX ConnectionId per id string the library reports; an empty result gives an
   * empty list.
   */
  public static List<ConnectionId> findConnectionIds() {
    final List<ConnectionId> connectionIds = new ArrayList<ConnectionId>();
    final String[] boxIds = IoLinkMaster2.findTMGBoxes();
    for (String id : boxIds) {
      ConnectionId connectionId = new ConnectionId(ConnectionType.TMG_BOX, id);
      connectionIds.add(connectionId);
    }
    return connectionIds;
  }
  
  @Override
  public String getBoxVersion() {
    return m_boxVersion;
  }

  @Override
  public ConnectionId getConnectionId() {
    return m_connectionId;
  }

  /**
   * Stops the TmgBox event reading
   */
  private void stopReadingEvents() {
    // Only interrupts the thread. It exits at its current or next sleep, because the interrupt
    // flag stays set even if it is inside readEvent.
    if (m_eventThread != null) {
      m_eventThread.interrupt();
    }
  }
  
  /**
   * Starts the TmgBox event reading thread
   */
  private void startReadingEvents() {
    // Every 20 ms the thread drains all pending events. It keeps reading while the returned status
    // says more events are waiting.
    m_eventThread = new Thread(new Runnable() {
      public void run() {
        while (true) {
          try {
            Thread.sleep(EVENT_POLL_INTERVALL);
          } catch (InterruptedException e1) {
            LOG.info("Event reading thread interrupted");
            // Restores the interrupt status that the caught exception cleared before the thread
            // returns.
            Thread.currentThread().interrupt();
            return;
          }
        
          try {
            ReadEventResult eventResult = IoLinkMaster2.readEvent(m_handle);
            while (eventResult != null)
            {
              final int eventCode = eventResult.getEventCode();
              LOG.info("Event received. EventCode: " + eventCode);
              switch (eventCode) {
              case TmgBoxEvents.EVNT_CODE_S_DEVICELOST:
                // A coming device-lost event clears every flag and notifies the listener. A going
                // one marks the device ready, which also ends the preoperate wait.
                if (eventResult.getMode() == TmgBoxEvents.EVNT_MODE_COMING) {
                  LOG.warning("Received event for connection lost");
                  m_restartReady = false;
                  m_preoperateReady = false;
                  m_deviceReady = false;
                  if (getListener() != null) {
                    getListener().onConnectionLost();
                  }
                } 
                else if(eventResult.getMode() == TmgBoxEvents.EVNT_MODE_GOING) {
                  m_restartReady = false;
                  m_preoperateReady = false;
                  m_deviceReady = true;
                }
                break;
              case TmgBoxEvents.EVNT_CODE_M_PREOPERATE:
                m_restartReady = false;
                m_preoperateReady = true;
                m_deviceReady = false;
                break;
              case TmgBoxEvents.EVNT_CODE_P_RESET:
                m_restartReady = true;
                m_preoperateReady = false;
                m_deviceReady = false;
                break;
              default:
                // Codes with no special case go to the listener, with the sum of mode, instance
                // and type as the detail value.
                int eventDetail = eventResult.getMode() + eventResult.getInstance() +  eventResult.getType();
                final IIoLinkConnectionListener listener = getListener();
                if (listener != null) {
                  listener.onEvent(new EventInfo(eventDetail, eventResult.getEventCode()));
                }
                break;
              }
              
              if (eventResult.getSensorStatusEx().hasEvents()) {
 	        	// read out the other bits of the eventcode if another event is pending
                eventResult = IoLinkMaster2.readEvent(m_handle);
              } else {
        	    // if there are no other eventbits pending (= current valid event was parsed) reset eventresult
        	    eventResult = null;
              }
            }
          } catch (TmgException e) {
            LOG.fine("Exception while reading events: " + e.getMessage() + ". ErrorValue: " + e.getErrorValue());
            // Any library error ends this thread for good, and the flags then stay as they are
            // until open() starts a new thread.
            break;
          }
        }
      }
    },"IOLink Event Thread");
    m_eventThread.setDaemon(true);
    m_eventThread.start();
  }
  
  /** {@inheritDoc} */
  @Override
  public void open() throws IOException {
    boolean done = false;
    int i = 0;

    while (i <= MAX_OPEN_RETRIES && !done) {
      try {
        // Clears flags left by an earlier attempt or connection so they cannot satisfy the waits
        // below.
        resetFlags();
        m_handle = IoLinkMaster2.create(m_connectionId.getConnectionString());
        // The event thread has to run before the restart, or the preoperate and operate events it
        // triggers would be missed.
        startReadingEvents();
        restartBox(DEFAULT_WAITING_CYCLES);
        checkForPreop(DEFAULT_WAITING_CYCLES);
        IoLinkMaster2.setCommand(m_handle, PORT, Command.OPERATE);
        checkForDeviceReady(DEFAULT_WAITING_CYCLES);
        done = true;
      } catch (TmgException e) {
        // Only a TmgException counts as a retryable failure. An IOException from a timed-out wait,
        // or an interrupt, cleans up and ends open() at once.
        ++i;
        stopReadingEvents();
        resetFlags();
        try {
          // Destroy failures are ignored so that cleanup and the retry or rethrow still happen.
          IoLinkMaster2.destroy(m_handle);
        } catch (TmgException e1) {
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        stopReadingEvents();
        resetFlags();
        try {
          IoLinkMaster2.destroy(m_handle);
        } catch (TmgException e1) {
        }
        throw new IOException("Interrupted while opening IOLink device", e);
      } catch (IOException e) {
        stopReadingEvents();
        resetFlags();
        try {
          IoLinkMaster2.destroy(m_handle);
        } catch (TmgException e1) {
        }
        throw e;
      }
    }
    if (!done) {
      throw new IOException("Could not open IOLink device");
    }
  }

  /**
   * Each cycle polls the mode and sends OPERATE again, until the event thread sets the ready flag
   * or 500 cycles pass. For example, 37 cycles are logged as 370 ms.
   */
  private void checkForDeviceReady(int waitingCycles) throws InterruptedException, IOException, TmgException {
    int count = 0;
    while (!m_deviceReady && count < waitingCycles) {
      IoLinkMaster2.getModeEx(m_handle, PORT, false);
      Thread.sleep(WAITINGTICK);
      IoLinkMaster2.setCommand(m_handle, PORT, Command.OPERATE); 
      count++;
    }
    
    if(!m_deviceReady) {
      throw new IOException("Could not connect to IOLink device because the event for OperateState didn't arrive");
    } else {
      LOG.info("Waiting for device ready took: " + count * WAITINGTICK + " ms");
    }
  }

  private void checkForPreop(int waitingCycles) throws InterruptedException, IOException, TmgException {
    int count = 0;
    // The wait also ends if the device is already reported ready. Besides the event, a polled
    // actual mode of PREOP sets the flag directly.
    while (!m_preoperateReady && !m_deviceReady && count < waitingCycles) {
      if (IoLinkMaster2.getModeEx(m_handle, PORT, false).getActualMode() == Mode.SM_MODE_IOLINK_PREOP) {
        m_preoperateReady = true;
      }
      Thread.sleep(WAITINGTICK);
      count++;
    }

    if(!(m_preoperateReady || m_deviceReady)){
      throw new IOException("Could not connect to IOLink device because the event for Preoperate didn't arrive");
    }
    else{
      LOG.info("Waiting for preop ready took: " + count * WAITINGTICK + " ms");
    }
  }

  /**
   * A port in RESET mode is switched into IO-Link mode, and any other mode gets a RESTART command.
   * After that it always waits at least waitingCycles milliseconds in 1-ms sleeps, whatever the
   * outcome.
   */
  private void restartBox(int waitingCycles) throws TmgException, InterruptedException, IOException {

    Mode lastActualMode = IoLinkMaster2.getModeEx(m_handle, PORT, false).getActualMode(); // get actual ModeEx
	if (lastActualMode == Mode.SM_MODE_RESET)
	{
	  IoLinkMaster2.setIOLinkMode(m_handle, PORT); // start IO-Link
	}
	else
	{
	  IoLinkMaster2.setCommand(m_handle, PORT, Command.RESTART);
	}

	for(int i = 0; i<waitingCycles; i++)
	{
      Thread.sleep(1L); // pass 1 ms (prevent from blocking the thread completely)
	}
  }

  private void resetFlags() {
    m_deviceReady = false;
    m_preoperateReady = false;
    m_restartReady = false;
  }

  /** {@inheritDoc} */
  @Override
  public void close() throws IOException {
    // The process-data worker is stopped before the handle is destroyed, so it cannot poll a
    // destroyed handle. The handle is then zeroed.
    try {
      setProcessDataEnabled(false);
      stopReadingEvents();
      resetFlags();
      IoLinkMaster2.destroy(m_handle);
      m_handle = 0;
    } catch (TmgException e) {
      throw new IOException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public byte[] read(int index, int subIndex) throws IoLinkError,
  IOException, InterruptedException {

    try {
      ReadRequestResult readRequestResult = IoLinkMaster2.readReq(m_handle, PORT, index,
          subIndex, m_readBuffer);

      // A nonzero device error code becomes an IoLinkError that carries the error and additional
      // codes, and the connection stays open. Only a library exception closes it.
      if (readRequestResult.getErrorCode() != 0) {
        String msg = MessageFormat.format(
            "Error reading index {0} subindex {1} from device.", index,
            subIndex); //$NON-NLS-1$
        throw new IoLinkError(msg, readRequestResult.getErrorCode(),
            readRequestResult.getAdditionalCode());
      }else{
        // For example, a reply of 4 bytes gives a 4-byte array, even though the shared buffer
        // holds 256.
        int bytesToRead = readRequestResult.getBytesRead();
        byte[] result = new byte[bytesToRead];
        System.arraycopy(m_readBuffer, 0, result, 0, bytesToRead);
        return result;
      }
    } catch (TmgException e) {
      close();
      throw new IOException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void write(int index, int subIndex, byte[] value) throws IoLinkError,
  IOException, InterruptedException {
    try {
      WriteRequestResult writeRequestResult;
      // Writes the whole array; a null value throws NullPointerException at value.length.
      writeRequestResult = IoLinkMaster2.writeReq(m_handle,
          PORT, index, subIndex, value, value.length);

      if (writeRequestResult.getErrorCode() != 0) {
        String msg = MessageFormat.format(
            "Error writing index {0} subindex {1} to device.", index,
            subIndex); //$NON-NLS-1$
        throw new IoLinkError(msg, writeRequestResult.getErrorCode(),
            writeRequestResult.getAdditionalCode());
      }      
    } catch (TmgException e) {
      close();
      throw new IOException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void checkConnection() throws IOException {
    if (!isDeviceConnected()) {
      LOG.warning("Sensor was disconnected from Box."); //$NON-NLS-1$
      throw new IOException("Disconnected!"); //$NON-NLS-1$
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isProcessDataEnabled() {
    // Enabled means that a worker thread object exists, whether or not it is still running.
    return m_processDataWorker != null;
  }

  /** {@inheritDoc} */
  @Override
  public void setProcessDataEnabled(boolean enabled) {
    // Asking for the current state again does nothing, so a worker is never started twice.
    if (isProcessDataEnabled() == enabled) {
      return;
    }
    if (enabled) {
      m_processDataWorker = new Thread("TmgBox-ProcessDataWorker") {
        @Override
        public void run() {
          try {
            while (!Thread.interrupted()) {
              pollProcessData();
              if (m_processDataPollDelay > 0) {
                Thread.sleep(m_processDataPollDelay);
              }
            }
          } catch (InterruptedException e) {
            // expected, so leave the thread
          }
        }
      };
      // Non-daemon, so a running worker keeps the JVM alive until process data is disabled.
      m_processDataWorker.setDaemon(false);
      m_processDataWorker.start();
    } else {
      try {
        m_processDataWorker.interrupt();
        // Waits for the poll in progress to finish before the worker reference is dropped.
        m_processDataWorker.join();
      } catch (InterruptedException e) {
        LOG.log(Level.WARNING, "Error joining to worker thread", e); //$NON-NLS-1$
      }
      m_processDataWorker = null;
    }
  }

  /** {@inheritDoc} */
  @Override
  public int getProcessDataPollDelay() {
    return m_processDataPollDelay;
  }

  /** {@inheritDoc} */
  @Override
  public void setProcessDataPollDelay(int processDataPollDelay) {
    m_processDataPollDelay = processDataPollDelay;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDeviceConnected() {
    try {
      for (int i = 0; i <= m_retryAttempts; ++i) {
        LOG.info("Check if sensor is connected to " + m_connectionId + " attempt #" + (i + 1) + " of " + m_retryAttempts);
        SensorStatusEx status = IoLinkMaster2.getModeEx(m_handle, PORT, true).getSensorStatusEx();
        // Counts as connected only when the sensor state is known and reports connected. Any
        // exception ends the checks with false.
        if (status.isSensorStateKnown() && status.isConnected()) {
          // Device state is read and connected, so we are happy
          return status.isConnected();
        }
        Thread.sleep(RECONNECT_SLEEP_TICK * 2 * (i + 1));
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag and reports not connected.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // treated as not connected
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setListener(IIoLinkConnectionListener ioLinkConnectionListener) {
    m_ioLinkConnectionListener = ioLinkConnectionListener;
  }

  @Override
  public IIoLinkConnectionListener getListener() {
    return m_ioLinkConnectionListener;
  }

  private void pollProcessData() {
    // A local copy makes the null check and the calls below use the same listener even if
    // setListener runs meanwhile.
    final IIoLinkConnectionListener listener = m_ioLinkConnectionListener;
    if (listener == null) {
      return;
    }

    try {
      ReadResult readResult = null;
      readResult = IoLinkMaster2.readInputs(m_handle, PORT, m_processDataBuffer);
      SensorStatusEx status = readResult.getSensorStatus();
      // Connection loss needs a known state. With an unknown state, valid process data is still
      // delivered.
      boolean connectionLost = status.isSensorStateKnown() && !status.isConnected();

      if (connectionLost) {
        LOG.warning("Connection lost."); //$NON-NLS-1$
        listener.onConnectionLost();
      } else if (status.isProcessDataValid()) {
        int bytesRead = readResult.getBytesRead();
        listener.onProcessData(m_processDataBuffer, bytesRead);
      }
    } catch (TmgException e) {
      try {
        close();
      } catch (IOException e1) {
        // ignore
      }
      // Ends the worker loop, since close ran on this worker thread.
      Thread.currentThread().interrupt();
      LOG.log(Level.WARNING, "Error polling process data", e); //$NON-NLS-1$
    }
  }
}
