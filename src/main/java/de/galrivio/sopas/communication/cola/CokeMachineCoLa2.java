package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.ILifecycleStrategy;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the CoLa2 Command Translator and Resource Manager.
 * Responsible for serializing and deserializing the telegrams.
 * Caches received packages for identical messages.
 * Additional features such as maximum telegram size handling.
 */
final class CokeMachineCoLa2 extends TelegramConnectionBase implements ITelegramConnection {

    /**
     * Number of elements stored in the cache.
     */
    private static final int CACHE_SIZE = 10;

    /**
     * Shared Recycle Bin for the telegram buffers.
     */
    public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    /**
     * Class logger.
     */
    private static final Logger LOG = Logger.getLogger(CokeMachineCoLa2.class.getName());
    /**
     * Set during connect by the packet connection via the ICola2TCPPacketConnection.getLocalAddress().
     */
    public InetAddress m_host;

    private final AddressingMode m_addressingMode;
    private final ByteOrder m_byteOrder;
    private final PacketListener m_connectionPacketListener;

    /**
     * Cache for the incoming telegrams (by value).
     * Contains the currently used telegrams.
     */
    private final Cache<ByteBuffer, Telegram> m_rxCola2Cache;

    /**
     * The maximum telegram size allowed in incoming and outgoing connections.
     * If the incoming telegram is too large it is dropped, if the connection is tried to be used with a
     * telegram that is too large an error occurs.
     * <b>-1</b> mean no limiting on the telegram size.
     */
    private final int m_maxTelegramSize;

    /**
     * Visible Constructor, sets up an Instance using the given type and the properties stored in the ConnectInfo.
     * 
     * @param packetConnection
     *            the lower level connection the telegrams are sent over.
     * @param connectInfo
     *            the properties of the connection.
     */
    CokeMachineCoLa2(final IPacketConnection packetConnection, final ConnectInfo connectInfo) {
        // Java requires the super call first, so the null checks below run only after the base
        // class has already received packetConnection.
        super(packetConnection);
        Assert.evalAssertion(packetConnection != null);
        Assert.evalAssertion(connectInfo != null);
        // The protocol key only has to be present; its value is not read here.
        Assert.evalAssertion(connectInfo.containsKey("COLA_PROTOCOL"));

        m_addressingMode = AddressingMode.findInstance((String) connectInfo.get("ADDRESSING_MODE"));
        m_byteOrder = ByteOrder.findInstance((String) connectInfo.get("BYTE_ORDER"));
        m_connectionPacketListener = new PacketListener();
        m_rxCola2Cache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new Cola2LifecycleStrategy());
        // Without MAX_TELEGRAM_SIZE the limit is -1, which switches off the size checks for both
        // sending and receiving.
        if (connectInfo.containsKey("MAX_TELEGRAM_SIZE")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value, so a
            // malformed property fails construction. A value of 0 also switches off the limit,
            // because isTooLarge only acts on a positive maximum.
            m_maxTelegramSize = Integer.parseInt((String) connectInfo.get("MAX_TELEGRAM_SIZE"));
        } else {
            m_maxTelegramSize = -1;
        }
    }

    /**
     * Tries to establish a connection and fetches the local address from it if possible. The address is
     * used when deserializing received telegrams.
     * 
     * @see de.galrivio.sopas.communication.cola.TelegramConnectionBase#connect()
     */
    @Override
    public final void connect() throws IOException {
        super.connect();
        // Only TCP packet connections report a local address. For any other connection m_host
        // keeps its previous value, null if never set, and deserialization receives that value.
        if (m_packetConnection instanceof ICola2TCPPacketConnection) {
            m_host = ((ICola2TCPPacketConnection) m_packetConnection).getLocalAddress();
        }
    }

    /**
     * Checks if the telegram follows the right addressing mode.
     * 
     * @param telegram
     *            has to be a CoLa-2 telegram
     * @throws IllegalArgumentException
     *             if the telegram uses the other addressing mode
     */
    private void checkAddressingMode(final Telegram telegram) throws IllegalArgumentException {
        // A non-CoLa-2 telegram fails with an AssertException, not with the
        // IllegalArgumentException declared for this method.
        Assert.evalAssertion(telegram.isCola2(), "The telegram must be CoLa-2");
        final CoLa2Telegram cola2Telegram = (CoLa2Telegram) telegram;
        // Any mode other than BY_INDEX is treated as by-name. A command that is neither a request
        // by name nor a request by index passes in both modes.
        if (m_addressingMode == AddressingMode.BY_INDEX) {
            if (cola2Telegram.m_command.isRequestByName()) {
                throw new IllegalArgumentException(
                        "May not send request by name when ADDRESSING_MODE is BY_INDEX");
            }
        } else {
            if (cola2Telegram.m_command.isRequestByIndex()) {
                throw new IllegalArgumentException(
                        "May not send request by index when ADDRESSING_MODE is BY_NAME");
            }
        }
    }

    /**
     * Implements ITelegramConnection.sendTelegram(Telegram).
     * Telegrams with the wrong addressing mode or exceeding the maximum size fail with an IOException.
     * 
     * @see de.galrivio.sopas.communication.cola.ITelegramConnection#sendTelegram(de.galrivio.sopas.communication.cola.Telegram)
     */
    @Override
    public void sendTelegram(final Telegram telegram) throws IOException {
        Assert.evalAssertion(telegram.isCola2());
        try {
            // The IllegalArgumentException is turned into an IOException that keeps only its
            // message.
            checkAddressingMode(telegram.toCola2());
        } catch (final IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
        final ByteBuffer cola2TelegramData = CoLaUtil.serializeCoLa2Telegram(telegram.toCola2(), m_byteOrder);
        // Framing is added before the size check, so the limit counts the framing bytes too. The
        // receive side likewise checks the packet while it is still framed.
        CoLaUtil.addCoLa2Framing(cola2TelegramData);
        if (isTooLarge(cola2TelegramData)) {
            throw new IOException("Maximum size for Cola2 telegram exceeded (" + cola2TelegramData.getSize() + "/"
                    + m_maxTelegramSize + ")");
        } else {
            // Listeners are notified before the packet is handed to the connection, so a send that
            // then throws has still been reported.
            reportSendTelegram(telegram.toCola2());
            LOG.log(Level.FINER,"sending: {0}", telegram);
            getPacketConnection().sendPacket(cola2TelegramData);
            // The buffer goes back to the bin as soon as sendPacket returns, so the packet
            // connection must not keep a reference to it.
            RECYCLE_BIN.putObject(cola2TelegramData);
        }
    }

    /**
     * Checks if the buffer is larger than the defined maximum telegram size.
     * 
     * @param buffer
     *            must not be null
     * @return true if the size of the buffer is larger than the maximum telegram size,
     *          false if not or if no maximum is set.
     */
    private boolean isTooLarge(final ByteBuffer buffer) {
        // Only a positive maximum limits anything. Example: with a maximum of 1024, a 1025-byte
        // buffer is too large and a 1024-byte buffer is not.
        return m_maxTelegramSize > 0 && buffer.getSize() > m_maxTelegramSize;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.communication.cola.TelegramConnectionBase#
     * getPacketConnectionListener()
     */
    @Override
    protected PacketConnectionListener getPacketConnectionListener() {
        return m_connectionPacketListener;
    }

    /**
     * Lifecycle strategy of the receive cache that deserializes new CoLa2 telegrams from their raw data.
     */
    private final class Cola2LifecycleStrategy extends CacheLifecycleStrategy {

        /**
         * Generates a new CoLa2Telegram from the supplied ByteBuffer.
         */
        @Override
        public CoLa2Telegram createEntry(final ByteBuffer buffer) {
            // m_host is read when the entry is created, so it is null unless connect has already
            // set it from a TCP packet connection.
            return CoLaUtil.deserializeCoLa2Telegram(buffer,
                    m_addressingMode,
                    m_byteOrder,
                    m_host);
        }
    }

    /* Listener for data arriving at the lower connection layer. */
    private final class PacketListener extends PacketConnectionListener {
        /**
         * This method is called when receiving data = {@link ByteBuffer buffer}.
         */
        @Override
        public void receivingRawData(final ByteBuffer buffer) {
            super.receivingRawData(buffer);
        }

        /**
         * Removes the framing of the incoming packet, deserializes it to a telegram through the cache and
         * reports it to the connection.
         */
        @Override
        public void receivingPacket(final ByteBuffer buffer) {
            CoLa2Telegram cola2Telegram = null;

            // Oversized packets are dropped before any copy or deserialization, and they are
            // reported both as an error and as invalid data.
            if (isTooLarge(buffer)) {
                reportError("Maximum size for Cola telegram exceeded (" + buffer.getSize() + "/"
                        + m_maxTelegramSize + ")", null);
                reportReceiveInvalidData(buffer);
                return;
            }
            // copy the received packet into a buffer from the bin
            final ByteBuffer cola2TelegramBuffer = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
            cola2TelegramBuffer.append(buffer);
            try {
                CoLaUtil.removeCoLa2Framing(cola2TelegramBuffer);
                // Equal unframed bytes map to one cache entry. cloneKey gives the cache its own
                // copy of the key, which lets the temporary buffer go back to the bin in the
                // finally block.
                cola2Telegram = (CoLa2Telegram) m_rxCola2Cache.get(cola2TelegramBuffer);
            } catch (final AssertException e) {
                reportError(e.getMessage(), e);
            } catch (final LifecycleException e) {
                // The listener method cannot throw checked exceptions, so a lifecycle failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            } finally {
                // This runs on every path, including when the RuntimeException is rethrown.
                RECYCLE_BIN.putObject(cola2TelegramBuffer); // put ByteBuffer back into the bin
            }
            if (cola2Telegram != null) {
                try {
                    // Received telegrams must match the configured addressing mode as well. On a
                    // mismatch the telegram is reported as invalid data and not passed on.
                    checkAddressingMode(cola2Telegram);
                    LOG.log(Level.FINER,"received: {0}", cola2Telegram);
                    reportReceiveTelegram(cola2Telegram);
                } catch (final IllegalArgumentException e) {
                    // the addressing mode of the telegram is wrong, the telegram is dropped
                    reportReceiveInvalidData(buffer);
                    reportError(e.getMessage(), e);
                }
            } else {
                reportReceiveInvalidData(buffer);
            }
        }

        /**
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingInvalidData(de.galrivio.sopas.utils.ByteBuffer)
         */
        @Override
        public void receivingInvalidData(final ByteBuffer buffer) {
            reportReceiveInvalidData(buffer);
        }
    }

    /* Cache lifecycle that takes the key buffers from the recycle bin and returns them to it. */
    private abstract class CacheLifecycleStrategy implements
            ILifecycleStrategy<ByteBuffer, Telegram> {

        /**
         * Creates a clone of the key.
         * 
         * @see de.galrivio.sopas.utils.cache.ILifecycleStrategy#cloneKey(java.lang.Object)
         */
        @Override
        public ByteBuffer cloneKey(final ByteBuffer buffer) {
            // The clone is taken from the bin at the source size and filled by append, so the
            // cache key shares no storage with the caller's buffer.
            final ByteBuffer bufferClone = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
            bufferClone.append(buffer);
            return bufferClone;
        }

        /**
         * Releases an entry (ByteBuffer).
         * Put the ByteBuffer back into the RecycleBin to be reused again.
         * 
         * @see de.galrivio.sopas.utils.cache.ILifecycleStrategy#releaseEntry(java.lang.Object)
         */
        @Override
        public void releaseEntry(final ByteBuffer cola2TelegramCloneOfDeserializer) {
            // After this call the buffer belongs to the bin and must no longer be used as a cache
            // key.
            RECYCLE_BIN.putObject(cola2TelegramCloneOfDeserializer);
        }
    }
}
