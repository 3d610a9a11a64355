/*
 * Common base for telegram connections layered over an IPacketConnection. It owns the listener
 * lists for telegram and error events, and subclasses fire them through the protected report
 * methods. connect registers the subclass's packet listener and an error forwarder on the packet
 * connection before opening it. disconnect closes the connection before removing both, so packet
 * and error events raised while opening and closing reach this object.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

abstract class TelegramConnectionBase {

    protected final IPacketConnection m_packetConnection;

    private final IErrorListener m_connectionErrorListener;

    private final TelegramConnectionListenerSupport m_telegramConnectionListenerSupport;

    private final ErrorListenerSupport m_errorListenerSupport;

    public TelegramConnectionBase(IPacketConnection packetConnection) {
        m_packetConnection = packetConnection;

        // Forwards errors from the packet connection to this object's error listeners; it is kept
        // in a field so disconnect can remove the same instance that connect added.
        m_connectionErrorListener = new IErrorListener() {

            @Override
            public void onError(String message, Throwable t) {
                reportError(message, t);
            }

        };
        m_telegramConnectionListenerSupport = new TelegramConnectionListenerSupport();
        m_errorListenerSupport = new ErrorListenerSupport();
    }

    public final void addTelegramConnectionListener(TelegramConnectionListener listener) {
        m_telegramConnectionListenerSupport.addListener(listener);
    }

    public final void removeTelegramConnectionListener(TelegramConnectionListener listener) {
        m_telegramConnectionListenerSupport.removeListener(listener);
    }

    /**
     * Telegram and send listeners are kept by the same support object as the
     * TelegramConnectionListener list.
     */
    public final void addTelegramListener(ITelegramListener listener) {
        m_telegramConnectionListenerSupport.addTelegramListener(listener);
    }

    public final void removeTelegramListener(ITelegramListener listener) {
        m_telegramConnectionListenerSupport.removeTelegramListener(listener);
    }

    public final void addTelegramSendListener(ITelegramSendListener listener) {
        m_telegramConnectionListenerSupport.addTelegramSendListener(listener);
    }

    public final void removeTelegramSendListener(ITelegramSendListener listener) {
        m_telegramConnectionListenerSupport.removeTelegramSendListener(listener);
    }

    public final void addErrorListener(IErrorListener listener) {
        m_errorListenerSupport.addListener(listener);
    }

    public final void removeErrorListener(IErrorListener listener) {
        m_errorListenerSupport.removeListener(listener);
    }

    public void connect() throws IOException {
        m_packetConnection.addPacketConnectionListener(getPacketConnectionListener());
        m_packetConnection.addErrorListener(m_connectionErrorListener);
        m_packetConnection.connect();
    }

    public final void disconnect() throws IOException {
        m_packetConnection.disconnect();
        m_packetConnection.removeErrorListener(m_connectionErrorListener);
        m_packetConnection.removePacketConnectionListener(getPacketConnectionListener());
    }

    public final boolean isConnected() {
        return m_packetConnection.isConnected();
    }

    protected final void reportError(String cause, Throwable error) {
        m_errorListenerSupport.onError(cause, error);
    }

    protected final void reportReceiveTelegram(Telegram telegram) {
        m_telegramConnectionListenerSupport.receivingTelegram(telegram);
    }

    protected final void reportReceiveInvalidData(ByteBuffer buffer) {
        m_telegramConnectionListenerSupport.receivingInvalidData(buffer);
    }

    protected final void reportSendTelegram(Telegram telegram) {
        m_telegramConnectionListenerSupport.sendingTelegram(telegram);
    }

    protected final IPacketConnection getPacketConnection() {
        return m_packetConnection;
    }

    /**
     * Supplies the listener registered on the packet connection; implementations should return one
     * fixed instance so the removal in disconnect matches the one added in connect.
     */
    protected abstract PacketConnectionListener getPacketConnectionListener();

}
