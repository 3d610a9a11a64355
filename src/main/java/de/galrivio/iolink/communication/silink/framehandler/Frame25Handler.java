/*
 * Drives a device whose frames carry one process-data byte in each direction, and sends every
 * frame through one synchronized transfer path. Each transfer copies the stored output byte into
 * byte 2 of the request and sends it. It then keeps the second-to-last response byte as the new
 * input byte and notifies listeners, so process data moves with parameter, diagnosis, SPDU and
 * idle frames alike. SPDUs go out one byte per frame with a rising counter and are then polled
 * back byte by byte after a busy wait, while doCycle sends idle frames until the thread is
 * interrupted.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

/**
 * Frame type 25h handler class
 * 
 */
final class Frame25Handler extends AbstractFrameHandler {

    /**
     * Last value from setProcessOut; transfer copies it into byte 2 of every outgoing request.
     */
    private byte m_byProcessOut;
    /**
     * Updated after every transfer from the second-to-last response byte, e.g. response[1] for a
     * 3-byte response and response[0] for a 2-byte one.
     */
    private byte m_byProcessIn;

    Frame25Handler(IDriver driver) {
        super(driver);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void getProcessIn(byte[] buffer) {
        // Only the first element is filled, so the buffer must hold at least one byte.
        buffer[0] = m_byProcessIn;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setProcessOut(byte[] buffer) {
        // Only buffer[0] is read; the value goes out with the next frame of any kind.
        m_byProcessOut = buffer[0];
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized byte[] transferSlaveSPDU(byte[] spduReqeuest) throws FrameHandlerException,
        InterruptedException {
        byte paramFlowControl;
        // Byte 2 is a placeholder that transfer overwrites with the output byte; byte 3 carries
        // one SPDU byte per frame.
        final byte[] request = new byte[] { (byte) 0x60, (byte) 0x80, (byte) 0x00, (byte) 0x00 };
        final byte[] response = new byte[2];
        // Sends the request one byte per frame, passing the byte's position to setParamFlowControl
        // as the counter; e.g. a 3-byte SPDU takes three frames with counters 0, 1 and 2.
        for (int index = 0; index < spduReqeuest.length; ++index) {
            paramFlowControl = (byte) index;
            setParamFlowControl(request, paramFlowControl);
            request[3] = spduReqeuest[index];
            transfer(request, response);
        }

        final byte[] requestPoll = new byte[] { (byte) 0xe0, (byte) 0x80, (byte) 0x00 };
        final byte[] responsePoll = new byte[3];
        paramFlowControl = 0;
        int sPDUlength = 0;
        setParamFlowControl(requestPoll, paramFlowControl);
        // Polls with counter 0 until the first response byte is not SLAVE_BUSY. The timeout runs
        // from before the first poll, and a pause separates busy polls.
        final long start = System.currentTimeMillis();
        do {
            transfer(requestPoll, responsePoll);
            paramFlowControl = responsePoll[0];
            if (paramFlowControl == SLAVE_BUSY) {
                final long duration = System.currentTimeMillis() - start;
                if (duration > BUSY_TIMEOUT) {
                    throw new FrameHandlerException("Busy timeout while waiting for SPDU response.");
                }
                safelySleep(3);
            } else {
                break;
            }
        } while (true);
        try {
            // first response byte, kept as the first byte of the SPDU response
            final byte spduHeader = paramFlowControl;
            // The low nibble gives the total length, e.g. header 0x13 means three bytes. When the
            // nibble equals SPDU_LENGTH_INDIRECT, the byte fetched with counter 1 gives the length
            // instead.
            sPDUlength = paramFlowControl & 0x0F;
            paramFlowControl = 1;
            setParamFlowControl(requestPoll, paramFlowControl);
            transfer(requestPoll, responsePoll);
            if (sPDUlength == SPDU_LENGTH_INDIRECT) {
                sPDUlength = responsePoll[0];
                // Turns the signed byte into 0..255, e.g. (byte) 0x90 = -112 becomes 144.
                if (sPDUlength < 0) {
                    sPDUlength += 256;
                }
            }
            // A length below 2 makes the write to index 0 or 1 throw, and the catch below turns
            // that into FrameHandlerException.
            final byte[] spduResponse = new byte[sPDUlength];
            spduResponse[0] = spduHeader;
            spduResponse[1] = responsePoll[0];
            // The remaining bytes are fetched one per frame with counters 2 up to length-1.
            for (int ii = 2; ii < sPDUlength; ++ii) {
                paramFlowControl = (byte) ii;
                setParamFlowControl(requestPoll, paramFlowControl);
                transfer(requestPoll, responsePoll);
                spduResponse[ii] = responsePoll[0];
            }
            // An idle frame ends the exchange before the result is returned.
            transferIdleRequest();
            return spduResponse;
        } catch (final IndexOutOfBoundsException e) {
            throw new FrameHandlerException("Error in response SPDU", e);
        } catch (final NullPointerException e) {
            throw new FrameHandlerException("Error in response SPDU", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized byte readParameter(byte index) throws FrameHandlerException, InterruptedException {
        // Single frame with the index ORed into the first byte together with 0xa0. The result is
        // response[0], while response[1] becomes the process-in byte.
        final byte[] request = new byte[] { (byte) (index | (byte) 0xa0), (byte) 0x80, (byte) 0x00 };
        final byte[] response = new byte[3];
        transfer(request, response);
        return response[0];
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized byte[] readDiagnosis(byte index) throws FrameHandlerException, InterruptedException {
        final byte[] request = new byte[] { (byte) (index | (byte) 0xc0), (byte) 0x80, (byte) 0x00 };
        final byte[] response = new byte[3];
        transfer(request, response);
        // Same frame layout as readParameter but with 0xc0, and the byte is wrapped in a one-byte
        // array.
        return new byte[] { response[0] };
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void writeParameter(byte index, byte value) throws FrameHandlerException, InterruptedException {
        // Write frames have four request bytes with the value last and a two-byte response, so
        // process in comes from response[0].
        final byte paramFlowControl = (byte) (index | (byte) 0x20);
        final byte[] request = new byte[] { paramFlowControl, (byte) 0x80, (byte) 0x00, value };
        final byte[] response = new byte[2];
        transfer(request, response);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void writeDiagnosis(byte index, byte value) throws FrameHandlerException, InterruptedException {
        // Same as writeParameter, with 0x40 in place of 0x20.
        final byte paramFlowControl = (byte) (index | (byte) 0x40);
        final byte[] request = new byte[] { paramFlowControl, (byte) 0x80, (byte) 0x00, value };
        final byte[] response = new byte[2];
        transfer(request, response);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    void doCycle() throws FrameHandlerException, InterruptedException {
        // Not synchronized itself, so between idle frames other synchronized methods can take the
        // monitor.
        while (!Thread.currentThread().isInterrupted()) {
            // at first, let a suspending method run
            interruptCycle();

            // causes no side effects so a idle request is sent
            transferIdleRequest();
        }
    }

    /**
     * Frame with no parameter or SPDU content, used by doCycle and to end transferSlaveSPDU; it
     * still refreshes process data in both directions.
     */
    private synchronized void transferIdleRequest() throws FrameHandlerException, InterruptedException {
        final byte[] request = new byte[] { (byte) 0xf1, (byte) 0x80, (byte) 0x00 };
        final byte[] response = new byte[3];
        transfer(request, response);
    }

    private void transfer(byte[] request, byte[] response) throws FrameHandlerException, InterruptedException {
        // Default inter-frame gap of 5, used by every frame of this handler.
        transfer(request, response, 5);
    }

    private synchronized void transfer(byte[] request, byte[] response, int interFrameGap)
        throws FrameHandlerException, InterruptedException {
        // Every request array reserves byte 2 for this, so callers leave it at zero.
        request[2] = m_byProcessOut;
        doTransfer(request, response, interFrameGap);
        // Listeners are fired after each frame, including every single byte of an SPDU exchange.
        m_byProcessIn = response[response.length-2];
        this.fireNewProcessIn();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getProcessInLength() {
        // Matches the single process byte held in each direction.
        return 1;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public int getProcessOutLength() {
        return 1;
    }
}
