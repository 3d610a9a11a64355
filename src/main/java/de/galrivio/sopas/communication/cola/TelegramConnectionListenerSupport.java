/*
 * Fans telegram events out to registered TelegramConnectionListener objects, and wraps the
 * narrower ITelegramListener and ITelegramSendListener callbacks in adapters so that all of them
 * share one list. Each dispatch method copies the listener array while holding this object's lock
 * and then calls the listeners without the lock, the last registered first. The adapters forward
 * only Cola or Cola2 telegrams. Neither adapter overrides receivingInvalidData, so invalid data
 * reaches only plain TelegramConnectionListener registrations. Removing by delegate looks for the
 * adapter that wraps that very same object.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

final class TelegramConnectionListenerSupport extends ListenerSupport<TelegramConnectionListener> {

    /**
     * Receive-only adapter: send and invalid-data events fall through to the empty base methods.
     */
    static class TelegramListenerAdapter extends TelegramConnectionListener {

        private final ITelegramListener m_delegate;

        TelegramListenerAdapter(ITelegramListener delegate) {
            m_delegate = delegate;
        }

        @Override
        public void receivingTelegram(Telegram telegram) {
            // Telegrams that are neither Cola nor Cola2 are dropped here, so the wrapped
            // ITelegramListener never sees them.
            if (telegram.isCola() || telegram.isCola2()) {
                m_delegate.onReceive(telegram);
            }
        }

        /**
         * Used by removeTelegramListener to match an adapter with the listener passed in for
         * removal.
         */
        ITelegramListener getDelegate() {
            return m_delegate;
        }
    }

    /**
     * Send-only adapter that applies the same Cola/Cola2 filtering to outgoing telegrams.
     */
    static class TelegramSendListenerAdapter extends TelegramConnectionListener {

        private final ITelegramSendListener m_delegate;

        TelegramSendListenerAdapter(ITelegramSendListener delegate) {
            m_delegate = delegate;
        }

        @Override
        public void sendingTelegram(Telegram telegram) {
            if (telegram.isCola() || telegram.isCola2()) {
                m_delegate.onSend(telegram);
            }
        }

        ITelegramSendListener getDelegate() {
            return m_delegate;
        }
    }

    TelegramConnectionListenerSupport() {
    }

    void receivingTelegram(Telegram telegram) {
        Object[] listeners;
        // The lock is held only while taking the array; the listeners are then called without it.
        synchronized (this) {
            listeners = getListenerArray();
        }
        switch (listeners.length) {
        case 0:
            return;
        // A single listener is called directly. With several, the loop walks the array from the
        // end, so for listeners [A, B, C] the calls run C, B, A.
        case 1:
            receivingTelegram0((TelegramConnectionListener)listeners[0], telegram);
            break;
        default:
            for (int i = listeners.length - 1; 0 <= i; --i) {
                receivingTelegram0((TelegramConnectionListener)listeners[i], telegram);
            }
        }
    }

    void sendingTelegram(Telegram telegram) {
        Object[] listeners;
        synchronized (this) {
            listeners = getListenerArray();
        }
        switch (listeners.length) {
        case 0:
            return;
        case 1:
            sendingTelegram0((TelegramConnectionListener)listeners[0], telegram);
            break;
        default:
            for (int i = listeners.length - 1; 0 <= i; --i) {
                sendingTelegram0((TelegramConnectionListener)listeners[i], telegram);
            }
        }
    }

    void receivingInvalidData(ByteBuffer invalidBuffer) {
        Object[] listeners;
        synchronized (this) {
            listeners = getListenerArray();
        }
        switch (listeners.length) {
        case 0:
            return;
        case 1:
            receivingInvalidData0((TelegramConnectionListener)listeners[0], invalidBuffer);
            break;
        default:
            for (int i = listeners.length - 1; 0 <= i; --i) {
                receivingInvalidData0((TelegramConnectionListener)listeners[i], invalidBuffer);
            }
        }
    }

    void addTelegramListener(ITelegramListener telegramListener) {
        // Each call wraps the listener in a new adapter, so adding the same listener twice gives
        // two entries and two callbacks per telegram.
        addListener(new TelegramListenerAdapter(telegramListener));
    }

    void removeTelegramListener(ITelegramListener telegramListener) {
        // Matches by identity (!=), not equals, and stops after the first match, so a listener
        // added twice needs two removals. If no adapter matches, nothing happens.
        for (TelegramConnectionListener listener : getListeners()) {
            if (!(listener instanceof TelegramListenerAdapter)) {
                continue;
            }
            final TelegramListenerAdapter adapter = (TelegramListenerAdapter)listener;
            if (adapter.getDelegate() != telegramListener) {
                continue;
            }
            removeListener(listener);
            return;
        }
    }

    void addTelegramSendListener(ITelegramSendListener telegramSendListener) {
        addListener(new TelegramSendListenerAdapter(telegramSendListener));
    }

    void removeTelegramSendListener(ITelegramSendListener telegramSendListener) {
        for (TelegramConnectionListener listener : getListeners()) {
            if (!(listener instanceof TelegramSendListenerAdapter)) {
                continue;
            }
            final TelegramSendListenerAdapter adapter = (TelegramSendListenerAdapter)listener;
            if (adapter.getDelegate() != telegramSendListener) {
                continue;
            }
            removeListener(listener);
            return;
        }
    }

    /**
     * Counts every entry, plain listeners and adapters alike.
     */
    int getListenerCount() {
        return super.getListeners().size();
    }

    private static void receivingTelegram0(TelegramConnectionListener listener, Telegram telegram) {
        listener.receivingTelegram(telegram);
    }

    private static void sendingTelegram0(TelegramConnectionListener listener, Telegram telegram) {
        listener.sendingTelegram(telegram);
    }

    private void receivingInvalidData0(TelegramConnectionListener listener, ByteBuffer invalidBuffer) {
        listener.receivingInvalidData(invalidBuffer);
    }
}
