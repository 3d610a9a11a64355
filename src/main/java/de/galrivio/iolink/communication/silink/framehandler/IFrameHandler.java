package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.ServicePDU;

/**
 * The frame handler interface
 * <p>
 * Frame handler deals with the frames and offers PD and SPDU access with regards to some so called
 * <i>frame types</i>. They are internally implemented, depending on the PD in/out length via this
 * {@linkplain FrameHandlerFactory}.
 * @see AbstractFrameHandler
 * @see Frame0Handler
 * @see Frame1Handler
 * @see Frame21Handler
 * @see Frame22Handler
 * @see Frame23Handler
 * @see Frame24Handler
 * @see Frame25Handler
 */
public interface IFrameHandler {

    /** Default delay per cycle in ms. */
    int DEFAULT_CYCLE_DELAY = 100;

    /**
     * return length of process in data
     * 
     * @return the length of the process in data
     */
    int getProcessInLength();

    /**
     * Get the length of process out data.
     * 
     * @return length of process out
     */
    int getProcessOutLength();

    /**
     * Reads process data from device by attached driver
     * 
     * @param buffer to fill
     * @throws FrameHandlerException on errors
     */
    void getProcessIn(byte[] buffer) throws FrameHandlerException;

    /**
     * Writes process data to device by attached driver
     * 
     * @param buffer the process data buffer
     * @throws FrameHandlerException on errors
     */
    void setProcessOut(byte[] buffer) throws FrameHandlerException;

    /**
     * Reads parameters from device by attached driver
     * 
     * @return the parameters
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     */
    byte[] readParameters() throws FrameHandlerException, InterruptedException;

    /**
     * Reads a parameter from device by attached driver
     * 
     * @param index the index
     * @return the parameter
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     */
    byte readParameter(byte index) throws FrameHandlerException, InterruptedException;

    /**
     * Reads diagnosis information
     * 
     * @param index the index
     * @return the diagnosis data
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     */
    byte[] readDiagnosis(byte index) throws FrameHandlerException, InterruptedException;

    /**
     * Write parameter
     * 
     * @param index The parameter index.
     * @param value The data to be written.
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     *
     */
    void writeParameter(byte index, byte value) throws FrameHandlerException, InterruptedException;

    /**
     * Write diagnosis information
     * 
     * @param index The parameter index.
     * @param value The data to be written.
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     *
     */
    void writeDiagnosis(byte index, byte value) throws FrameHandlerException, InterruptedException;

    /**
     * Transfers a SPDU to the device by attached driver.
     * 
     * @param spduRequest
     *            service data to initiate the SPDU transfer
     * @return SPDU response
     * @throws FrameHandlerException
     *             on errors
     * @throws InterruptedException
     *             on interruption
     * 
     */
    ServicePDU transferSPDU(ServicePDU spduRequest) throws FrameHandlerException, InterruptedException;

    /**
     * 
     * Transfers a SPDU to the device by attached driver.
     * @param spduRequest service data to initiate the SPDU transfer
     * @return SPDU response
     * @throws FrameHandlerException on errors
     * @throws InterruptedException on interruption
     */
    byte[] transferSPDU(byte[] spduRequest) throws FrameHandlerException, InterruptedException;

    /**
     * Tells if cycle runs in a separate thread
     * 
     * @return <tt>true</tt> if running, <br>
     *         <code>false</code> else
     */
    boolean isCycleRunning();

    /**
     * Starts cycle
     * 
     * @throws FrameHandlerException on errors
     */
    void startCycle() throws FrameHandlerException;

    /**
     * Stops cycle
     * @throws FrameHandlerException on errors
     */
    void stopCycle() throws FrameHandlerException;

    /** Registers a event cycle listener. @param listener the listener */
    void addListener(IFrameHandlerListener listener);

    /** Removes a event cycle listener. @param listener the listener */
    void removeListener(IFrameHandlerListener listener);

    /** Gets the time delay per cycle. @return the delay in ms */
    int getCycleDelay();

    /** Sets the time delay per cycle. @param iCycleDelay the delay in ms */
    void setCycleDelay(int iCycleDelay);

    /** Returns the count of the transfers since the last call, and resets it */
    long getAndResetTransferCount();

}
