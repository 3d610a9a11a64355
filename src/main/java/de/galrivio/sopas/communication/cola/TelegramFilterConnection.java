/*
 * Puts a custom telegram filter between an underlying telegram connection and this object's own
 * listeners. Telegrams the delegate receives reach an internal listener, which hands them to the
 * filter's onReceive. Telegrams given to sendTelegram go to the filter's onSend. The filter passes
 * on what it lets through via the adapter: its receive notifies this object's listeners, and its
 * send notifies the send listeners and then writes to the delegate. Connection state and error
 * listeners are taken straight from the delegate.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.communication.cola.custom.ICustomTelegramAdapter;
import de.galrivio.sopas.communication.cola.custom.ICustomTelegramFilter;

import java.io.IOException;

/**
 * Passes Telegram Streams through a custom telegram filter.
 */
final class TelegramFilterConnection implements ITelegramConnection {

    private final ICustomTelegramFilter m_filter;
    private final ICustomTelegramAdapter m_connectionAdapter;
    private final TelegramConnectionListener m_telegramListenerImpl;
    private final TelegramConnectionListenerSupport m_telegramListenerSupport;
    private final ITelegramConnection m_delegate;

    public TelegramFilterConnection(ITelegramConnection delegate, ICustomTelegramFilter telegramFilter) {
        m_delegate = delegate;
        m_filter = telegramFilter;
        m_telegramListenerSupport = new TelegramConnectionListenerSupport();
        // Only what the filter hands to this adapter's receive or send reaches listeners or the
        // delegate.
        m_connectionAdapter = new ICustomTelegramAdapter() {

            @Override
            public void receive(Telegram telegram) {
                m_telegramListenerSupport.receivingTelegram(telegram);
            }

            @Override
            public void send(Telegram telegram) throws IOException {
                // Send listeners are told before the delegate writes, so they see the telegram
                // even when sendTelegram then throws.
                m_telegramListenerSupport.sendingTelegram(telegram);
                m_delegate.sendTelegram(telegram);
            }
        };
        // Only receivingTelegram is overridden, so invalid data that the delegate reports is not
        // forwarded to this object's listeners.
        m_telegramListenerImpl = new TelegramConnectionListener() {

            @Override
            public void receivingTelegram(Telegram telegram) {
                m_filter.onReceive(telegram, m_connectionAdapter);
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public void sendTelegram(Telegram telegram) throws IOException {
        // Nothing is written unless the filter calls send on the adapter. An IOException from the
        // delegate reaches the caller only if the filter lets it propagate.
        m_filter.onSend(telegram, m_connectionAdapter);
    }

    /** {@inheritDoc} */
    @Override
    public void addTelegramConnectionListener(TelegramConnectionListener listener) {
        m_telegramListenerSupport.addListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeTelegramConnectionListener(TelegramConnectionListener listener) {
        m_telegramListenerSupport.removeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addTelegramListener(ITelegramListener telegramListener) {
        m_telegramListenerSupport.addTelegramListener(telegramListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeTelegramListener(ITelegramListener telegramListener) {
        m_telegramListenerSupport.removeTelegramListener(telegramListener);
    }

    /** {@inheritDoc} */
    @Override
    public void addTelegramSendListener(ITelegramSendListener telegramSendListener) {
        m_telegramListenerSupport.addTelegramSendListener(telegramSendListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeTelegramSendListener(ITelegramSendListener telegramSendListener) {
        m_telegramListenerSupport.removeTelegramSendListener(telegramSendListener);
    }

    /** {@inheritDoc} */
    @Override
    public void connect() throws IOException {
        // The internal listener is registered before connecting, so telegrams that arrive right
        // after the connection opens still pass through the filter.
        m_delegate.addTelegramConnectionListener(m_telegramListenerImpl);
        m_delegate.connect();
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() throws IOException {
        // The delegate is disconnected before the listener is removed, so telegrams delivered
        // during shutdown still go through the filter.
        m_delegate.disconnect();
        m_delegate.removeTelegramConnectionListener(m_telegramListenerImpl);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConnected() {
        return m_delegate.isConnected();
    }

    /** {@inheritDoc} */
    @Override
    public void addErrorListener(IErrorListener errorListener) {
        // Errors bypass the filter and are reported by the delegate directly.
        m_delegate.addErrorListener(errorListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeErrorListener(IErrorListener errorListener) {
        m_delegate.removeErrorListener(errorListener);
    }
}
