/*
 * Cuts binary frames out of a ring buffer of received bytes. A frame is four 0x02 start bytes, a
 * four-byte content length, that many content bytes, and one 'E' end byte. findNextPacket scans
 * forward one byte at a time past data that does not form a valid frame. It appends at most one
 * complete frame to the given packet and releases those bytes from the buffer. Scratch ByteBuffers
 * are borrowed from a shared RecycleBin and handed back in finally blocks.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class BlobFilterInputStream extends ColaFilterInputStream
  {
  private static final Logger LOG = Logger.getLogger(BlobFilterInputStream.class.getName());
  private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

  private static final byte[] BLOB_STARTFIELD = new byte[] {
    (byte) 0x02,
    (byte) 0x02,
    (byte) 0x02,
    (byte) 0x02 };

  private static final byte[] BLOB_ENDFIELD = new byte[] { (byte) 0x45 // 'E'
    };

  /**
   * Eight bytes: the four start bytes plus the four length bytes.
   */
  private static final int TELEGRAM_HEADER_LENGTH = BLOB_STARTFIELD.length + 4;
  private static final int TELEGRAM_FOOTER_LENGTH = BLOB_ENDFIELD.length;

  /**
   * This is 4 + 6 + 1 = 11 bytes. It is the base of the default maximum frame size.
   */
  private static final int MIN_PACKET_LENGTH = BLOB_STARTFIELD.length + 6
                                               + TELEGRAM_FOOTER_LENGTH;

  /**
   * Example: 11 + 13 * 1024 * 1024 = 13,631,499 bytes, which is the limit the public constructor
   * passes on.
   */
  static final int DEFAULT_MAX_FRAME_SIZE = MIN_PACKET_LENGTH + 13 * 1024 * 1024;

  public BlobFilterInputStream(InputStream inStream, PacketConnectionListener packetConnectionListener,
      IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver, int maxRxPacketDelayInMs)
    {
    this(inStream,
      packetConnectionListener,
      rxStateListener,
      timeoutObserver,
      maxRxPacketDelayInMs,
      DEFAULT_MAX_FRAME_SIZE);
    }

  BlobFilterInputStream(InputStream inStream, PacketConnectionListener packetConnectionListener,
      IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver, int maxRxPacketDelayInMs,
      int maxFrameSize)
    {
    super(inStream,
      packetConnectionListener,
      rxStateListener,
      timeoutObserver,
      maxRxPacketDelayInMs,
      maxFrameSize);
    }

  @Override
  protected void findNextPacket(IByteRingBuffer buffer, ByteBuffer packet)
    {
    // Nine bytes (8 header + 1 footer) is the smallest possible frame; with fewer bytes buffered
    // the scan stops and waits for more input.
    while (buffer.getSize() >= TELEGRAM_HEADER_LENGTH + TELEGRAM_FOOTER_LENGTH)
      {
      if (!startsWithValidHeader(buffer))
        {
        // Dropping a single byte lets the scan resynchronise on the next start sequence after
        // garbage.
        dropInvalidData(buffer, 1);
        continue;
        }

      ByteBuffer header = (ByteBuffer) RECYCLE_BIN.getObject();
      ByteBuffer content = (ByteBuffer) RECYCLE_BIN.getObject();
      ByteBuffer footer = (ByteBuffer) RECYCLE_BIN.getObject();

      try
        {
        // Examine header
        buffer.peek(header, 0, TELEGRAM_HEADER_LENGTH);
        // The content length is parsed from bytes 4 to 7 of the peeked header.
        int contentLength = CoLaUtil.parseColaBUnsigned(header, BLOB_STARTFIELD.length,
          TELEGRAM_HEADER_LENGTH - BLOB_STARTFIELD.length);
        int packetLength = TELEGRAM_HEADER_LENGTH + contentLength
                           + TELEGRAM_FOOTER_LENGTH;

        // Check for max packet length
        if (packetLength > getMaxFrameSize() || packetLength < (TELEGRAM_HEADER_LENGTH + TELEGRAM_FOOTER_LENGTH))
          {
          dropInvalidData(buffer, 1);
          continue;
          }

        // Wait until we obtain the whole packet
        if (packetLength > buffer.getSize())
          {
          // The incomplete frame stays in the buffer untouched, and a later call parses its header
          // again once more bytes have arrived.
          break;
          }

        // Check for valid footer
        buffer.peek(content, TELEGRAM_HEADER_LENGTH, contentLength);
        buffer.peek(footer, TELEGRAM_HEADER_LENGTH + contentLength,
          TELEGRAM_FOOTER_LENGTH);
        // A wrong end byte shows that the length field did not belong to a real frame, so only the
        // first byte is dropped and scanning resumes.
        if (footer.getByteAt(0) != BLOB_ENDFIELD[0])
          {
          dropInvalidData(buffer, 1);
          continue;
          }

        // Transfer data to passed-in packet
        packet.append(header);
        packet.append(content);
        packet.append(footer);
        // Example: 3 content bytes release 8 + 3 + 1 = 12 bytes.
        buffer.deallocate(TELEGRAM_HEADER_LENGTH + contentLength
                          + TELEGRAM_FOOTER_LENGTH);

        if (LOG.isLoggable(Level.FINER))
          {
          LOG.log(Level.FINER, "Found packet: " + packet);
          }

        // Stopping here makes each call yield at most one packet.
        break;
        }
      finally
        {
        // The continue and break exits also pass through this finally block, so the scratch
        // buffers are returned on every path.
        RECYCLE_BIN.putObject(header);
        RECYCLE_BIN.putObject(content);
        RECYCLE_BIN.putObject(footer);
        }
      }

    }

  /**
   * The caller's loop guarantees at least 9 buffered bytes, so peeking 4 is always in range.
   */
  private static boolean startsWithValidHeader(IByteRingBuffer buffer)
    {
    ByteBuffer header = (ByteBuffer) RECYCLE_BIN.getObject();
    try
      {
      buffer.peek(header, 0, BLOB_STARTFIELD.length);
      for (int i = 0; i < BLOB_STARTFIELD.length; i++)
        {
        if (header.getByteAt(i) != BLOB_STARTFIELD[i])
          {
          return false;
          }
        }
      return true;
      }
    finally
      {
      RECYCLE_BIN.putObject(header);
      }
    }

  }
