/*
 * Converts between Cola telegrams and framed byte packets on one packet connection. All settings
 * are fixed at construction from ConnectInfo. Sending checks the addressing mode, serializes in
 * the configured dialect, adds framing, enforces the optional size limit and passes the buffer to
 * the connection. Receiving goes through the inner PacketListener, which applies the same size
 * limit, strips framing and decodes through one of two small caches keyed by the unframed bytes.
 * It then checks the addressing mode and reports either a telegram or invalid data. Byte buffers
 * are borrowed from and returned to a shared RecycleBin.
 */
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cola coder/decoder.
 */
final class CokeMachine extends TelegramConnectionBase implements ITelegramConnection {

    /**
     * Capacity passed to both receive caches.
     */
    private static final int CACHE_SIZE = 10;

    public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

    private static final Logger LOG = Logger.getLogger(CokeMachine.class.getName());

    /**
     * The framing dialect controls how addFraming and removeFraming wrap packets. The
     * serialization dialect picks the encoder and decoder.
     */
    private final CoLaDialect m_framingDialect;
    private final CoLaDialect m_serializationDialect;
    private final AddressingMode m_addressingMode;
    private final ByteOrder m_byteOrder;
    private final PacketListener m_connectionPacketListener;
    /**
     * Keyed by packet bytes with framing removed. Entries come from the matching lifecycle
     * strategy, which deserializes the key.
     */
    private final Cache<ByteBuffer, Telegram> m_rxColaACache;
    private final Cache<ByteBuffer, Telegram> m_rxColaBCache;
    /**
     * Holds -1 when MAX_TELEGRAM_SIZE is absent. isTooLarge only enforces positive values.
     */
    private final int m_maxTelegramSize;

    /**
     * Initializes an instance of <code>CokeMachine</code> using a packet connection to another communication endpoint.
     */
    CokeMachine(IPacketConnection aPacketConnection, ConnectInfo aConnectInfo) {
        super(aPacketConnection);
        Assert.evalAssertion(aPacketConnection != null);
        Assert.evalAssertion(aConnectInfo !=null);
        Assert.evalAssertion(aConnectInfo.containsKey("FRAMING_DIALECT"));
        Assert.evalAssertion(aConnectInfo.containsKey("SERIALIZATION_DIALECT"));
        Assert.evalAssertion(aConnectInfo.containsKey("ADDRESSING_MODE"));
        m_framingDialect = CoLaDialect.findInstance((String) aConnectInfo.get("FRAMING_DIALECT"));
        m_serializationDialect = CoLaDialect.findInstance((String) aConnectInfo.get("SERIALIZATION_DIALECT"));
        m_addressingMode = AddressingMode.findInstance((String) aConnectInfo.get("ADDRESSING_MODE"));
        // BYTE_ORDER is read like the other keys, but its presence is not asserted.
        m_byteOrder = ByteOrder.findInstance((String) aConnectInfo.get("BYTE_ORDER"));
        m_connectionPacketListener = new PacketListener();
        m_rxColaACache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new ColaALifecycleStrategy());
        m_rxColaBCache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new ColaBLifecycleStrategy());
        if (aConnectInfo.containsKey("MAX_TELEGRAM_SIZE")) {
            // A non-numeric value makes parseInt throw NumberFormatException, which aborts
            // construction.
            m_maxTelegramSize = Integer.parseInt((String) aConnectInfo.get("MAX_TELEGRAM_SIZE"));
        } else {
            m_maxTelegramSize = -1;
        }
    }

    /**
     * In BY_INDEX mode requests by name are rejected. In any other mode requests by index are
     * rejected. Non-Cola telegrams are rejected first.
     */
    private void checkAddressingMode(Telegram aTelegram) throws IllegalArgumentException {
        if (!aTelegram.isCola()) {
            throw new IllegalArgumentException("Telegram: " + aTelegram + " is not a valid CoLa telegram!");
        }
        final Command command = ((CoLaTelegram) aTelegram).m_command;
        if (m_addressingMode == AddressingMode.BY_INDEX) {
            if (command.isRequestByName()) {
                throw new IllegalArgumentException("May not send request by name when ADDRESSING_MODE is BY_INDEX");
            }
        } else {
            if (command.isRequestByIndex()) {
                throw new IllegalArgumentException("May not send request by index when ADDRESSING_MODE is BY_NAME");
            }
        }
    }

    @Override
    public void sendTelegram(Telegram aTelegram) throws IOException {
        Assert.evalAssertion(aTelegram.isCola());
        try {
            checkAddressingMode(aTelegram.toCola());
        } catch (IllegalArgumentException e) {
            // The IllegalArgumentException becomes an IOException carrying the same message, so
            // callers see a send failure.
            throw new IOException(e.getMessage());
        }
        final ByteBuffer buffer;
        // Only COLA_A selects the ASCII serializer. COLA_B and COLA_AB both use the Cola B
        // serializer with the configured byte order.
        if (m_serializationDialect == CoLaDialect.COLA_A) {
            buffer = CoLaUtil.serializeCoLaATelegram(aTelegram.toCola());
        } else {
            buffer = CoLaUtil.serializeCoLaBTelegram(aTelegram.toCola(), m_byteOrder);
        }
        CoLaUtil.addFraming(buffer, m_framingDialect);
        // The check runs after framing, so the limit includes framing bytes. With a limit of 100
        // and 101 framed bytes, an IOException is thrown and nothing is sent.
        if (isTooLarge(buffer)) {
            throw new IOException("Maximum size for Cola telegram exceeded ("+buffer.getSize()+'/'+m_maxTelegramSize+')');
        }
        // The telegram is reported before the packet goes out on the connection.
        reportSendTelegram(aTelegram.toCola());
        LOG.log(Level.FINER, "sending: {0}", aTelegram);
        getPacketConnection().sendPacket(buffer);
        // The serialized buffer is returned to the bin only after sendPacket has finished with it.
        RECYCLE_BIN.putObject(buffer);
    }

    /**
     * A limit of zero or below disables the check. For example, the default of -1 accepts any
     * size.
     */
    private boolean isTooLarge(ByteBuffer buffer) {
        return m_maxTelegramSize > 0 && buffer.getSize() > m_maxTelegramSize;
    }

    @Override
    protected PacketConnectionListener getPacketConnectionListener() {
        return m_connectionPacketListener;
    }

    private final class PacketListener extends PacketConnectionListener {

        @Override
        public void receivingPacket(ByteBuffer aPacket) {
            // Received packets are measured with their framing, the same way as outgoing ones.
            final boolean tooLarge = isTooLarge(aPacket);
            CoLaTelegram telegram = null;
            if (tooLarge){
                reportError("Maximum size for Cola telegram exceeded ("+aPacket.getSize()+'/'+m_maxTelegramSize+')', null);
                reportReceiveInvalidData(aPacket);
            } else {
                // Framing is stripped from a copy, so aPacket keeps its original bytes for the
                // invalid-data reports below.
                final ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(aPacket.getSize());
                buffer.append(aPacket);
                try {
                    CoLaUtil.removeFraming(buffer, m_framingDialect);
                    // With COLA_AB serialization neither branch runs. The telegram stays null and
                    // the packet is reported as invalid data.
                    if (m_serializationDialect == CoLaDialect.COLA_A) {
                        telegram = (CoLaTelegram) m_rxColaACache.get(buffer);
                    } else if (m_serializationDialect == CoLaDialect.COLA_B) {
                        telegram = (CoLaTelegram) m_rxColaBCache.get(buffer);
                    }
                } catch (AssertException e) {
                    // An assertion failure from framing removal or decoding is reported as an
                    // error. The telegram stays null, so the packet is also reported as invalid
                    // data.
                    reportError(e.getMessage(), e);
                } catch (LifecycleException e) {
                    // A cache lifecycle failure is wrapped unchecked and propagates out of the
                    // listener instead of being reported.
                    throw new RuntimeException(e);
                } finally {
                    // The working copy goes back to the bin right after the lookup. This is why
                    // the cache strategies clone keys.
                    RECYCLE_BIN.putObject(buffer);
                }
                if (telegram != null) {
                    try {
                        // Received telegrams must satisfy the same addressing rule as sent ones. A
                        // mismatch is reported as both invalid data and an error.
                        checkAddressingMode(telegram);
                        LOG.log(Level.FINER, "received: {0}", telegram);
                        reportReceiveTelegram(telegram);
                    } catch (IllegalArgumentException e) {
                        // packet does not match the telegram addressing mode.
                        reportReceiveInvalidData(aPacket);
                        reportError(e.getMessage(), e);
                    }
                } else {
                    reportReceiveInvalidData(aPacket);
                }
            }
        }

        @Override
        public void receivingInvalidData(ByteBuffer aData) {
            // Invalid data found by the packet layer is passed on unchanged.
            reportReceiveInvalidData(aData);
        }
    }

    private final class ColaBLifecycleStrategy extends CacheLifecycleStrategy {

        @Override
        public CoLaTelegram createEntry(ByteBuffer aKey) {
            // Cola B decoding also needs the configured byte order. Cola A decoding below does
            // not.
            return CoLaUtil.deserializeCoLaBTelegram(aKey, m_addressingMode, m_byteOrder);
        }
    }

    private final class ColaALifecycleStrategy extends CacheLifecycleStrategy {

        @Override
        public CoLaTelegram createEntry(ByteBuffer aKey) {
            return CoLaUtil.deserializeCoLaATelegram(aKey, m_addressingMode);
        }
    }

    private abstract class CacheLifecycleStrategy implements ILifecycleStrategy<ByteBuffer, Telegram>  {

        @Override
        public ByteBuffer cloneKey(ByteBuffer aKey) {
            // The key is copied into a recycled buffer sized to it, so the cache owns its key
            // independently of the caller's buffer. releaseEntry returns that copy to the bin.
            final ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(aKey.getSize());
            buffer.append(aKey);
            return buffer;
        }

        @Override
        public void releaseEntry(ByteBuffer aKey) {
            RECYCLE_BIN.putObject(aKey);
        }
    }

}
