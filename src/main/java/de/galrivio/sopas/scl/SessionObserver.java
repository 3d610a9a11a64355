package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;

import java.io.IOException;
import java.util.List;

/**
 * This class allows to observe the session life cycle and run user-defined
 * callbacks at particular points of the life cycle.
 */
public abstract class SessionObserver {

    /**
     * Returned by every report method to tell the session handling how to continue after the
     * reported event.
     */
    static public enum Instruction {
        /**
         * The callback will not handle the call in any manner and
         * session open / close will proceed normally.
         */
        PASS,

        /**
         * The operation should be retried.
         */
        RETRY,

        /**
         * The exception will be thrown.
         */
        THROW,
    }

    /**
     * This method is called before the session is acquired.
     * By default, {@code THROW} is returned if an exception is
     * given, {@code PASS} otherwise.
     *  
     * @param devices The devices for which the session will be 
     *          created
     * @param name The user-defined name of the session
     * @param e Exception that occurred, or {@code null}
     * @return Instruction which will be acted on.
     */
    public Instruction reportAquireSession(final List<Integer> devices, String name, DAException e) {
        // The default handling is simply "fail on error, otherwise continue". Override this to
        // retry or to suppress exceptions.
        if(e != null)
            return Instruction.THROW;
        else
            return Instruction.PASS;
    }

    /**
     * This method is called after the session is acquired.
     * By default, {@code THROW} is returned if an exception is
     * given, {@code PASS} otherwise.
     *  
     * @param devices The devices for which the session was
     *       created
     * @param name a String indicating the name of the session
     * @param count the number of aquires on the session 
     * @param e Exception that occurred, or {@code null}
     * @return Instruction which will be acted on.
     */
    public Instruction reportSessionAquired(List<Integer> devices, String name, long count, DAException e) {
        if(e != null)
            return Instruction.THROW;
        else
            return Instruction.PASS;
    }

    /**
     * This method is called before the session is closed.
     * By default, {@code THROW} is returned if an exception is
     * given, {@code PASS} otherwise.
     *  
     * @param devices The devices for which the session was
     *       created
     * @param name a String indicating the name of the session
     * @param aquires the number of aquires on the session
     * @param e Exception that occurred, or {@code null}
     * @return Instruction which will be acted on.
     */
    public Instruction reportCloseSession(List<Integer> devices, String name, long aquires, DAException e) {
        if(e != null)
            return Instruction.THROW;
        else
            return Instruction.PASS;
    }


    /**
     * This method is called after the session is closed.
     * By default, {@code THROW} is returned if an exception is
     * given, {@code PASS} otherwise.
     *
     * @param devices The devices for which the session was
     *       created
     * @param name a String indicating the name of the session
     * @param aquires the number of aquires on the session
     * @param e Exception that occurred, or {@code null}
     * @return Instruction which will be acted on.
     */
    public Instruction reportSessionClosed(List<Integer> devices, String name, long aquires, IOException e) {
        if(e != null)
            return Instruction.THROW;
        else
            return Instruction.PASS;
    }

    /**
     * This method is called if an exception occurs within the session.
     * By default, {@code PASS} is always returned.
     *
     * @param devices The devices for which the session was
     *       created
     * @param name a String indicating the name of the session
     * @param aquires the number of aquires on the session
     * @param e Exception that occurred
     * @return Instruction which will be acted on.
     */
    public Instruction reportSessionException(List<Integer> devices, String name, long aquires, DAException e) {
            // Unlike the other report methods, exceptions raised inside an open session are passed
            // over by default rather than thrown.
            return Instruction.PASS;
    }


    /**
     * Called after a job has run on the devices. As with the other defaults, an exception yields
     * THROW and success yields PASS.
     */
    public Instruction reportJobExecuted(List<Integer> devices, IDACidItem ref, DAException e) {
        if(e != null)
            return Instruction.THROW;
        else
            return Instruction.PASS;
    }

    /**
     * Selects a ready-made observer in getDefaultInstance. Only FAIL_IMMEDIATELY has an
     * implementation there.
     */
    static public enum Strategy {
        /**
         * The session will fail and throw any
         * DAExceptions that appears during the attempt
         * to open, access, close
         * the session.
         */
        FAIL_IMMEDIATELY,

        FAIL_NEVER,

        SOPAS_ET,
    }

    /**
     * Only {@code FAIL_IMMEDIATELY} is supported; other strategies
     * cause an {@link IllegalArgumentException}.
     */
    static public SessionObserver getDefaultInstance(Strategy strategy) {
        // A null strategy makes the switch throw a NullPointerException before any case is
        // checked.
        switch(strategy) {
            case FAIL_IMMEDIATELY:
                return new FailImmediatelySessionObserver();
            default:
                throw new IllegalArgumentException();
        }
    }
}
