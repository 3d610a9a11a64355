/*
 * Reads the device's direct parameter page over an IIoLinkConnection and decodes single fields
 * from it, either through typed getters or, via readVariable, as serialized bytes for a numeric
 * variable index. Page 1 (index 0, subindex 0) is read on first use and cached in m_dpAccess, so
 * every later getter decodes that same snapshot, while page 2 is read anew on each call. Each
 * getter selects a byte range of the cached page and extracts bit fields from it, and readVariable
 * wraps those results with the shared MiniSerializer.
 */
package de.galrivio.iolink.communication;

import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.serializer.trafo.PackedAccess;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectParameters {
    private static final Logger LOG = Logger.getLogger(DirectParameters.class.getName());

    /**
     * Cached page 1; stays null until a getDPAccess call completes without throwing.
     */
    private PackedAccess m_dpAccess;
    private final IIoLinkConnection m_connection;
    private MiniSerializer m_serializer;

    public DirectParameters(final IIoLinkConnection connection, final IByteArrayTransformer byteArrayTransformer) {
        m_connection = connection;
        m_serializer = new MiniSerializer(byteArrayTransformer);
    }

    /**
     * If a read throws, m_dpAccess remains null and the next call reads again.
     */
    private PackedAccess getDPAccess() throws IoLinkError, IOException, InterruptedException {
        if (m_dpAccess == null) {
            byte[] read = m_connection.read(0, 0);

            // A TMG box may return no data on the first read; retry once after a short wait.
            if (read.length == 0 && m_connection instanceof TmgBoxConnection) {
                Thread.sleep(300);
                read = m_connection.read(0, 0);
            }

            m_dpAccess = PackedAccess.init(read, true);
        }
        return m_dpAccess;
    }

    /**
     * Not cached: each call issues a new read of index 1, subindex 0.
     */
    public PackedAccess getDPAccessPage2() throws IoLinkError, IOException, InterruptedException {
        return PackedAccess.init(m_connection.read(1, 0), true);
    }

    public ByteBuffer getRawData() throws IoLinkError, IOException, InterruptedException {
        final ByteBuffer result = new ByteBuffer();
        // Built from the cached page, so it reflects the data of the first read, not the current
        // device state.
        result.append(getDPAccess().getBuffer().clone());
        return result;
    }

    public ByteBuffer getRawDataPage2() throws IoLinkError, IOException, InterruptedException {
        final ByteBuffer result = new ByteBuffer();
        result.append(getDPAccessPage2().getBuffer().clone());
        return result;
    }

    public ByteBuffer readVariable(final int index, final String descriptionForLogging) throws IoLinkError, IOException, InterruptedException {
        final ByteBuffer result;
        // Only indices 257, 258 and 260 to 265 are handled; 259 and every other index reach the
        // default branch.
        switch (index) {
            case 257: // master cycle time
                // Each case begins with init() on the single serializer held by this instance and
                // takes its data after one append.
                result = m_serializer.init().appendDInt(getMasterCycleTime()).getData();
                break;

            case 258: // min cycle time
                result = m_serializer.init().appendDInt(getMinCycleTime()).getData();
                break;

            case 260: // IO-Link revision
                // The revision text is at most "15.15", five characters, since each part is a
                // 4-bit value.
                result = m_serializer.init().appendFlexString(getIOLinkRevision(), 5).getData();
                break;

            case 261: // SIO mode
                result = m_serializer.init().appendBool(getSIOMode()).getData();
                break;

            case 262: // process data in bits
                result = m_serializer.init().appendInt(getProcessDataInBits()).getData();
                break;

            case 263: // process data out bits
                result = m_serializer.init().appendInt(getProcessDataOutBits()).getData();
                break;

            case 264: // vendor id
                result = m_serializer.init().appendUInt(getVendorId()).getData();
                break;

            case 265: // device id
                result = m_serializer.init().appendUDInt(getDeviceId()).getData();
                break;

            // Not supported properties.
            default:
                final String logMessage = MessageFormat.format("Reading variable {0} is unsupported.", descriptionForLogging);
                LOG.log(Level.WARNING, logMessage);
                // The caller only sees VARIABLE_UNKNOWNINDEX; the warning names the variable by
                // the caller's description, not by its index.
                throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
        }
        return result;
    }

    public int getMasterCycleTime() throws IoLinkError, IOException, InterruptedException {
        return getCycleTime(1);
    }

    public int getMinCycleTime() throws IoLinkError, IOException, InterruptedException {
        return getCycleTime(2);
    }

    /**
     * Bits 6-7 of the byte select the time base and bits 0-5 the multiplier; the result is in µs.
     * With a multiplier of 10, mode 0 gives 1000, mode 1 gives 10400 and mode 2 gives 48000; mode 3
     * gives -1.
     */
    private int getCycleTime(final int byteIndex) throws IoLinkError, IOException, InterruptedException {
        // Byte 1 holds the master cycle time and byte 2 the minimum cycle time.
        final PackedAccess buffer = getDPAccess().selectBytes(byteIndex, 1);
        final int cycleModeCode = (int) buffer.getValue(6, 2, false);
        final int cycleCode = (int) buffer.getValue(0, 6, false);

        switch (cycleModeCode) {
            case 0:
                return cycleCode * 100;

            case 1:
                return cycleCode * 400 + 6400;

            case 2:
                return cycleCode * 1600 + 32000;

            default:
                return -1;
        }
    }

    public String getIOLinkRevision() throws IoLinkError, IOException, InterruptedException {
        final PackedAccess buffer = getDPAccess().selectBytes(4, 1);
        // High nibble is the major and low nibble the minor version, so a byte 0x11 gives "1.1".
        final int revisionCodeMajor = (int) buffer.getValue(4, 4, false);
        final int revisionCodeMinor = (int) buffer.getValue(0, 4, false);

        return String.format("%d.%d", revisionCodeMajor, revisionCodeMinor);
    }

    public boolean getSIOMode() throws IoLinkError, IOException, InterruptedException {
        // Shares byte 5 with the process data in length field, which uses bit 7 and bits 0 to 4.
        return getDPAccess().selectBytes(5, 1).getBool(6);
    }

    public short getProcessDataInBits() throws IoLinkError, IOException, InterruptedException {
        return getProcessDataBits(5);
    }

    public short getProcessDataOutBits() throws IoLinkError, IOException, InterruptedException {
        return getProcessDataBits(6);
    }

    private short getProcessDataBits(final int byteIndex) throws IoLinkError, IOException, InterruptedException {
        final PackedAccess dpAccess = getDPAccess();
        dpAccess.selectBytes(byteIndex, 1);

        final boolean expandedBit = dpAccess.getBool(7);
        final int bits = (int) dpAccess.getValue(0, 5, false);

        final short result;
        // Codes outside the valid range are reported as -1
        if (!expandedBit && bits >= 17 || expandedBit && bits <= 1) {
            result = -1; // Exceeding range
        } else {
            if (expandedBit) {
                // code n stands for n + 1 octets, as in FrameHandlerFactory
                result = (short) ((bits + 1) * 8);
            } else {
                result = (short) bits;
            }
        }

        return result;
    }

    public int getVendorId() throws IoLinkError, IOException, InterruptedException {
        // Bytes 7 and 8 read as one unsigned 16-bit value.
        return (int) getDPAccess().selectBytes(7, 2).getValue(0, 16, false);
    }

    public int getDeviceId() throws IoLinkError, IOException, InterruptedException {
        // Bytes 9 to 11 read as one unsigned 24-bit value, which always fits in an int.
        return (int) getDPAccess().selectBytes(9, 3).getValue(0, 24, false);
    }
}
