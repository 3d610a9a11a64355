package de.galrivio.sopas.communication.cola.custom;

import de.galrivio.sopas.communication.cola.Telegram;

import java.io.IOException;

/**
 * Interface which should be used to send telegrams from within {@link ICustomTelegramFilter}
 * implementations. For that purpose instances of {@link ICustomTelegramAdapter} are passed to
 * {@link ICustomTelegramFilter#onSend(Telegram, ICustomTelegramAdapter)} or
 * {@link ICustomTelegramFilter#onReceive(Telegram, ICustomTelegramAdapter)} respectively.
 */
public interface ICustomTelegramAdapter {

    /**
     * Receives a telegram.
     *
     * @param telegram that was received.
     */
    void receive(Telegram telegram);

    /**
     * Sends a telegram.
     *
     * @param telegram that should be send.
     * @throws IOException iff the telegram could not be send successfully.
     */
    void send(Telegram telegram) throws IOException;

}
