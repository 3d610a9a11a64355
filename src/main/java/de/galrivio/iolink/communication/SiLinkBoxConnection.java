/*
 * Connects the IO-Link layer to a SiLink box through a driver from DriverFactory and a frame
 * handler built on top of it. The constructor only resolves the driver. open() opens the driver,
 * builds a frame handler from parameters read back from the master and registers the inner
 * listener. read and write wrap index requests in ServicePDU objects and turn the reply's service
 * code into data or an IoLinkError. Frame handler callbacks go to the inner listener, which
 * forwards process data and decoded diagnosis events to the connection listener. close() stops the
 * cycle, detaches the listener and closes the driver.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.common.EventInstance;
import de.galrivio.iolink.communication.common.EventMode;
import de.galrivio.iolink.communication.common.EventType;
import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.D2xxDriver;
import de.galrivio.iolink.communication.silink.driver.D2xxIdentifier;
import de.galrivio.iolink.communication.silink.driver.DriverException;
import de.galrivio.iolink.communication.silink.driver.DriverFactory;
import de.galrivio.iolink.communication.silink.driver.IDriver;
import de.galrivio.iolink.communication.silink.framehandler.FrameHandlerException;
import de.galrivio.iolink.communication.silink.framehandler.FrameHandlerFactory;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandler;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandlerListener;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for communication via SiLink Box.
 */
public class SiLinkBoxConnection implements IIoLinkConnection {
    private static final Logger LOG = Logger.getLogger(SiLinkBoxConnection.class.getName());

    /**
     * Receives process data and events from the inner listener; while it is null, both are
     * dropped.
     */
    private IIoLinkConnectionListener m_connectionListener;
    /**
     * Null before open(), after a failed open() and after close(); read, write and the process
     * data getters dereference it directly, so they need a successful open() first.
     */
    private IFrameHandler m_frameHandler;
    /**
     * Kept apart from the frame handler so that a delay set before open() is applied when open()
     * creates the handler.
     */
    private int m_pollDelay = IFrameHandler.DEFAULT_CYCLE_DELAY;
    private final ConnectionId m_connectionId;
    private final IDriver m_driver;
    /**
     * Holds the value passed to the constructor; nothing in this class asks the box for it.
     */
    private String m_boxVersion;
    /**
     * A single instance is reused so that removeListener in close() detaches the same object that
     * open() registered.
     */
    private final MyFrameHandlerListener m_frameHandlerListener;

    /**
     * Constructor.
     * 
     * @param connectionId the connection id whose connection string identifies the box.
     * @param boxVersion the firmware version.
     */
    public SiLinkBoxConnection(ConnectionId connectionId, String boxVersion) {
        m_connectionId = connectionId;
        m_boxVersion = boxVersion;

        // The driver is looked up by the connection string but not opened; open() does that.
        final D2xxIdentifier identifier = new D2xxIdentifier(connectionId.getConnectionString());
        m_driver = DriverFactory.getInstance().getD2xxDriver(identifier);
        m_frameHandlerListener = new MyFrameHandlerListener();
    }

    /**
     * Static Driver helper for finding available Boxes.
     * 
     * @return A list of connection IDs.
     */
    public static List<ConnectionId> findConnectionIds() {
        // Returns an empty list when no box is found; each identifier becomes a SILINK_BOX
        // connection id.
        final List<ConnectionId> result = new ArrayList<ConnectionId>();

        for (String id : D2xxIdentifier.findD2xxBoxes()) {
            result.add(new ConnectionId(ConnectionType.SILINK_BOX, id));
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#getBoxVersion()
     */
    @Override
    public String getBoxVersion() {
        return m_boxVersion;
    }

    /**
     * @see de.galrivio.iolink.communication.IIoLinkConnection#getConnectionId()
     */
    @Override
    public ConnectionId getConnectionId() {
        return m_connectionId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#checkConnection()
     */
    @Override
    public void checkConnection() throws IOException {
        // Probes the device with a real read instead of a cached flag, so each check costs one
        // request round trip.
        if (!isDeviceConnected()) {
            LOG.warning("Sensor was disconnected from Box.");
            throw new IOException("Disconnected!");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#open()
     */
    @Override
    public void open() throws IOException {
        // True only while the driver is open but setup is unfinished; the finally block uses it to
        // undo a partial open.
        boolean closeDriver = false;
        try {
            m_driver.open();
            // From here on, any exception, checked or unchecked, leaves closeDriver true, so the
            // driver is closed and m_frameHandler is reset.
            closeDriver = true;
            // TODO how to handle inner driver/framehandler lifecycle? nothing
            // defined!
            m_frameHandler = createFrameHandler(m_driver);
            // Applies a delay set through setProcessDataPollDelay before open().
            m_frameHandler.setCycleDelay(m_pollDelay);
            m_frameHandler.addListener(m_frameHandlerListener);
            // Reached only when every setup step succeeded; clearing the flag keeps the open
            // driver and the new handler.
            closeDriver = false;
        } catch (DriverException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        } finally {
            // If m_driver.open() itself threw, the flag is still false and nothing is closed; a
            // close failure here is only logged, so the original exception is the one that
            // propagates.
            if (closeDriver) {
                m_frameHandler = null;
                try {
                    m_driver.close();
                } catch (DriverException e) {
                    LOG.log(Level.WARNING, "Error closing driver after failed open.", e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#close()
     */
    @Override
    public void close() throws IOException {
        try {
            // When open() never completed, the handler part is skipped and only the driver close
            // is issued.
            if (m_frameHandler != null) {
                try {
                    if (m_frameHandler.isCycleRunning()) {
                        m_frameHandler.stopCycle();
                    }
                } catch (FrameHandlerException e) {
                    // A failure while stopping the cycle is only logged, so the listener is still
                    // removed and the driver still closed.
                    LOG.log(Level.WARNING, "Error stopping process data cycle on close.", e);
                }
                m_frameHandler.removeListener(m_frameHandlerListener);
                m_frameHandler = null;
            }

            m_driver.close();
        } catch (DriverException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#read(int, int)
     */
    @Override
    public byte[] read(final int index, final int subIndex) throws IoLinkError, IOException, InterruptedException {
        final ServicePDU requestSPDU = new ServicePDU(ServicePDU.READ_INDEX, index, 0);

        try {
            // Frame handler failures reach the caller as IOException through the catch below;
            // failures the device reports reach it as IoLinkError.
            final ServicePDU replySPDU = m_frameHandler.transferSPDU(requestSPDU);
            final int service = replySPDU.getService();

            // A READ_FAILED reply carries two error bytes, which go into the IoLinkError. Any
            // reply other than READ_FAILED or READ_OK counts as an invalid response.
            if (service == ServicePDU.READ_FAILED) {
                final byte[] errorbytes = replySPDU.getDataBytes();
                throw new IoLinkError(MessageFormat.format(
                        "Error reading index {0} subindex {1} from device.", index, subIndex), errorbytes[0],
                        errorbytes[1]);
            }

            if (service != ServicePDU.READ_OK) {
                throw new IoLinkError(NapiError.IOL_READ_INVALID_SERVICE_RESPONSE);
            }
            // On READ_OK, the reply's data bytes are the parameter value.
            return replySPDU.getDataBytes();
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#write(int, int,
     * byte[])
     */
    @Override
    public void write(final int index, final int subIndex, final byte[] data) throws IoLinkError, IOException,
            InterruptedException {
        try {
            final ServicePDU requestSPDU = new ServicePDU(ServicePDU.WRITE_INDEX, index, 0, data);

            // Nothing is returned on success; only the reply's service code is checked.
            final ServicePDU replySPDU = m_frameHandler.transferSPDU(requestSPDU);
            final int service = replySPDU.getService();

            // Mirrors read(): WRITE_FAILED carries two error bytes, WRITE_OK is success, and
            // anything else is an invalid response.
            if (service == ServicePDU.WRITE_FAILED) {
                final byte[] errorbytes = replySPDU.getDataBytes();
                throw new IoLinkError(MessageFormat.format(
                        "Error writing index {0} subindex {1} to device.", index, subIndex), errorbytes[0],
                        errorbytes[1]);
            }

            if (service != ServicePDU.WRITE_OK) {
                throw new IoLinkError(NapiError.IOL_WRITE_INVALID_SERVICE_RESPONSE);
            }
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#isProcessDataEnabled()
     */
    @Override
    public boolean isProcessDataEnabled() {
        // Process data counts as enabled exactly while the frame handler's cycle runs.
        return m_frameHandler.isCycleRunning();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.iolink.communication.IIoLinkConnection#setProcessDataEnabled(
     * boolean)
     */
    @Override
    public void setProcessDataEnabled(final boolean enabled) {
        // Already in the requested state, so there is nothing to start or stop.
        if (enabled == isProcessDataEnabled()) {
            return;
        }

        try {
            if (enabled) {
                m_frameHandler.startCycle();

            } else {
                m_frameHandler.stopCycle();
            }
        } catch (FrameHandlerException e) {
            // A FrameHandlerException from start or stop is logged at FINE and swallowed, so
            // callers must query isProcessDataEnabled to learn whether the change took effect.
            LOG.log(Level.FINE, "Waiting for cycle worker to join was interrupted.", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.iolink.communication.IIoLinkConnection#getProcessDataPollDelay()
     */
    @Override
    public int getProcessDataPollDelay() {
        // Reads the live handler, so it needs an open connection, unlike the setter, which also
        // works before open().
        return m_frameHandler.getCycleDelay();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.iolink.communication.IIoLinkConnection#setProcessDataPollDelay(
     * int)
     */
    @Override
    public void setProcessDataPollDelay(final int pollDelay) {
        m_pollDelay = pollDelay;
        if (m_frameHandler != null) {
            m_frameHandler.setCycleDelay(pollDelay);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.iolink.communication.IIoLinkConnection#isDeviceConnected()
     */
    @Override
    public boolean isDeviceConnected() {
        // Index 0 is read only as a probe and its data is discarded; any exception, IoLinkError
        // included, counts as disconnected.
        boolean connected = false;
        try {
            read(0, 0);
            connected = true;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt status, so it is set
                // again for callers further up the stack.
                Thread.currentThread().interrupt();
            }
        }

        return connected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#setListener(de.galrivio.
     * iolink.communication.IIoLinkConnectionListener)
     */
    @Override
    public void setListener(final IIoLinkConnectionListener listener) {
        m_connectionListener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.iolink.communication.IIoLinkConnection#getListener()
     */
    @Override
    public IIoLinkConnectionListener getListener() {
        return m_connectionListener;
    }

    /**
     * Exposes the inner handler, which is null before open() and after close().
     */
    public IFrameHandler getFrameHandler() {
        return m_frameHandler;
    }

    public void setStatsEnabled(boolean enabled) {
        // Statistics exist only on the concrete D2xx driver; any other driver makes this method
        // throw.
        if (!(m_driver instanceof D2xxDriver)) {
            throw new UnsupportedOperationException("current driver doesn't support stats.");
        }
        ((D2xxDriver) m_driver).getStats().setEnabled(enabled);
    }

    public void resetStats() {
        if (!(m_driver instanceof D2xxDriver)) {
            throw new UnsupportedOperationException("current driver doesn't support stats.");
        }
        ((D2xxDriver) m_driver).getStats().reset();
    }

    /**
     * Unlike the two methods above, returns placeholder text instead of throwing when the driver
     * has no statistics.
     */
    public String getStats() {
        if (m_driver instanceof D2xxDriver) {
            return ((D2xxDriver) m_driver).getStats().toString();
        }
        return "No stats.";
    }

    /**
     * Works in two passes. A probe handler with zero settings reads the master's seven parameters,
     * and a second handler built from parameters 5 and 6 is returned. The probe handler is used
     * only to read and write master parameters.
     */
    private IFrameHandler createFrameHandler(IDriver d2xxDriver) throws DriverException, InterruptedException,
            FrameHandlerException {
        // first step: create an IFrameHandler with min. cycletime, and minimum
        // odata-length
        final FrameHandlerFactory frameHandlerFactory = FrameHandlerFactory.getInstance();
        // This handler is never returned; it serves only for parameter access on the same driver.
        final IFrameHandler frameHandler = frameHandlerFactory.getFrameHandler(d2xxDriver, 0, 0);

        // reset port before playing around with parameters!
        d2xxDriver.resetPort(1);

        // read all parameters
        final byte[] parameters = new byte[7];

        // Indices 0 through 6 fill the array. The bytes stay signed and are masked with 0xFF when
        // used, so a stored byte of -56 becomes 200.
        for (byte index = 0; index < 7; index++) {
            parameters[index] = frameHandler.readParameter(index);
        }

        // set minimal IO-length and cycletime determined by master
        final IFrameHandler newFrameHandler = frameHandlerFactory.getFrameHandler(d2xxDriver,
                (parameters[5] & 0xFF), (parameters[6] & 0xFF));

        // issue a port reset to enable the new parameters
        frameHandler.writeParameter((byte) 0, (byte) 0x99);

        // The returned handler carries the master's values; open() then sets its delay and
        // listener.
        return newFrameHandler;
    }

    /**
     * handleEvent sets m_processDataValid from the diagnosis byte, and onNewProcessIn reads it to
     * decide whether to forward data.
     */
    private class MyFrameHandlerListener implements IFrameHandlerListener {
        // check for event if diagnosis changes
        private volatile boolean m_handlingEvent = false;
        // ignore process data handling if bit is set in diagnosis
        private boolean m_processDataValid = true;
        // preallocated byte array to avoid alloc/free over and over again
        private final byte[] m_processDataBuffer = new byte[256];

        public MyFrameHandlerListener() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * de.galrivio.iolink.communication.silink.framehandler.IFrameHandlerListener
         * #onNewProcessIn()
         */
        @Override
        public void onNewProcessIn() {
            // The outer fields are copied into locals so that a close() that nulls m_frameHandler
            // between the check and the use cannot cause a NullPointerException.
            final IFrameHandler frameHandler = m_frameHandler;
            final IIoLinkConnectionListener connectionListener = m_connectionListener;
            if (frameHandler != null && connectionListener != null) {
                try {
                    final int processInLength = frameHandler.getProcessInLength();
                    // The same 256-byte buffer is refilled on each call, so its contents are
                    // overwritten by the next process data update.
                    frameHandler.getProcessIn(m_processDataBuffer);

                    // Data is still read while marked invalid, but it is not forwarded.
                    if (m_processDataValid) {
                        connectionListener.onProcessData(m_processDataBuffer, processInLength);
                    }
                } catch (FrameHandlerException e) {
                    LOG.log(Level.WARNING, "Error obtaining process data", e);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * de.galrivio.iolink.communication.silink.framehandler.IFrameHandlerListener
         * #onEventAvailable()
         */
        @Override
        public synchronized void onEventAvailable() {
            // TODO use identical handling of event for press/release? i think
            // better than different each time!?

            // check if event handling running, this is important because
            // storing the event const 2s without feedback from user (= releasing
            // diagnosis)
            // will result in calling this method again and again if another
            // user in the network stores an event (diagnosis bit toggles on the
            // master
            if (m_handlingEvent) {
                // Java monitors are reentrant, so synchronized alone would not stop a nested call
                // on the same thread; the flag drops such a call while handling is in progress.
                return;
            }
            m_handlingEvent = true;

            try {
                handleEvent();
            } catch (FrameHandlerException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that one failed handling does not block all later events;
                // the errors above are only printed.
                m_handlingEvent = false;
            }
        }

        /**
         * Reads diagnosis address 0 and then sends either one event per changed source or one
         * event derived from the low bits. The finally block writes the value back at address 0,
         * even when a read or the listener throws.
         */
        private void handleEvent() throws FrameHandlerException, InterruptedException {
            final IIoLinkConnectionListener connectionListener = m_connectionListener;

            // TODO create abstraction layer for diagnostic bits!
            // read diagnosis byte
            final byte diagnosis = m_frameHandler.readDiagnosis((byte) 0)[0];

            // check flags
            final boolean onChangeEvents = (diagnosis & 0x80) != 0;
            // Bit 6 set marks process data as invalid; the result is stored for onNewProcessIn.
            final boolean processDataValid = ((diagnosis & 0x40) == 0);

            try {
                m_processDataValid = processDataValid;

                // on change events are indicated with bit 7. event details
                // for all changed event sources can be read.
                if (onChangeEvents) {
                    // try each event source
                    for (byte eventSource = 0; eventSource < 5; eventSource++) {
                        // check if event source changed
                        final byte sourceBit = (byte) (1 << eventSource);

                        // Sources 0 to 4 map to bits 0 to 4. Each source owns three diagnosis
                        // addresses starting at 1 + 3 * source, so source 2 uses 7 for the code
                        // and 8 and 9 for the qualifier.
                        if ((sourceBit & diagnosis) != 0) {
                            // obtain event details
                            final byte codeAdress = (byte) (1 + eventSource * 3);
                            final byte eventCode = m_frameHandler.readDiagnosis(codeAdress)[0];
                            final byte highQualifierAddr = (byte) (codeAdress + 1);
                            final int highInstQualifier = m_frameHandler.readDiagnosis(highQualifierAddr)[0];
                            final int lowInstQualifier = m_frameHandler
                                    .readDiagnosis((byte) (highQualifierAddr + 1))[0];
                            // Both bytes are masked before they are combined so that sign
                            // extension cannot spill into the high bits; a high byte of 0x92 and a
                            // low byte of 0x34 give 0x9234, not a negative value.
                            final int instQualifier = ((highInstQualifier & 0xFF) << 8) | (lowInstQualifier & 0xFF);

                            // handle it...
                            if (connectionListener != null) {
                                // One event is sent per changed source, in order from source 0 to
                                // source 4.
                                connectionListener.onEvent(new EventInfo(eventCode, instQualifier));
                            }
                        }
                    }
                } else {
                    // TODO handle user diagnostics!
                    final boolean simError = (diagnosis & 0x10) != 0;
                    final boolean diagWarn = (diagnosis & 0x08) != 0;
                    final boolean diagError = (diagnosis & 0x04) != 0;
                    final boolean diagFatal = (diagnosis & 0x02) != 0;
                    final boolean deviationEvent = (diagnosis & 0x01) != 0;

                    // The code is the low five bits, so it carries every flag tested above; a
                    // diagnosis of 0x0C yields code 12.
                    final byte eventCode = (byte) (diagnosis & 0x1F);

                    EventInfo event = null;

                    // The checks form a priority order: deviation, warning, error, fatal, then
                    // simulation. With both the warning and error bits set, only a WARNING event
                    // is sent, and with none of bits 0 to 4 set, no event is produced.
                    if (deviationEvent) {
                        // TODO is this correct? DeviceStatus = 1 in manual ->
                        // deviation over iolink thru master -> example safezone
                        // violation -> STRANGE: event applicaton, but code 0 !?
                        event = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.INFORMATION,
                                EventInstance.APPLICATION, eventCode);
                    } else if (diagWarn) {
                        event = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.WARNING,
                                EventInstance.APPLICATION, eventCode);
                    } else if (diagError) {
                        event = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR, EventInstance.APPLICATION,
                                eventCode);
                    } else if (diagFatal) {
                        event = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR, EventInstance.APPLICATION,
                                eventCode);
                    } else if (simError) {
                        // Only the simulation case uses an UNKNOWN instance.
                        event = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR, EventInstance.UNKNOWN,
                                eventCode);
                    }

                    if (event != null && connectionListener != null) {
                        connectionListener.onEvent(event);
                    }
                }
            } finally {
                // reset the diagnosis to down level
                m_frameHandler.writeDiagnosis((byte) 0, diagnosis);
            }
        }

        /**
         * Cycle state changes need no handling here.
         */
        @Override
        public void onCycleStateChanged() {
        }
    }
}
