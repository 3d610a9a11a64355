/*
 * Runs the cycle for a frame layout whose process data, of any length set at construction, moves
 * two octets per transfer, while parameter and SPDU traffic share the same line. doCycle holds
 * m_paramSync for as long as it runs. It alternates process cycles with cycles that either send an
 * idle request or, when m_bParamRequestPending is set, wait on m_paramSync. Other threads reach
 * the line only through transferRequest: it raises the flag, takes the lock once the cycle thread
 * waits, transfers and then notifies. m_processSync guards the shared process buffers that
 * getProcessIn and setProcessOut copy.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

final class Frame1Handler
extends AbstractFrameHandler
{
    /**
     * Read by the cycle thread in its non-process cycles: while true it waits instead of sending
     * idle requests. It stays true between the chunks of one SPDU exchange and is cleared on the
     * last chunk, on failure or on timeout.
     */
    private       boolean            m_bParamRequestPending;

    /**
     * Latest complete process-in image; doCycle publishes it under m_processSync, and its length
     * is the process-in size.
     */
    private final byte[]             m_processIn;
    /**
     * Process-out image set by callers; doCycle copies it under m_processSync only when an output
     * pass ends, so one pass never mixes two images.
     */
    private final byte[]             m_processOut;

    /**
     * Held by the cycle thread for its whole run and released only inside wait(); a requester must
     * own it to transfer.
     */
    private final Object             m_paramSync   = new Object();
    private final Object             m_processSync = new Object();

    /**
     * The lengths fixed here are what the length getters report and how many octets doCycle moves
     * per pass.
     */
    Frame1Handler(IDriver driver, int processInDataSize,
                  int processOutDataSize) {
        super(driver);
        m_processIn  = new byte[processInDataSize];
        m_processOut = new byte[processOutDataSize];
    }

    @Override
    public int getProcessInLength() {
        return m_processIn.length;
    }

    @Override
    public int getProcessOutLength() {
        return m_processOut.length;
    }

    @Override
    public synchronized void getProcessIn(byte[] processInBuf) throws FrameHandlerException {
        synchronized (m_processSync) {
            // Copies exactly m_processIn.length octets; a shorter caller buffer makes arraycopy
            // throw IndexOutOfBoundsException.
            System.arraycopy(m_processIn, 0, processInBuf, 0, m_processIn.length);
        }
    }

    @Override
    public synchronized void setProcessOut(byte[] processOutBuf) throws FrameHandlerException {
        synchronized (m_processSync) {
            // Takes the first m_processOut.length octets; doCycle picks them up at the end of the
            // current output pass, so they go out from the next pass on.
            System.arraycopy(processOutBuf, 0, m_processOut, 0, m_processOut.length);
        }
    }

    @Override
    protected byte[] transferSlaveSPDU(byte[] spdu)
    throws FrameHandlerException, InterruptedException {
        
        m_bParamRequestPending = true;
        // Two SPDU octets per request in slots 2 and 3; an SPDU of 5 octets goes out at offsets 0,
        // 2 and 4, carrying octets 0-1, 2-3 and 4.
        final byte[] request = { 0x60, 0x40, 0, 0 };
        final byte[] response = new byte[1];
        for (int i = 0, end = spdu.length; i < end; ++i) {
            request[2] = spdu[i];
            if (i + 1 < spdu.length) {
                request[3] = spdu[i + 1];
            }
            setParamFlowControl(request, i);
            // Passing true keeps the flag set after each chunk, so the cycle thread keeps waiting
            // in its non-process cycles instead of slipping idle requests between chunks.
            transferRequest(request, response, true);
            ++i;
        }
        
        // Polled at offset 0 until the slave stops answering busy; the reply carries the control
        // octet and the next SPDU octet.
        final byte[] requestPoll  = new byte[] { (byte)0xe0, 0x40 };
        final byte[] responsePoll = new byte[3];
        setParamFlowControl(requestPoll, 0);
        final long pollStartTime = System.currentTimeMillis();
        
        for (;;) {
            transferRequest(requestPoll, responsePoll, true);
            final byte controlOctet = responsePoll[0];
            if (controlOctet != SLAVE_BUSY) {
                // The low four bits give the SPDU length unless they equal SPDU_LENGTH_INDIRECT;
                // then responsePoll[1] holds it, read unsigned, so -56 gives 200.
                int spduLen   = controlOctet & 0x0f;
                int spduIndex = 2;
                try {
                    if (spduLen == SPDU_LENGTH_INDIRECT) {
                        spduLen = responsePoll[1] >= 0 ? responsePoll[1] : (responsePoll[1] + 256);
                    }
                    // A length of 0 or 1 makes a store below throw IndexOutOfBoundsException,
                    // rethrown as FrameHandlerException.
                    final byte[] spduResponse = new byte[spduLen];
                    spduResponse[0] = controlOctet;
                    spduResponse[1] = responsePoll[1];
                    while (spduIndex < spduResponse.length) {
                        setParamFlowControl(requestPoll, spduIndex);
                        // Each poll fetches two more octets. The flag stays set only while more
                        // remains after this chunk, so the last chunk frees the cycle thread: for
                        // length 6, offset 2 passes 4 < 6 (true) and offset 4 passes 6 < 6
                        // (false).
                        transferRequest(requestPoll, responsePoll, (spduIndex + 2) < spduResponse.length);
                        spduResponse[spduIndex] = responsePoll[0];
                        ++spduIndex;
                        if (spduIndex < spduResponse.length) {
                            spduResponse[spduIndex] = responsePoll[1];
                            ++spduIndex;
                        }
                    }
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
                finally {
                    // A response read whole by the poll, or a failed one, leaves the request
                    // pending; end it so that the cycle thread goes on.
                    if (m_bParamRequestPending) {
                        synchronized (m_paramSync) {
                            m_bParamRequestPending = false;
                            m_paramSync.notify();
                        }
                    }
                }
            }
            // On expiry the flag is cleared and the cycle thread notified before throwing;
            // otherwise it would wait again in its next non-process cycle with no one left to wake
            // it.
            if (System.currentTimeMillis() - pollStartTime > BUSY_TIMEOUT) {
                synchronized (m_paramSync) {
                    m_bParamRequestPending = false;
                    m_paramSync.notify();
                }
                throw new FrameHandlerException(
                    "Busy timeout while waiting for SPDU response.");
            }
            // Retries keep offset 0, since no octet has been taken yet.
            safelySleep(3L);
        }
    }

    @Override
    public byte readParameter(byte paramNo)
    throws FrameHandlerException, InterruptedException {
        // paramNo is ORed into the fixed first octet; 0x05 gives 0xa5, and values above 0x1f would
        // change the upper bits.
        final byte[] request  = new byte[] { (byte)(0xa0 | paramNo), 0x40 };
        final byte[] response = new byte[3];
        // false ends the pending state right after this single exchange.
        transferRequest(request, response, false);
        return response[0];
    }

    @Override
    public byte[] readDiagnosis(byte paramNo)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0xc0 | paramNo), 0x40 };
        final byte[] response = new byte[3];
        transferRequest(request, response, false);
        return new byte[] { response[0] };
    }

    @Override
    public void writeParameter(byte paramNo, byte value)
    throws FrameHandlerException, InterruptedException {
        // The value goes in slot 2; slot 3 stays zero.
        final byte[] request  = new byte[] { (byte)(0x20 | paramNo), 0x40, value, 0 };
        final byte[] response = new byte[1];
        transferRequest(request, response, false);
    }

    @Override
    public void writeDiagnosis(byte paramNo, byte data)
    throws FrameHandlerException, InterruptedException {
        final byte[] request  = new byte[] { (byte)(0x40 | paramNo), 0x40, data, 0 };
        final byte[] response = new byte[1];
        transferRequest(request, response, false);
    }

    /**
     * Performs one exchange while the cycle thread is parked; paramRequestPending decides whether
     * the cycle thread keeps waiting afterwards, as within a multi-chunk SPDU, or resumes idle
     * requests.
     */
    private void transferRequest(
        byte[] request,
        byte[] response,
        boolean paramRequestPending)
    throws FrameHandlerException, InterruptedException {
        if (Thread.holdsLock(m_paramSync)) {
            // Made inside a transfer of this thread (event handling): the flag stays with that transfer.
            doTransfer(request, response);
            return;
        }
        // The cycle thread gives up m_paramSync only while a request is pending.
        m_bParamRequestPending = true;
        // Blocks until the cycle thread calls m_paramSync.wait(), which it does only in a
        // non-process cycle with the flag set.
        synchronized (m_paramSync) {
            try {
                doTransfer(request, response);
                m_bParamRequestPending = paramRequestPending;
            }
            catch (FrameHandlerException ex) {
                // A failed transfer ends any pending exchange so the cycle thread does not wait
                // again.
                m_bParamRequestPending = false;
                throw ex;
            }
            finally {
                // The woken cycle thread can go on only after this block gives the lock back.
                m_paramSync.notify();
            }
        }
    }

    @Override
    void doCycle()
    throws FrameHandlerException {
        final int   processInDataSize   = m_processIn.length;
        final byte[] processIn          = new byte[processInDataSize];
        final int   processOutDataSize  = m_processOut.length;
        final byte[] processOut         = new byte[processOutDataSize];
        
        final byte[] requestProcessIn   = new byte[] { (byte)0x80, 0x40 };
        final byte[] responseProcessIn  = new byte[3];
        
        final byte[] requestProcessOut  = new byte[] { 0, 0x40, 0, 0 };
        final byte[] responseProcessOut = new byte[1];
        
        final byte[] requestInvalid     = new byte[] { (byte)0xf1, 0x40 };
        
        // Without process-out every process cycle reads input; without process-in every process
        // cycle writes output.
        final boolean  bProcessIn  = getProcessInLength() > 0;
        final boolean  bProcessOut = getProcessOutLength() > 0;
        
        try {
            synchronized (m_paramSync) {
                // Process cycles alternate with parameter/idle cycles.
                boolean bProcessCycle   = true;
                boolean bCycleProcessIn = bProcessIn;
                int procOutOffset       = 0;
                int procInOffset        = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    if (bProcessCycle) {
                        if (bCycleProcessIn) {
                            // Each input transfer yields up to two octets; for size 3 the passes
                            // store octets 0-1, then octet 2 only, so the offset reaches exactly
                            // 3.
                            setProcessFlowControl(requestProcessIn, procInOffset);
                            doTransfer(requestProcessIn, responseProcessIn);
                            processIn[procInOffset] = responseProcessIn[0];
                            ++procInOffset;
                            if (procInOffset < processInDataSize) {
                                processIn[procInOffset] = responseProcessIn[1];
                                ++procInOffset;
                            }
                            // A full input image stays local until the output pass ends when
                            // process-out exists; otherwise it is published and announced at once.
                            if (procInOffset == processInDataSize) {
                                if (bProcessOut) {
                                    procInOffset = 0;
                                    bCycleProcessIn = false;
                                }
                                else {
                                    synchronized (m_processSync) {
                                        System.arraycopy(processIn, 0, m_processIn, 0, processInDataSize);
                                    }
                                    fireNewProcessIn();
                                    procInOffset = 0;
                                }
                            }
                        }
                        else {
                            setProcessFlowControl(requestProcessOut, procOutOffset);
                            // Output chunks come from the local snapshot, not from m_processOut,
                            // two octets per request.
                            requestProcessOut[2] = processOut[procOutOffset];
                            ++procOutOffset;
                            if (procOutOffset < processOutDataSize) {
                                requestProcessOut[3] = processOut[procOutOffset];
                                ++procOutOffset;
                            }
                            // With input present, listeners are notified on every output chunk,
                            // before this pass publishes the input image.
                            if (bProcessIn) {
                                fireNewProcessIn();
                            }
                            // At the end of an output pass both images swap under one lock: the
                            // caller's latest process-out becomes the next pass's source, the
                            // input read earlier becomes visible, and the next process cycle
                            // returns to input.
                            if (procOutOffset == processOutDataSize) {
                                synchronized (m_processSync) {
                                    // Copy output data to device.
                                    System.arraycopy(m_processOut, 0, processOut, 0, processOutDataSize);
                                    // Copy input data from device (retrieved in previous cycle).
                                    System.arraycopy(processIn, 0, m_processIn, 0, processInDataSize);
                                    bCycleProcessIn = bProcessIn;
                                    procOutOffset = 0;
                                }
                            }
                            // This chunk was loaded before the snapshot above, so new output
                            // starts with the next pass.
                            doTransfer(requestProcessOut, responseProcessOut);
                        }
                    }
                    else if (m_bParamRequestPending) {
                        // Releases m_paramSync so a requester in transferRequest can run, and
                        // resumes after its notify.
                        m_paramSync.wait();
                    }
                    else {
                        // With nothing pending, the slot is filled with an idle request, reusing
                        // responseProcessIn.
                        doTransfer(requestInvalid, responseProcessIn);
                    }
                    // Alternating means a parameter request waits for at most one process
                    // transfer.
                    bProcessCycle = !bProcessCycle;
                    interruptCycle();
                }
            }
        }
        catch (InterruptedException ex) {
            // Finish cycle.
        }
    }

}
