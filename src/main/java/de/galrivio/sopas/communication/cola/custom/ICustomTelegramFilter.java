package de.galrivio.sopas.communication.cola.custom;

import de.galrivio.sopas.communication.cola.Telegram;

import java.io.IOException;

/**
 * Custom filter which changes the telegram content before sending or receiving.
 *
 */
public interface ICustomTelegramFilter {

    /**
     * JVM system property that is used to determine the qualified name of a
     * {@link ICustomTelegramFilter filter class}.
     */
    public static final String SYSPROP_TELEGRAM_FILTER_CLASS = "Sopas.Colaclient.TelegramFilterClass";

    /**
     * Receive data which were received.
     *
     * @param telegram that was received.
     * @param adapter if we need to send additional telegrams after receiving a telegram.
     */
    void onReceive(Telegram telegram, ICustomTelegramAdapter adapter);

    /**
     * Send data which would be send.
     *
     * @param telegram that must be send, e.g., a method invokation telegrams.
     * @param adapter if we need to send additional telegrams before or after the telegram that must
     *            be send.
     * @throws IOException if it was not possible to send a telegram that must be send before or
     *             after the other telegram being send.
     */
    void onSend(Telegram telegram, ICustomTelegramAdapter adapter) throws IOException;

}
