/*
 * Drives a frame layout with one process-in octet and no process output. Each exchange through
 * transfer refreshes that octet from the reply's second-to-last position and fires an event. Every
 * public operation and transfer synchronize on the object monitor. doCycle takes the monitor for
 * one idle request at a time, so caller operations run between idle transfers. An SPDU goes out
 * one octet per request; the reply is then polled octet by octet once the slave stops reporting
 * busy.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

// Frame type 2.1
final class Frame21Handler
extends AbstractFrameHandler
{
    /**
     * Written by transfer and read by getProcessIn, both under the object monitor.
     */
    private byte m_byProcessIn;

    Frame21Handler(IDriver driver) {
        super(driver);
    }


    @Override
    public int getProcessInLength() {
        return 1;
    }

    @Override
    public synchronized void getProcessIn(byte[] processInData) {
        // The caller's buffer must hold at least one octet.
        processInData[0] = m_byProcessIn;
    }

    @Override
    protected synchronized byte[] transferSlaveSPDU(byte[] spdu)
    throws FrameHandlerException, InterruptedException {
        
        // SPDU octets go in slot 2, one per request, with the octet index given to
        // setParamFlowControl.
        final byte[] requestColdStarted = new byte[] { (byte)0x60, (byte)0x80, 0 };
        final byte[] responseColdStarted = new byte[2];
        for (int i = 0; i < spdu.length; ++i) {
            setParamFlowControl(requestColdStarted, i );
            requestColdStarted[2] = spdu[i];
            transfer(requestColdStarted, responseColdStarted);
        }
        
        final byte[] request = new byte[] { (byte)0xe0, (byte)0x80 };
        final byte[] response = new byte[3];
        setParamFlowControl(request, 0);
        long pollStartTime = System.currentTimeMillis();
        byte controlOctet;
        // Polls at offset 0 until the control octet differs from SLAVE_BUSY or BUSY_TIMEOUT
        // passes; the monitor stays held throughout, so idle cycles pause meanwhile.
        for (;;) {
            transfer(request, response);
            controlOctet = response[0];
            if (controlOctet != SLAVE_BUSY) {
                break;
            }
            if (System.currentTimeMillis() - pollStartTime > BUSY_TIMEOUT) {
                throw new FrameHandlerException(
                    "Busy timeout while waiting for SPDU response.");
            }
            safelySleep(3L);
        }
        try {
            // Offset 1 returns the second SPDU octet, which also gives the length when the low
            // nibble equals SPDU_LENGTH_INDIRECT; read unsigned, -56 gives 200.
            setParamFlowControl(request, 1);
            transfer(request, response);
            int spduLen = controlOctet & 0x0f;
            if (spduLen == SPDU_LENGTH_INDIRECT) {
                spduLen = response[0] >= 0 ? response[0] : (response[0] + 256);
            }
            
            // A length of 0 or 1 fails on the stores below and is rethrown as
            // FrameHandlerException.
            final byte[] spduResponse = new byte[spduLen];
            spduResponse[0] = controlOctet;
            spduResponse[1] = response[0];
            // The remaining octets come one per poll, at offsets 2 through length - 1.
            for (int i = 2; i < spduResponse.length; ++i) {
                setParamFlowControl(request, i );
                transfer(request, response);
                spduResponse[i] = response[0];
            }
            // An idle request follows the last octet before the SPDU is returned.
            transferIdleRequest();
            return spduResponse;
        }
        catch (IndexOutOfBoundsException ex) {
            throw new FrameHandlerException(
                "Error in response SPDU", ex);
        }
        catch (NullPointerException ex) {
            throw new FrameHandlerException(
                "Error in response SPDU", ex);
        }
    }

    @Override
    public synchronized byte readParameter(byte paramNo)
    throws FrameHandlerException, InterruptedException {
        // paramNo is ORed into the fixed first octet; 0x05 gives 0xa5.
        final byte[] request  = new byte[] { (byte)(0xa0 | paramNo), (byte)0x80 };
        final byte[] response = new byte[3];
        transfer(request, response);
        return response[0];
    }

    @Override
    public synchronized byte[] readDiagnosis(byte paramNo)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0xc0 | paramNo), (byte)0x80 };
        final byte[] response = new byte[3];
        transfer(request, response);
        return new byte[] { response[0] };
    }

    @Override
    public synchronized void writeParameter(byte paramNo, byte value)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0x20 | paramNo), (byte)0x80, value };
        final byte[] response = new byte[2];
        // Calls doTransfer directly, so m_byProcessIn is not refreshed and no event fires for this
        // exchange.
        doTransfer(request, response);
    }

    @Override
    public synchronized void writeDiagnosis(byte paramNo, byte data)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0x40 | paramNo), (byte)0x80, data };
        final byte[] response = new byte[2];
        doTransfer(request, response);
    }

    @Override
    void doCycle()
    throws FrameHandlerException, InterruptedException {
        // Idle requests until interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            // interruptCycle runs before each idle request; the monitor is taken only inside
            // transferIdleRequest.
            interruptCycle();
            transferIdleRequest();
        }
    }

    private synchronized void transferIdleRequest()
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)0xf1, (byte)0x80 };
        final byte[] response = new byte[3];
        transfer(request, response);
    }

    private synchronized void transfer(byte[] request, byte[] response)
    throws FrameHandlerException, InterruptedException {
        doTransfer(request, response);
        // Position length - 2: index 1 for the 3-octet replies, index 0 for the 2-octet ones.
        m_byProcessIn = response[response.length - 2];
        fireNewProcessIn();
    }
}
