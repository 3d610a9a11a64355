package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * InputStream for an USB device.
 */
public class USBInputStream extends InputStream {

    /** The logger. */
    private static final Logger LOG = Logger.getLogger(USBInputStream.class.getName());

    /**
     * Size of the buffer for reading data from the USB device. (low speed).
     */
    private static final int READ_BUFFER_SIZE_LOWSPEED = 64;

    /**
     * Size of the buffer for reading data from the USB device. (High speed).
     */
    private static final int READ_BUFFER_SIZE_HIGHSPEED = 10 * 1024;

    /** The device speed name reported for high speed USB connections. */
    private static final String USB_HIGH_SPEED = "HighSpeed";

    /**
     * The pipes used for reading data from passive USB task into this stream. The pipes are connected only once in the constructor, before the reader task starts.
     */
    private final PipedOutputStream m_outputPipe = new PipedOutputStream();

    /**
     * The pipes used for reading data from the output pipe into this stream. The pipes are connected only once in the constructor, before the reader task starts.
     */
    private final PipedInputStream m_inputPipe = new PipedInputStream(READ_BUFFER_SIZE_HIGHSPEED);

    /**
     * The USB device which owns this input stream.
     */
    private final USBDeviceAbstract m_usbDevice;

    /**
     * Indicates that device is cola2.
     */
    private boolean m_isCola2;

    /**
     * The runnable which handles reading data from the USB device. This task is started while constructing this object.
     */
    private final USBDeviceReaderTask m_usbDeviceReaderTask;

    /**
     * The ExecutorService which executes the USB reader task
     */
    private final ExecutorService m_executorService;

    /**
     * The future of USBDeviceReaderTask. It wraps the result of a USBDeviceReaderTask execution.
     */
    private Future<?> m_usbDeviceReaderTaskFuture;

    /**
     * Constructor of this USB input stream.
     *
     * @param usbDevice the USB device associated with the stream.
     * @param isCola2 true, if the device uses the Cola2 protocol.
     */
    public USBInputStream(USBDeviceAbstract usbDevice, boolean isCola2) throws IOException {
        m_usbDevice = usbDevice;
        m_isCola2 = isCola2;
        // The task constructor reads the device speed, manufacturer and product name and
        // m_isCola2, so those must be available before this line.
        m_usbDeviceReaderTask = new USBDeviceReaderTask();
        // The pipes are connected before the reader task starts, as it may write at once.
        m_outputPipe.connect(m_inputPipe);
        // Each stream gets its own reader thread. shutdownNow in close() interrupts that thread.
        m_executorService = Executors.newSingleThreadExecutor();
        m_usbDeviceReaderTaskFuture = m_executorService.submit(m_usbDeviceReaderTask);
    }

    /**
     * Skip the given amount of data from the InputStream. This method calls the InputStream.skip(n).
     *
     * @param n The number of bytes to be skipped.
     * @return Indicates the number of byte which should be skipped.
     */
    @Override
    public long skip(long n) throws IOException {
        // return relays to the internal inputpipe
        if (isUSBDeviceReaderTaskRunning() == false) {
            // Reads fail once the reader task has ended, through close, abort or a USB error, even
            // if bytes are still buffered in the pipe.
            throw new IOException();
        }

        return m_inputPipe.skip(n);
    }

    @Override
    public int read() throws IOException {
        // return relays to the internal inputpipe
        if (isUSBDeviceReaderTaskRunning() == false) {
            throw new IOException();
        }

        // Blocks until the reader task has pushed bytes into the pipe.
        return m_inputPipe.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // return relays to the internal inputpipe
        if (isUSBDeviceReaderTaskRunning() == false) {
            throw new IOException();
        }

        return m_inputPipe.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        // return relays to the internal inputpipe
        if (isUSBDeviceReaderTaskRunning() == false) {
            throw new IOException();
        }

        return m_inputPipe.available();
    }

    @Override
    public void close() throws IOException {

        // Shutdown comes first so that the reader's catch block sees isShutdown() and treats the
        // aborted read as a normal close instead of closing the device again.
        m_executorService.shutdownNow();

        try {
            // Abort the read thread.
            if (isUSBDeviceReaderTaskRunning() == true) {
                // Unblocks a native read in progress. The interrupt from shutdownNow is checked
                // only between reads.
                m_usbDevice.abortReadPipe();
            }
        } catch (USBException e) {
            // Dont throw Exception in this case, so finishing of reader task is started
            LOG.log(Level.SEVERE, "There was an unexpected error aborting the USB read pipe '" + e.getMessage() + "'.");
        }

        // Wait until the reading is aborted
        try {
            // Waits at most 5 seconds. After a timeout or a task failure the pipes are still
            // closed.
            m_usbDeviceReaderTaskFuture.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.log(Level.FINE, "The USB input stream was interrupted.");
        } catch (ExecutionException e) {
            LOG.log(Level.SEVERE, "There was an unexpected error in the USB Reader task.");
        } catch (TimeoutException e) {
            LOG.log(Level.WARNING, "The USB reader task has not finished. A timeout occured.");
        }

        m_outputPipe.close();
        m_inputPipe.close();

        super.close();
    }

    /**
     * Checks if the runnable UsbDeviceReaderTask is currently running.
     *
     * @return <tt>true</tt> if the UsbDeviceReaderTask is running, otherwise <tt>false</tt>.
     */
    boolean isUSBDeviceReaderTaskRunning() {
        return !m_usbDeviceReaderTaskFuture.isDone();
    }

    /**
     * Runnable which handles all read actions from the USB device. This task is started during constructing, and is only finished, when the associated USB connection is closed.
     */
    private class USBDeviceReaderTask implements Runnable {

        /**
         * The size of the read buffer. It will be chosen depending on the speed of the device.
         */
        int m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;

        /**
         * Constructor.
         */
        public USBDeviceReaderTask() {

            // Cola2 and HighSpeed devices read up to 10240 bytes per call, and all others read 64.
            if (m_usbDevice.getDeviceSpeed().equals(USB_HIGH_SPEED) || m_isCola2) {
                m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
            } else {
                m_readBufferSize = READ_BUFFER_SIZE_LOWSPEED;
            }

            String usbManufacturer = m_usbDevice.getDeviceManufacturer();
            String usbproductName = m_usbDevice.getDeviceProductName();

            // these devices always use the high speed buffer size
            boolean isMaihakSickUSBDevice = ("SICK MAIHAK".equals(usbManufacturer) && "Schnittstellenadapter".equals(usbproductName));
            boolean isSickLMS500Device = ("SICK AG".equals(usbManufacturer) && "LMS500 VCP Device".equals(usbproductName));
            boolean isSickTransic200Device = ("SICK AG".equals(usbManufacturer) && "TRANSIC200LP".equals(usbproductName));
            if (isMaihakSickUSBDevice || isSickLMS500Device || isSickTransic200Device) {
                m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
            }

        }

        /**
         * This method reads from the USB device. It exits if it is interrupted by another thread (by checking Thread.isInterrupted) or if reading fails.
         */
        @Override
        public void run() {
            LOG.log(Level.INFO, "USB reader task started.");

            try {
                try {
                    // The interrupt flag set by shutdownNow ends the loop between reads.
                    while (!(Thread.currentThread().isInterrupted())) {
                        byte[] packet = new byte[m_readBufferSize];

                        int packetLength = m_usbDevice.read(packet);

                        // -1 means that no data was read
                        if (packetLength != -1) {
                            // This can block while the pipe's 10240-byte buffer is full, until the
                            // consumer reads.
                            m_outputPipe.write(packet, 0, packetLength);
                            m_outputPipe.flush();
                        }
                    }
                } catch (USBException e) {

                    /*
                     * Do nothing if the reading was aborted by calling close() (shutdown the thread pool)
                     */
                    if (!m_executorService.isShutdown()) {
                        // A USB error outside close() ends the loop and closes the whole device,
                        // which also closes this stream.
                        LOG.log(Level.WARNING, e.getMessage());

                        // On a USB exception the USB device is closed as well
                        m_usbDevice.close();
                    }

                }
            } catch (IOException e) {
                // this case occurs if the pipes or the USB device could not be written or closed
                LOG.log(Level.SEVERE, e.toString());
            }

            LOG.log(Level.INFO, "USB reader task finished.");
        }
    }

}
