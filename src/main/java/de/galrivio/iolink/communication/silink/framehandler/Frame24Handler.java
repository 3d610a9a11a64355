/*
 * Drives a frame layout with two process-out octets and no process input. transfer copies both
 * current process-out octets into slots 2 and 3 of each request just before sending, with a frame
 * size of 5 octets. Output therefore reaches the device with every parameter, SPDU and idle
 * exchange, and parameter data sits in slot 4. Public operations and the sending overload
 * synchronize on the object monitor; doCycle holds it for only one idle request at a time, so
 * callers interleave with the idle traffic.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

// Frame type 2.4
final class Frame24Handler
extends AbstractFrameHandler
{
    /**
     * Both octets are set together in setProcessOut and read together in transfer under the
     * monitor, so a frame never pairs octets from two updates.
     */
    private byte m_byProcessOut1;
    private byte m_byProcessOut2;


    Frame24Handler(IDriver driver) {
        super(driver);
    }


    @Override
    public int getProcessOutLength() {
        return 2;
    }
    
    @Override
    public synchronized void setProcessOut(byte[] processOutData) {
        // The caller's buffer must hold at least two octets; the pair is sent with the next
        // exchange of any kind.
        m_byProcessOut1 = processOutData[0];
        m_byProcessOut2 = processOutData[1];
    }
    
    @Override
    protected synchronized byte[] transferSlaveSPDU(byte[] spdu)
    throws FrameHandlerException, InterruptedException {
        // Slots 2 and 3 carry process-out, so each SPDU octet goes in slot 4.
        final byte[] request = new byte[] { (byte)0x60, (byte)0x80, 0, 0, 0 };
        final byte[] response = new byte[1];
        for (int i = 0; i < spdu.length; ++i) {
            setParamFlowControl(request, i );
            request[4] = spdu[i];
            transfer(request, response);
        }
        
        final byte[] requestPoll = new byte[] { (byte)0xe0, (byte)0x80, 0, 0, 0 };
        final byte[] responsePoll = new byte[2];
        setParamFlowControl(requestPoll, 0);
        long pollStartTime = System.currentTimeMillis();
        byte controlOctet;
        // Polls at offset 0 until the control octet differs from SLAVE_BUSY, throwing once
        // BUSY_TIMEOUT has passed.
        for (;;) {
            transfer(requestPoll, responsePoll);
            controlOctet = responsePoll[0];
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
            // Offset 1 yields the second SPDU octet, which gives the length, read unsigned (-56
            // gives 200), when the low nibble equals SPDU_LENGTH_INDIRECT.
            setParamFlowControl(requestPoll, 1);
            transfer(requestPoll, responsePoll);
            int spduLen = controlOctet & 0x0f;
            if (spduLen == SPDU_LENGTH_INDIRECT) {
                spduLen = responsePoll[0] >= 0 ? responsePoll[0] : (responsePoll[0] + 256);
            }
            
            // A length of 0 or 1 fails on a store below and surfaces as FrameHandlerException.
            final byte[] spduResponse = new byte[spduLen];
            spduResponse[0] = controlOctet;
            spduResponse[1] = responsePoll[0];
            // One SPDU octet per poll; a 5-octet SPDU takes offsets 2, 3 and 4 here.
            for (int i = 2; i < spduResponse.length; ++i) {
                setParamFlowControl(requestPoll, i );
                transfer(requestPoll, responsePoll);
                spduResponse[i] = responsePoll[0];
            }
            // An idle request closes the exchange before the SPDU is returned.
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
        // paramNo ORed into the fixed first octet: 0x07 gives 0xa7.
        final byte[] request  = new byte[] { (byte)(0xa0 | paramNo), (byte)0x80, 0, 0, 0 };
        final byte[] response = new byte[2];
        transfer(request, response);
        return response[0];
    }

    @Override
    public synchronized byte[] readDiagnosis(byte paramNo)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0xc0 | paramNo), (byte)0x80, 0, 0, 0 };
        final byte[] response = new byte[2];
        transfer(request, response);
        return new byte[] { response[0] };
    }

    @Override
    public synchronized void writeParameter(byte paramNo, byte value)
    throws FrameHandlerException, InterruptedException {
        // Value in slot 4 behind the two process-out slots.
        final byte[] request  = new byte[] { (byte)(0x20 | paramNo), (byte)0x80, 0, 0, value };
        final byte[] response = new byte[1];
        transfer(request, response);
    }

    @Override
    public synchronized void writeDiagnosis(byte paramNo, byte data)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0x40 | paramNo), (byte)0x80, 0, 0, data };
        final byte[] response = new byte[1];
        transfer(request, response);
    }
    
    
    @Override
    void doCycle()
    throws FrameHandlerException, InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            // interruptCycle runs before each idle request; the monitor is taken only inside
            // transferIdleRequest.
            interruptCycle();
            transferIdleRequest();
        }
    }
    
    private synchronized void transferIdleRequest()
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)0xf1, (byte)0x80, 0, 0, 0 };
        final byte[] response = new byte[2];
        transfer(request, response);
    }
    
    private void transfer(byte[] request, byte[] response)
    throws FrameHandlerException, InterruptedException {
        // The frame size is always 5 octets.
        transfer(request, response, 5);
    }
    
    private synchronized void transfer(byte[] request, byte[] response, int frameSize)
    throws FrameHandlerException, InterruptedException {
        // Rewrite the process out of current request.
        request[2] = m_byProcessOut1;
        // With m_byProcessOut1 0x12 and m_byProcessOut2 0x34, slots 2 and 3 go out as 0x12 and
        // 0x34.
        request[3] = m_byProcessOut2;
        // Transfer command.
        doTransfer(request, response, frameSize);
    }
    
}
