/*
 * Checks that a USBInputStream built on a fake device hands out the byte the device delivers on
 * its very first read. The fake device answers 42 once, then blocks on a latch until the test has
 * taken that byte, then sets its thread's interrupt flag and returns -1. The test waits until the
 * stream reports its reader task stopped and only then closes the stream. Each of the 500 rounds
 * uses a new latch, device and stream.
 */
package de.galrivio.sopas.usb;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;

public class USBInputStreamTest {

    /**
     * Logger named after the USB package; loggers below it that have no level of their own follow
     * the level set here.
     */
    private static final Logger USB_LOG = Logger.getLogger("de.galrivio.sopas.usb");

    @Test(timeout = 20000)
    public void readsWhatTheDeviceSendsAtOnce() throws Exception {
        // The saved level may be null, meaning the level is inherited; restoring null in the
        // finally block returns the logger to inheriting.
        final Level level = USB_LOG.getLevel();
        USB_LOG.setLevel(Level.WARNING);
        try {
            // The reader thread may write before the constructor has returned; tried often, as that is a race.
            for (int i = 0; i < 500; i++) {
                // Counted down only after read() has returned, so the device's second read stays
                // blocked until the byte has been consumed.
                final CountDownLatch taken = new CountDownLatch(1);
                final USBInputStream stream = new USBInputStream(new USBDeviceAbstract() {
                    // False until the first read has filled the buffer, so 42 is delivered exactly
                    // once per device.
                    private boolean m_sent;

                    @Override
                    protected long readSopasData(byte[] readData) throws USBException {
                        if (!m_sent) {
                            m_sent = true;
                            readData[0] = 42;
                            return 1;
                        }
                        try {
                            // Holding the second read here keeps the reader task alive while the
                            // test is still waiting for the byte.
                            taken.await();
                        } catch (InterruptedException e) {
                            throw new USBException(e);
                        }
                        // Setting the interrupt flag and returning -1 lets the reader task end,
                        // which the wait loop below relies on to finish.
                        Thread.currentThread().interrupt();
                        return -1;
                    }

                    @Override
                    protected long writeSopasData(byte[] sendData) {
                        // Reports every byte as written.
                        return sendData.length;
                    }

                    @Override
                    protected void abortReadSopasData() {
                    }

                    @Override
                    protected void initializeUsbDevice() {
                    }

                    @Override
                    protected void disposeUsbDevice() {
                    }

                    @Override
                    protected List<String> getSopasUsbDevices() {
                        return Collections.emptyList();
                    }
                }, false);
                assertEquals(42, stream.read());
                taken.countDown();
                // Spins until the reader task has ended, so close() never runs against a reader
                // that is still active.
                while (stream.isUSBDeviceReaderTaskRunning()) {
                    Thread.yield();
                }
                stream.close();
            }
        } finally {
            // Restores the level even when an assertion fails, so other tests see the logger as it
            // was.
            USB_LOG.setLevel(level);
        }
    }
}
