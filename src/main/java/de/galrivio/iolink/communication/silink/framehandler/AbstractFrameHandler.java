package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.DriverException;
import de.galrivio.iolink.communication.silink.driver.IDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract base class which contains base functionality required by
 * different frame handler implementations.
 * 
 */
abstract class AbstractFrameHandler implements IFrameHandler
{
    /**
     * Milliseconds a handler keeps polling while the device answers busy.
     */
    static final long BUSY_TIMEOUT = 3000;
    static final byte FLOWCTRL_IDLE = 17;
    static final byte FRAME_TYPE_0 = 0x00;
    static final byte FRAME_TYPE_1 = 0x40;
    static final byte FRAME_TYPE_2 = (byte)0x80;
    static final byte SLAVE_BUSY = 1;
    /**
     * Bits OR-ed into the first request byte: bit 7 selects read or write, bits 6..5 the channel,
     * and bits 4..0 the address or flow control.
     */
    static final byte CMD_WRITE = (byte)0x00;
    static final byte CMD_READ = (byte)0x80;
    static final byte CMD_CHANNEL_PARAMETER = (byte)0x20;
    static final byte CMD_CHANNEL_DIAGNOSIS = (byte)0x40;
    static final byte CMD_CHANNEL_SPDU = (byte)0x60;
    static final byte CMD_CHANNEL_PROCESS = (byte)0x00;
    /**
     * When the low 4 bits of the first SPDU response byte hold this value, the full length follows
     * in the next byte.
     */
    static final byte SPDU_LENGTH_INDIRECT = 1;
    private static final Logger LOG = Logger.getLogger(AbstractFrameHandler.class.getName());
    /**
     * Copy-on-write list, so listeners may be added or removed from any thread, even from inside
     * a callback, while a notify loop is running.
     */
    private final List<IFrameHandlerListener> m_listener = new CopyOnWriteArrayList<IFrameHandlerListener>();
    /**
     * Volatile because the worker thread reads it while other threads may set it.
     */
    private volatile int m_cycleDelay = DEFAULT_CYCLE_DELAY;
    private long m_lTransferCount;
    private Thread m_worker;
    private volatile boolean m_cycleRunning;
    private final IDriver m_driver;

    AbstractFrameHandler (IDriver driver)
    {
        m_driver = driver;
    }

    /**
     * <p>Runs the work thread cycle with specific timing.
     * <p>Not supported by default.
     *
     */
    void doCycle () throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }
    
    /**
     * Causes the worker thread of the {@link #doCycle()} method to interrupt it's
     * execution to await the cycle delay time.
     *
     * @throws InterruptedException Thrown, if the current thread is interrupted while
     *             it is await the next cycle.
     */
    void interruptCycle () throws InterruptedException
    {
        // Read once so the check and the sleep use the same value; zero or less means no pause.
        final int cycleDelay = m_cycleDelay;
        if (cycleDelay > 0)
        {
            Thread.sleep (cycleDelay);
        }
    }

    /**
     * Gets the delay time in milliseconds between single transfer cycles. 
     *
     * @return A value being greater than zero, if used by the frame handler, less or equal zero if
     *         the frame handler does not use it.
     */
    @Override
    public int getCycleDelay ()
    {
        return m_cycleDelay;
    }

    /**
     * Sets the delay time between the transfer calls.
     * 
     * @param cycleDelay The time in milliseconds to wait after each transfer before the next.
     */
    @Override
    public void setCycleDelay (int cycleDelay)
    {
        m_cycleDelay = cycleDelay;
    }

    @Override
    public void addListener (IFrameHandlerListener listener)
    {
        m_listener.add (listener);
    }

    @Override
    public void removeListener (IFrameHandlerListener listener)
    {
        m_listener.remove (listener);
    }

    /**
     * Causes all listeners to be notified that the running state of this frame handler worker has changed.
     */
    void fireCycleRunningChanged ()
    {
        for (IFrameHandlerListener l : m_listener)
        {
            l.onCycleStateChanged ();
        }
    }

    /**
     * Notify all listener that the sensor has notified of it's process data.
     */
    void fireNewProcessIn ()
    {
        for (IFrameHandlerListener l : m_listener)
        {
            l.onNewProcessIn ();
        }
    }

    /**
     * Notify all listener that the sensor has notified the PC about an IO-Link event.
     */
    void fireEventAvailable ()
    {
        for (IFrameHandlerListener l : m_listener)
        {
            l.onEventAvailable ();
        }
    }

    @Override
    public void getProcessIn (byte[] out) throws FrameHandlerException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    /**
     * Checks if the worker thread from the {@link #doCycle()} method is running.
     * @return A flag having a value of <code>true</code>, if the worker thread is
     *         still running, or <code>false</code>, if it has finished.
     */
    @Override
    public boolean isCycleRunning ()
    {
        // Set by startCycle() and cleared when the worker leaves doCycle(), whether it ends on
        // its own or is stopped.
        return m_cycleRunning;
    }

    @Override
    public void setProcessOut (byte[] out) throws FrameHandlerException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    /**
     * Instantiates a new daemon {@link Thread} which calls the {@link #doCycle()} method.
     * Allowing clients to gain access of the worker thread to {@link Thread#interrupt()} it.
     */
    @Override
    public void startCycle () throws FrameHandlerException
    {
        m_cycleRunning = true;
        m_worker =
            new Thread (getClass ().getSimpleName () + "-Worker")
            {
                @Override
                public void run ()
                {
                    try
                    {
                        // Runs on the worker thread after m_worker is assigned, so listeners
                        // already see isCycleRunning() as true.
                        fireCycleRunningChanged ();

                        LOG.info ("Starting frame handler cycle.");
                        doCycle ();
                    }
                    catch (InterruptedException e)
                    {
                        // Interruption is the normal way stopCycle() ends the cycle.
                        LOG.log (Level.INFO, "The method: \"doCycle(...)\" was interrupted.");
                    }
                    catch (Exception e)
                    {
                        LOG.log (Level.WARNING, "Failure during transaction.", e);
                    }
                    finally
                    {
                        m_cycleRunning = false;
                        fireCycleRunningChanged ();
                    }
                }
            };

        // Daemon, so a running cycle does not keep the JVM alive.
        m_worker.setDaemon (true);
        m_worker.start ();
    }
    
    /**
     * Interrupts the worker thread to stop the communication. The method will block
     * until the worker thread has finished.
     */
    @Override
    public void stopCycle () throws FrameHandlerException
    {
        // Break loop
        m_worker.interrupt ();
        // Force dispose worker thread.
        try
        {
            // Listeners are told only after the worker has ended and the field is cleared, so they
            // see isCycleRunning() as false. This notification runs on the caller's thread.
            m_worker.join ();
            m_worker = null;

            fireCycleRunningChanged ();
        }
        catch (InterruptedException e)
        {
            throw new FrameHandlerException ("Failed to stop worker thread", e);
        }

        LOG.info ("Frame handler cycle stopped.");
    }
    
    @Override
    public final byte[] transferSPDU (byte[] data) throws FrameHandlerException, InterruptedException
    {
        final ServicePDU pdu = new ServicePDU (data);
        return transferSPDU (pdu).getFrameBytes ();
    }

    @Override
    public final ServicePDU transferSPDU (ServicePDU data) throws FrameHandlerException, InterruptedException
    {
        // Indexes 0 and 1 are answered locally from the 32 direct parameter bytes, first and
        // second half. Each such call reads all 32 bytes from the device.
        switch (data.getIndex ())
        {
            case 0:
                {
                    byte[] param = Arrays.copyOf (readParameters(), 16);
                    return new ServicePDU (ServicePDU.READ_OK, 0/*ignore*/, 0, param);
                }
            case 1:
                {
                    byte[] param = Arrays.copyOfRange (readParameters(), 16, 32);
                    return new ServicePDU (ServicePDU.READ_OK, 0/*ignore*/, 0, param);
                }
            default:
                byte[] bytes = transferSlaveSPDU (data.getFrameBytes ());
                return new ServicePDU (bytes);
        }
    }

    @Override
    public final byte[] readParameters () throws FrameHandlerException, InterruptedException 
    {
        final byte[] params = new byte[32];

        // One readParameter() transfer per address 0..31.
        for (byte index = 0; index < params.length; index++)
        {
            params[index] = readParameter (index);
        }
        
        return params;
    }

    @Override
    public byte readParameter (byte index) throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    @Override
    public byte[] readDiagnosis (byte index) throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    @Override
    public void writeParameter (byte index, byte value) throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    @Override
    public void writeDiagnosis (byte index, byte value) throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException ("This frame does not support this method.");
    }

    /**
     * <p>Causes the caller thread to sleep the provided time amount. An interruption is logged
     * and ignored.
     *
     * @param millis The time in milliseconds to sleep.
     */
    static void safelySleep (long millis)
    {
        try
        {
            // Thread.sleep clears the interrupt flag when it throws, and it is not set again here,
            // so the caller carries on as if never interrupted.
            Thread.sleep (millis);
        }
        catch (InterruptedException e)
        {
            LOG.log (Level.WARNING, "Interrupted while sleeping.", e);
        }
    }

    /**
     * Gets the number of transfers done and resets the counter to zero.
     *
     * @return Returns the number of transfers done since the last call to this method.
     */
    @Override
    public synchronized long getAndResetTransferCount()
    {
        final long ret = m_lTransferCount;
        m_lTransferCount = 0;
        return ret;
    }

    /**
    * Does a transfer using I/O Link communication.
    *
    * @param request
    *            The array containing the full I/O Link frame to send. Checksums are
    *            added internally.
    * @param responseBuffer
    *            The array that is filled with the received response frame from the
    *            sensor. Return the same array that is passed to this method. The
    *            length of both arrays must be identical (response array has to be
    *            already initialized with the size).
    * @throws FrameHandlerException
    * @throws InterruptedException
    */
    public void doTransfer (byte[] request, byte[] responseBuffer) throws FrameHandlerException, InterruptedException
    {
        // The third argument is ignored; every transfer goes to port 1.
        doTransfer (request, responseBuffer, 1);
    }

    /**
     * Does a transfer using I/O Link communication.
     *
     * @param request
     *            The array containing the full I/O Link frame to send. Checksums are
     *            added internally.
     * @param responseBuffer
     *            The array that is filled with the received response frame from the
     *            sensor. Return the same array that is passed to this method. The
     *            length of both arrays must be identical (response array has to be
     *            already initialized with the size).
     * @param cycletime Not used, the transfer always goes to port 1.
     * @throws FrameHandlerException
     * @throws InterruptedException
     */
    public synchronized void doTransfer (byte[] request, byte[] responseBuffer, int cycletime) throws FrameHandlerException, InterruptedException
    {
        // Writes the checksum into the low 6 bits of request[1] in place, so the caller's array is
        // changed.
        setChecksum (request);
        
        try
        {
            // Assume I/O Link
            m_driver.ioLinkTransaction (1, request, responseBuffer);
        }
        catch (DriverException e)
        {
            throw new FrameHandlerException ("Failed to transfer request.", e);
        }

        if (!checkResponse (responseBuffer))
        {
            throw new FrameHandlerException ("Response checksum mismatch.", (Exception) null);
        }

        // The last response byte carries the status, and bit 7 set reports a pending device event
        // to the listeners. With a 1-byte response this is the only byte.
        final byte iolstatus = responseBuffer[responseBuffer.length - 1]; // last byte of response
        if ((iolstatus & 0x80) != 0) // bit 7
        {
            // Process data incl. PDOLoad | event flag | ..., ...
            fireEventAvailable ();
        }
        // Counted only when the driver call returned without an exception.
        m_lTransferCount++;
    }
    
    /**
     * <p>Sends the soft reset pattern 0xA1, 0x00 to reset the communication. Any failure
     * of this transfer is ignored.</p>
     *
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    public void resetCommunication() throws InterruptedException
    {
        try
        {
            LOG.info ("Reset Commmunication");

            LOG.info ("Ignore problems here and hope for a communication reset by the device.");
            final byte[] ping = { (byte)0xA1, (byte)0x00 };
            final byte[] pong = new byte[2];

            // InterruptedException still propagates; only frame handler failures are swallowed.
            doTransfer (ping, pong);
        }
        catch (FrameHandlerException e)
        {
            // Ignore all errors
        }
    }

    /**
     * Change the flow control bits of the process data transfer frame.
     *
     * @param frame The frame to transfer to the device.
     * @param flowControl The value to update the flow control bits.
     */
    static void setProcessFlowControl (byte[] frame, int flowControl)
    {
        // Keeps bits 7..5, clears bit 4 and writes the low 4 bits. Example: 0x7F with 3 gives
        // 0x63.
        frame[0] &= 0xE0;
        frame[0] |= flowControl & 0xF;
    }

    /**
     * Change the flow control bits of the parameter frame.
     *
     * @param frame The frame to transfer to the device.
     * @param flowControl The value to update the flow control bits.
     */
    static void setParamFlowControl (byte[] frame, int flowControl)
    {
        // Position 0 is sent as bit 4 (0x10) rather than as all-zero bits; other positions use
        // only the low 4 bits. Example: 0x60 with 0 gives 0x70, with 5 gives 0x65, with 17 gives
        // 0x61.
        frame[0] &= 0xE0;
        if (flowControl == 0)
        {
            frame[0] |= 0x10;
        }
        else
        {
            frame[0] |= flowControl & 0xF;
        }
    }

    /**
    * Checks the checksum of the most recent response.
    *
    * @param responseBytes The received response frame.
    * @return true, if the checksum of the response matches, false otherwise.
    * @throws FrameHandlerException
    */
    public static boolean checkResponse(byte[] responseBytes) throws FrameHandlerException
    {
        // The checksum sits in the low 6 bits of the last byte; that byte's bits 7..6 are part of
        // the checksummed data.
        final int checksumIndex = responseBytes.length - 1;
        final int checksum = createChecksum(responseBytes, checksumIndex) & 0x3F;
    
        if (checksum == (responseBytes[checksumIndex] & 0x3f))
        {
            return true;
        }
    
        return false;
    }
    
    /**
    * Sets the checksum into the provided byte array.
    *
    * @param bytes
    *            The array to calculate the checksum from, which eventually
    *            contains an old checksum.
    */
    private static void setChecksum(byte[] bytes)
    {
        // current checksum bits should be ignored
        final byte checksum = createChecksum(bytes, 1);
        // Bits 7..6 of byte 1 are kept and the low 6 bits replaced, so at least 2 bytes are
        // needed. Example: {0x00, 0x00} becomes {0x00, 0x2D}.
        bytes[1] = (byte)((bytes[1] & 0xC0) | checksum);
    }
    
    /**
    * Calculates the checksum for the provided array. Uses <code>ignoreIndex</code> to
    * exclude the checksum bits of the byte at the given index from the checksum calculation
    *
    * @param bytes
    *            The array to calculate the checksum from.
    * @param ignoreIndex
    *            The index of the byte whose checksum bits will be ignored during the checksum
    *            calculation or <code>-1</code> to consider all bytes.
    * @return Returns the calculated checksum.
    */
    private static byte createChecksum(byte[] bytes, int ignoreIndex)
    {
        // 52hex is the initial Value
        byte cs = 82;
    
        // XOR of all bytes onto the seed; for the ignored index only bits 7..6 count, so an old
        // checksum does not change the result.
        for (int i = 0; i < bytes.length; i++)
        {
            if ((i == ignoreIndex))
            {
                // ignore checksum bits
                cs = (byte)(cs ^ (0xC0 & bytes[i]));
                continue;
            }
            cs = (byte)(cs ^ bytes[i]);
        }
    
        // 6 to 1 bit checksum
        byte csr = (byte)((cs >> 1) ^ cs);
        // Folds the 8-bit XOR c into 6 bits: bit0 = c0^c1, bit1 = c2^c3, bit2 = c4^c5, bit3 =
        // c6^c7. The sign extension of >> on a byte does not reach these bits.
        byte crc6 = (byte)((((csr & 1) | ((csr >> 1) & 2) | ((csr >> 2) & 4)) | ((csr >> 3) & 8)));
    
        // bits 5,4
        byte crc7 = (byte)(cs ^ (cs >> 2) ^ (cs << 2) ^ (cs << 4));
        // bit4 = c0^c2^c4^c6 and bit5 = c1^c3^c5^c7. Example: c = 0x52 gives 0x2D.
        crc6 = (byte)(crc6 | (crc7 & 0x30));
    
        return crc6;
    }

    @Override
    public int getProcessInLength ()
    {
        return 0;
    }

    @Override
    public int getProcessOutLength ()
    {
        return 0;
    }
    
    /**
     * Called by transferSPDU() for every index except 0 and 1.
     */
    protected abstract byte[] transferSlaveSPDU (byte[] data) throws FrameHandlerException, InterruptedException;
}
