/*
 * Encodes Serial Link telegrams into framed byte packets and decodes received packets back into
 * telegrams, on top of an IPacketConnection. An outgoing packet is STX, then the command id and
 * the index as two uppercase ASCII hex digits each, an optional two-digit status, the raw data
 * bytes, and finally ETX. sendTelegram assembles this in a buffer taken from RECYCLE_BIN and hands
 * it to the packet connection. The listener returned by getPacketConnectionListener checks length
 * and framing and decodes the command. For RD_RP, WR_RP, MR_RQ and RE_RP it builds a
 * SerialLinkTelegram and passes it to reportReceiveTelegram; every other packet is logged and
 * dropped.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the "Serial Link" telegram transmission protocol.
 */
final class SerialLinkMachine extends TelegramConnectionBase implements ITelegramConnection {

    // === constants =========================================================

    private static final byte FRAMING_ETX = 0x03;

    private static final byte FRAMING_STX = 0x02;

    private static final Logger LOG = Logger.getLogger(SerialLinkMachine.class.getName());

    /**
     * sendTelegram takes its packet buffer from this bin instead of allocating a new ByteBuffer.
     */
    public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

    // === members ===========================================================

    final PacketConnectionListener m_packetListener = new PacketConnectionListener() {

        @Override
        public void receivingPacket(ByteBuffer packet) {

            LOG.log(Level.FINER, "incoming packet: " + packet);

            /*
             * check packet length
             */
            if (packet.getSize() < 6) {
                // Six bytes is the smallest possible frame: STX, two command digits, two index
                // digits, ETX.
                LOG.log(Level.FINER, "packet too short: " + packet);
                return;
            }

            /*
             * check framing
             */
            if (packet.getByteAt(0) != FRAMING_STX || packet.getByteAt(packet.getSize() - 1) != FRAMING_ETX) {
                // The first byte must be STX and the last must be ETX, otherwise the packet is
                // dropped.
                LOG.log(Level.FINER, "packet has invalid framing: " + packet);
                return;
            }

            /*
             * parse command
             */
            SerialLinkCommand command = null;
            try {
                // Two hex digits form the id, e.g. '8','1' gives (8 << 4) | 1 = 0x81, which fromId
                // maps to RD_RP. A non-hex byte makes fromAscii throw, and an unknown id makes
                // fromId return null; both lead to the drop below.
                command = SerialLinkCommand.fromId((fromAscii(packet.getByteAt(1)) << 4)
                                                   | fromAscii(packet.getByteAt(2)));
            } catch (IllegalArgumentException ex) {
                // invalid command
            }
            if (command == null) {
                LOG.log(Level.FINER, "invalid command: " + packet.getByteAt(1));
                return;
            }

            /*
             * parse index, data and status
             */
            if (command != SerialLinkCommand.RD_RP && packet.getSize() < 8) {
                // Every command except RD_RP carries a two-digit status, so its frame needs at
                // least eight bytes.
                LOG.log(Level.FINER, "packet too short: " + packet);
                return;
            }
            SerialLinkTelegram serialLinkTelegram;
            if (command == SerialLinkCommand.RD_RP) {
                // RD_RP has no status field, so its data starts right after the index and the
                // telegram's status is set to -1.
                int index = (fromAscii(packet.getByteAt(3)) << 4) | fromAscii(packet.getByteAt(4));
                // The data is everything between the index and ETX; a 9-byte packet yields bytes 5
                // to 7, that is 9 - 6 = 3 bytes.
                ByteBuffer data = new ByteBuffer().append(packet, 5, packet.getSize() - 6 /* skip: STX, CMD, IDX, ETX */);
                serialLinkTelegram = new SerialLinkTelegram(command, index, -1, data);
            } else if (command == SerialLinkCommand.WR_RP) {
                int index = (fromAscii(packet.getByteAt(3)) << 4) | fromAscii(packet.getByteAt(4));
                // The status follows the index at bytes 5 and 6; write responses carry no data.
                int status = (fromAscii(packet.getByteAt(5)) << 4) | fromAscii(packet.getByteAt(6));
                serialLinkTelegram = new SerialLinkTelegram(command, index, status, null);
            } else if (command == SerialLinkCommand.MR_RQ) {
                int index = (fromAscii(packet.getByteAt(3)) << 4) | fromAscii(packet.getByteAt(4));
                int status = (fromAscii(packet.getByteAt(5)) << 4) | fromAscii(packet.getByteAt(6));
                // The data starts after the status; an 8-byte packet yields 8 - 8 = 0 data bytes.
                ByteBuffer data = new ByteBuffer().append(packet, 7, packet.getSize() - 8 /* skip: STX, CMD, IDX, STA, ETX */);
                serialLinkTelegram = new SerialLinkTelegram(command, index, status, data);
            } else if (command == SerialLinkCommand.RE_RP) {
                int index = (fromAscii(packet.getByteAt(3)) << 4) | fromAscii(packet.getByteAt(4));
                int status = (fromAscii(packet.getByteAt(5)) << 4) | fromAscii(packet.getByteAt(6));
                serialLinkTelegram = new SerialLinkTelegram(command, index, status, null);
            } else {
                // Commands that fromId knows but that are not among these four are logged and
                // dropped here.
                LOG.log(Level.FINER, "unexpected command: " + packet.getByteAt(1));
                return;
            }

            LOG.log(Level.FINE, "received telegram: " + serialLinkTelegram);
            reportReceiveTelegram(serialLinkTelegram);
        }
    };

    // === initialization ====================================================

    /**
     * @param packetConnection   the connection
     */
    public SerialLinkMachine(IPacketConnection packetConnection) {
        super(packetConnection);
    }

    @Override
    protected PacketConnectionListener getPacketConnectionListener() {
        return m_packetListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ITelegramConnection#sendTelegram(Telegram)
     */
    @Override
    public void sendTelegram(Telegram telegram) throws IOException {
       
        LOG.log(Level.FINE, "sending telegram: " + telegram);

        /*
         * sanity checks
         */
        if (!telegram.isSerialLink()) {
            LOG.log(Level.FINER, "No SerialLink telegram: " + telegram);
            throw new IllegalArgumentException();
        }
        // The index must fit in two hex digits; SerialLinkTelegram's constructor enforces the same
        // 0..255 range.
        int index = telegram.toSerialLink().getIndex();
        if (index > 0xFF || index < 0) {
            LOG.log(Level.FINER, "Invalid index: " + index);
            throw new IllegalArgumentException();
        }

        /*
         * assemble packet
         */
        ByteBuffer packet = (ByteBuffer) RECYCLE_BIN.getObject();
        /* STX */packet.append(FRAMING_STX);
        /* CMD */int command = telegram.toSerialLink().getCommand().getId();
        // Each byte-sized field is split into its high and low nibble, e.g. command 0x02 gives
        // '0','2' and index 0x1A gives '1','A'.
        packet.append(toAscii((byte) ((command >> 4) & 0xF)));
        packet.append(toAscii((byte) ((command >> 0) & 0xF)));
        /* IDX */packet.append(toAscii((byte) ((index >> 4) & 0xF)));
        packet.append(toAscii((byte) ((index >> 0) & 0xF)));
        /* STA */int status = telegram.toSerialLink().getStatus();
        // -1 means no status, so the field is left out; any other value contributes only its low 8
        // bits, e.g. 0x105 is sent as '0','5'.
        if (status != -1) {
            packet.append(toAscii((byte) ((status >> 4) & 0xF)));
            packet.append(toAscii((byte) ((status >> 0) & 0xF)));
        }
        /*DATA*/if (telegram.toSerialLink().getData() != null) {
            // Data bytes are appended as they are, without hex encoding, between the header and
            // ETX.
            packet.append(telegram.toSerialLink().getData());
        }
        /* ETX */packet.append(FRAMING_ETX);

        LOG.log(Level.FINER, "outgoing packet: " + packet);

        /*
         * transmit
         */
        getPacketConnection().sendPacket(packet);
    }

    /**
     * Maps 0..15 to '0'..'9' and to uppercase 'A'..'F'; any other value throws
     * IllegalArgumentException, which the & 0xF masking in sendTelegram rules out.
     */
    private static byte toAscii(byte b) {
        if (b >= 0 && b <= 9) {
            return (byte) ((b) + '0');
        }
        if (b >= 10 && b <= 15) {
            return (byte) ((b) + 'A' - 10);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Inverse of toAscii; only uppercase 'A'..'F' are accepted, so a lowercase 'a' throws like any
     * other non-hex byte.
     */
    private static byte fromAscii(byte b) {
        if (b >= '0' && b <= '9') {
            return (byte) ((b) - '0');
        }
        if (b >= 'A' && b <= 'F') {
            return (byte) ((b) - 'A' + 10);
        }
        throw new IllegalArgumentException();
    }

}
