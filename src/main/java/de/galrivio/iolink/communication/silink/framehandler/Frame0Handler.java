package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

/**
 * <p>A frame handler implementation for IO-Link frame type 0.
 */
final class Frame0Handler extends AbstractFrameHandler
{
    /**
     * <p>Constructor to initialize m_driver.
     *
     * @param driver The driver to use to communicate with IO-Link sensors.
     */
    Frame0Handler(IDriver driver)
    {
        super(driver);
    }

    /**
     * Does the final transfer to set the master to idle.
     *
     * @throws FrameHandlerException Thrown, if the communication to SiLinkBox fails locally.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    private synchronized void transferIdleRequest() throws FrameHandlerException, InterruptedException
    {
        // Sent as the last step of every SPDU exchange that completes without an exception.
        final byte[] in = new byte[] { (byte)0xF1, 0 };
        final byte[] out = new byte[2];
        doTransfer(in, out);
    }

    // ***********************************************
    /* SPDU specific methods/functions */
    // ***********************************************
    /**
     * Transfers the SPDU on the SPDU channel. Each byte of the request is sent in a separate
     * telegram, using the flow control bits as position index. Afterwards the device is polled
     * until it is no longer busy and the response is read back byte by byte the same way.
     * <p>
     * The first response byte holds the response length in its lower 4 bits; a value of
     * {@link #SPDU_LENGTH_INDIRECT} means that the next byte holds the full length.
     *
     * @param requestBytes
     *            The service PDU to transmit to the device.
     * @return Returns the device response to the given request.
     * @throws FrameHandlerException Thrown, if an invalid response was received or an error occurred
     *             during communtication.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation
     *             is fulfilled.
     */
    @Override
    protected synchronized byte[] transferSlaveSPDU(byte[] requestBytes) throws FrameHandlerException,
            InterruptedException
    {
        // Control byte, checksum byte and one data byte; the 1-byte response carries no data, only
        // the checksum/status byte.
        final byte[] in = new byte[] { (byte)(FRAME_TYPE_0 | CMD_CHANNEL_SPDU), 0, 0 };
        
        // **
        /* Phase 1 */
        // **
        final byte[] response = new byte[1];
        // Byte loop
        for (int index = 0; index < requestBytes.length; index++)
        {
            // Use S0..S3 bits as position index
            setParamFlowControl(in, index);
            // Copy data into out buffer.
            in[2] = requestBytes[index];
            doTransfer(in, response);
        }
        
        // **
        /* Phase 2 */
        final byte[] read = new byte[] {(byte)(FRAME_TYPE_0 | CMD_READ | CMD_CHANNEL_SPDU), 0 };
        // Each read returns one data byte followed by the checksum/status byte.
        final byte[] readResponse = new byte[2];
        // Use S0..S3 bits as position index
        setParamFlowControl(read, 0);
        
        // BUSY_TIMEOUT counts from the first poll, and the device is polled every 3 ms while it
        // answers SLAVE_BUSY.
        final long startBusy = System.currentTimeMillis();
        int responseLength;
        // Wait for busy to go low before reading the SPDU response
        for(;;)
        {
            doTransfer(read, readResponse);
            final byte firstByte = readResponse[0];
            
            if(firstByte == SLAVE_BUSY)
            {
                if (System.currentTimeMillis() - startBusy > BUSY_TIMEOUT)
                {
                    throw new FrameHandlerException("Busy timeout while waiting for SPDU response.");
                }
                safelySleep(3);
                continue;
            }
            
            try
            {
                // **
                /* Phase 3 */
                // **
                
                // Switch to phase 2 of parameter access flow-sequence
                setParamFlowControl(read, 1);
                // Flow control 1 fetches the second response byte, which is either data or, for an
                // indirect length, the full length.
                doTransfer(read, readResponse);
                
                // Example: a first byte with low nibble 5 gives a 5-byte response, and bytes 2..4
                // are then read with flow control 2..4.
                responseLength = firstByte & 0x0F;
    
                // The SPDU length is 1 bytes long, so we've to consider it's transmission
                if(responseLength == SPDU_LENGTH_INDIRECT)
                {
                    responseLength = readResponse[0] & 0xFF;    // SPDU length provided by the Slave
                }
    
                // A length of 0 makes the store into responseBytes[1] throw
                // IndexOutOfBoundsException, which is reported below as FrameHandlerException.
                final byte[] responseBytes = new byte[responseLength];
                // Copy (S1 ... S4) bits into data stream to recreate the full SPDU
                responseBytes[0] = firstByte;
                responseBytes[1] = readResponse[0];
    
                // Load rest of data
                for(int index = 2; index < responseLength; index++)
                {
                    // Use S0..S3 bits as position index
                    setParamFlowControl(read, index);
                    doTransfer(read, readResponse);
                    // always 8 bit length
                    responseBytes[index] = readResponse[0];
                }
    
                // **
                // Make sure that the slave idle request is sent at the end
                transferIdleRequest();
                return responseBytes;
            }
            catch(IndexOutOfBoundsException e)
            {
                throw new FrameHandlerException("Error in response SPDU", e);
            }
            catch(NullPointerException e)
            {
                throw new FrameHandlerException("Error in response SPDU", e);
            }
        }
    }

    @Override
    public synchronized byte readParameter (byte index) throws FrameHandlerException, InterruptedException
    {
        // The index is OR-ed into the address bits; out[0] is the data byte and out[1] the
        // checksum/status byte.
        final byte[] in = new byte[] { (byte)(FRAME_TYPE_0 | CMD_READ | CMD_CHANNEL_PARAMETER | index), 0 };
        final byte[] out = new byte[2];
        doTransfer(in, out);
        return out[0];
    }

    @Override
    public synchronized byte[] readDiagnosis (byte index) throws FrameHandlerException, InterruptedException
    {
        final byte[] in = new byte[] { (byte)(FRAME_TYPE_0 | CMD_READ | CMD_CHANNEL_DIAGNOSIS | index), 0 };
        final byte[] out = new byte[2];
        doTransfer(in, out);
        return new byte[] {out[0]};
    }

    @Override
    public synchronized void writeParameter (byte index, byte value) throws FrameHandlerException, InterruptedException
    {
        // The value goes after the checksum byte; the 1-byte answer carries only the
        // checksum/status byte.
        final byte[] in = new byte[] {(byte)(FRAME_TYPE_0 | CMD_WRITE | CMD_CHANNEL_PARAMETER | index), 0, value };
        final byte[] out = new byte[1];
        doTransfer(in, out);
    }

    @Override
    public synchronized void writeDiagnosis (byte index, byte value) throws FrameHandlerException, InterruptedException
    {
        final byte[] in = new byte[] {(byte)(FRAME_TYPE_0 | CMD_WRITE | CMD_CHANNEL_DIAGNOSIS | index), 0, value };
        final byte[] out = new byte[1];
        doTransfer(in, out);
    }
}
