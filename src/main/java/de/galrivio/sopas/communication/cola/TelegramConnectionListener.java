package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for observing Telegram Streams.
 */
public abstract class TelegramConnectionListener {

    /**
     * A Telegram has been received.
     * 
     * @param telegram Received Telegram
     */
    public void receivingTelegram(Telegram telegram) {
    }

    /**
     * A Telegram is about to be sent.
     * 
     * @param telegram Telegram to be sent
     */
    public void sendingTelegram(Telegram telegram) {
    }

    /**
     * Invalid Data has been received.
     * 
     * @param invalidBuffer ByteBuffer that is not part of a valid telegram.
     */
    public void receivingInvalidData(ByteBuffer invalidBuffer) {
    }
}
