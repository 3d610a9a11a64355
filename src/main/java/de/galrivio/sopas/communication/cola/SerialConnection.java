/*
 * Opens a serial port described by a ConnectInfo and exposes it as an input stream and an output
 * stream. The constructor asserts through Assert.evalAssertion that the five keys PORTNAME,
 * BAUDRATE, DATABITS, STOPBITS and PARITY are present. connect waits briefly, turns those strings
 * into a Serialio SerialConfig, opens the port and only then builds the two streams. disconnect
 * closes the streams and the port and resets the stream fields, so the getters return null before
 * the first connect and after a disconnect. Connect, disconnect and the getters share the instance
 * lock, and every write on the output stream first checks through isConnected that the port is
 * still open.
 */
package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Driver for Serial COM ports.
 */
final class SerialConnection implements IStreamConnection {

    // === constants =========================================================

    private static final long CONNECT_DELAY = 200L; // 200ms

    /**
     * Value passed to SerInputStream.setNapTime when connect creates the input stream.
     */
    private static final int SERIALPORT_NAPTIME = 1;

    /**
     * Write timeout that each output stream sets on itself in its constructor through
     * setWriteTimeout.
     */
    private static final int WRITE_TIMEOUT = 1000;

    private static final Logger LOG = Logger.getLogger(SerialConnection.class.getName());

    // === members ===========================================================

    private final ConnectInfo m_connectInfo;

    /**
     * Created once per instance and reused across connect/disconnect cycles; only its config and
     * open state change.
     */
    private final SerialPortProxy m_port;

    /**
     * Null until connect succeeds and again after disconnect; getOutputStream returns this
     * reference directly.
     */
    private SynchronizedOutputStream m_outputStream;

    /**
     * Set up alongside m_outputStream in connect and cleared with it in disconnect.
     */
    private SerInputStream m_inputStream;

    // === initialization ====================================================

    static {
        // Starts a daemon thread that sleeps forever and never terminates.
        new Thread() {
            {
                // setDaemon has to run before start, because Thread throws
                // IllegalThreadStateException once it is started; as a daemon the thread does not
                // keep the JVM alive.
                setDaemon(true);
                start();
            }

            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(Integer.MAX_VALUE);
                    } catch (InterruptedException e) {
                        // do not terminate
                    }
                }
            }
        };
    }

    /**
     * Construct instance for the specified serial port.
     * 
     * @param connectInfo      parameters for connecting.
     */
    SerialConnection(ConnectInfo connectInfo) {
        // Only the presence of the keys is checked here; their values are parsed, and may be
        // rejected, later in connect through createConfig.
        Assert.evalAssertion(connectInfo != null);
        Assert.evalAssertion(connectInfo.containsKey("PORTNAME"));
        Assert.evalAssertion(connectInfo.containsKey("BAUDRATE"));
        Assert.evalAssertion(connectInfo.containsKey("DATABITS"));
        Assert.evalAssertion(connectInfo.containsKey("STOPBITS"));
        Assert.evalAssertion(connectInfo.containsKey("PARITY"));

        m_connectInfo = connectInfo;
        m_port = new SerialPortProxy();
        m_outputStream = null;
        m_inputStream = null;
    }

    // === public methods ====================================================

    /*
     * (non-Javadoc)
     * 
     * @see IStreamConnection#connect()
     */
    @Override
    public void connect() throws IOException {
        /*
         * Wait before opening the port.
         */
        try {
            // The delay runs before the lock is taken, so other synchronized calls such as
            // isConnected are not blocked during the wait.
            Thread.sleep(CONNECT_DELAY);
        } catch (InterruptedException e) {
            // An interrupt cuts the wait short, but the port is still opened; the interrupt flag
            // is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }

        synchronized (this) {
            /*
             * Parse the connection parameters.
             */
            try {
                // Bad values throw IllegalArgumentException (NumberFormatException for non-numeric
                // strings), which the IOException handler below does not catch, so they reach the
                // caller unchanged.
                SerialConfig config = createConfig(m_connectInfo);

                /*
                 * Configure and open the COM driver.
                 */
                m_port.setConfig(config);
                // If open throws, neither stream is created and control passes to the handler.
                m_port.open();

                /*
                 * Create streams.
                 */
                m_outputStream = new SynchronizedOutputStream();
                // The streams are built only after open succeeds; the output stream's constructor
                // also sets its write timeout.
                m_inputStream = new SerInputStream(m_port);
                m_inputStream.setNapTime(SERIALPORT_NAPTIME);

                LOG.log(Level.FINE, "Connected: " + m_connectInfo);
            } catch (IOException ex) {
                /*
                 * If the port is held by someone else, Serialio throws an exception like this:
                 * Serialio.SerialPortLocal[0]: Port is already open
                 */
                if (isConnectionBusy(ex)) {
                    // A port held elsewhere is reported as ConnectionBusyException, which wraps
                    // the original, so callers can tell it apart from other I/O errors.
                    throw new ConnectionBusyException(ex);
                }
                // Every other I/O failure is rethrown as it is.
                throw ex;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see IStreamConnection#disconnect()
     */
    @Override
    public synchronized void disconnect() throws IOException {
        LOG.log(Level.FINE, "Disonnecting: " + m_connectInfo);

        // Output is closed before input, and both before the port; the fields are nulled so later
        // getter calls return null rather than closed streams.
        Safely.close(m_outputStream);
        m_outputStream = null;
        Safely.close(m_inputStream);
        m_inputStream = null;
        m_port.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see IStreamConnection#isConnected()
     */
    @Override
    public synchronized boolean isConnected() {
        // Reflects only the port's open state; SynchronizedOutputStream calls this before every
        // write.
        return m_port.isOpen();
    }

    /*
     * (non-Javadoc)
     * 
     * @see IStreamConnection#getInputStream()
     */
    @Override
    public synchronized InputStream getInputStream() {
        return m_inputStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IStreamConnection#getOutputStream()
     */
    @Override
    public synchronized OutputStream getOutputStream() {
        return m_outputStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows the port name; a PORTNAME value that is not a String causes a ClassCastException.
        return (String) m_connectInfo.get("PORTNAME");
    }

    // === private methods ===================================================

    /**
     * Create Serialio config object.
     *
     * @param connectInfo      parameters for connecting.
     */
    private static final SerialConfig createConfig(ConnectInfo connectInfo) {
        // Each parameter is read as a String and mapped through a switch to the value its
        // SerialConfig setter takes. Any value outside the listed cases throws
        // IllegalArgumentException naming that value, so a config is returned only when all four
        // parameters match.
        SerialConfig config = new SerialConfig();

        config.setPortName((String) connectInfo.get("PORTNAME"));
       
        String baudrate = (String) connectInfo.get("BAUDRATE");        
        // Example: BAUDRATE "9600" parses to 9600 and sets bit rate 7, while "14400" reaches
        // default and throws. The 250000 and 500000 cases pass the rate itself rather than a small
        // code.
        switch (Integer.parseInt(baudrate)) {
            case 1200:
                config.setBitRate(4);
                break;
            case 2400:
                config.setBitRate(5);
                break;
            case 4800:
                config.setBitRate(6);
                break;
            case 9600:
                config.setBitRate(7);
                break;
            case 19200:
                config.setBitRate(8);
                break;
            case 38400:
                config.setBitRate(9);
                break;
            case 57600:
                config.setBitRate(10);
                break;
            case 115200:
                config.setBitRate(11);
                break;
            case 230400:
                config.setBitRate(12);
                break;
            case 250000:
                config.setBitRate(250000);
                break;
            case 460800:
                config.setBitRate(13);
                break;
            case 500000:
                config.setBitRate(500000);
                break;
            case 921600:
                config.setBitRate(14);
                break;
            default:
                throw new IllegalArgumentException("Baudrate not supported: "+baudrate);
        }
        
        String databits = (String) connectInfo.get("DATABITS");
        // Only 5 to 8 data bits are accepted; for example "8" sets 3.
        switch(Integer.parseInt(databits)) {
            case 5:
                config.setDataBits(0);
                break;
            case 6:
                config.setDataBits(1);
                break;
            case 7:
                config.setDataBits(2);
                break;
            case 8:
                config.setDataBits(3);
                break;
            default:
                throw new IllegalArgumentException("Databits not supported: "+databits);
        }
        
        String parity = (String) connectInfo.get("PARITY");
        // Only the first letter counts, in either case: "Even" and "e" both set 2, and "None" sets
        // 0. An empty string throws StringIndexOutOfBoundsException from charAt instead of the
        // IllegalArgumentException below.
        switch(parity.toLowerCase().charAt(0)) {
            case 'n':
                config.setParity(0);
                break;
            case 'e':
                config.setParity(2);
                break;
            case 'o':
                config.setParity(1);
                break;
            default:
                throw new IllegalArgumentException("Parity not supported: "+parity);    
        }
        
        String stopbits = (String) connectInfo.get("STOPBITS");
        // Only 1 or 2 stop bits are accepted; "1" sets 0 and "2" sets 1.
        switch(Integer.parseInt(stopbits)) {
            case 1:
                config.setStopBits(0);
                break;
            case 2:
                config.setStopBits(1);
                break;
            default:
                throw new IllegalArgumentException("Stopbits not supported: "+stopbits);
        }
          
        return config;
    }

    /**
     * Treats the port as busy only when the topmost stack frame belongs to SerialPortLocal and the
     * message contains one of the two phrases; an empty stack trace or a null message gives false.
     */
    private boolean isConnectionBusy(IOException ioex) {
        StackTraceElement[] stack = ioex.getStackTrace();
        if (stack.length != 0) {
            if (SerialPortLocal.class.getName().equals(stack[0].getClassName())) {
                if (ioex.getMessage() != null) {
                    return ioex.getMessage().contains("Port is already open")
                           || ioex.getMessage().contains("Port is in use");
                }
            }
        }
        return false;
    }
    
    // === nested classes ====================================================

    private final class SynchronizedOutputStream extends SerOutputStream {

        /**
         * As an inner class the stream binds to the outer instance's m_port; connect creates it
         * only after that port is open.
         */
        public SynchronizedOutputStream() throws IOException {
            super(m_port);
            setWriteTimeout(WRITE_TIMEOUT);
        }

        @Override
        public void write(int b) throws IOException {
            // The level check avoids building the log string for every byte when FINER is off.
            if (SerialConnection.LOG.isLoggable(Level.FINER)) {
                SerialConnection.LOG.log(Level.FINER, "write: " + b);
            }
            // isConnected takes the connection's lock only for the check itself; super.write runs
            // without that lock.
            if (!SerialConnection.this.isConnected()) {
                throw new IOException("Port closed.");
            }
            super.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            if (SerialConnection.LOG.isLoggable(Level.FINER)) {
                SerialConnection.LOG.log(Level.FINER, "write: " + Arrays.toString(b));
            }
            if (!SerialConnection.this.isConnected()) {
                throw new IOException("Port closed.");
            }
            super.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (SerialConnection.LOG.isLoggable(Level.FINER)) {
                // Only the slice from off to off+len is copied for logging, not the whole array.
                SerialConnection.LOG.log(Level.FINER, 
                        "write: " + Arrays.toString(Arrays.copyOfRange(b, off, off + len)));
            }
            // Same open-port check as the single-byte write; a closed port gives IOException "Port
            // closed.".
            if (!SerialConnection.this.isConnected()) {
                throw new IOException("Port closed.");
            }
            super.write(b, off, len);
        }
    }
}
