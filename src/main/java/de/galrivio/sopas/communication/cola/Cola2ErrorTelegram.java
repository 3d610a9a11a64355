package de.galrivio.sopas.communication.cola;

import java.util.List;

/**
 * CoLa2 telegram class for error answers (command FA): the device's error number.
 */
public final class Cola2ErrorTelegram extends CoLa2Telegram {

    /**
     * The error number the device sent.
     */
    public final int m_errorNumber;

    public Cola2ErrorTelegram(
        final short hubCounter,
        final short numberOfCascades,
        final List<Long> remoteAddresses,
        final long sessionID,
        final int requestID,
        final int errorNumber) {
        super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.FA);
        m_errorNumber = errorNumber;
    }

    @Override
    public String toString() {
        return super.toString() + "errorNumber=" + m_errorNumber + " ; ";
    }
}
