package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains several utility methods used in this package.
 * 
 */
public class CoLaUtil
{
   /**
    * Capacity requested from the recycle bin for new telegram and framing buffers.
    */
   public static final int INITIAL_BYTEBUFFER_CAPACITY = 128;
   public static final boolean       TRUSTALL_SSL          = true;
   private static final Logger      LOG                   = Logger.getLogger(CoLaUtil.class.getName());
   
   /** COLA-B framing bytes */
   public static final byte         BYTE_FF               = (byte) 0xff;
   /**
    * Only the length of this header (8) is read here, as the offset of the payload behind the
    * start field and the length field.
    */
   public final static byte[]       COLA_B_TELEGRAM_HEADER    = {0x02, 0x02,0x02, 0x02, BYTE_FF, BYTE_FF, BYTE_FF, BYTE_FF};
   
   public final static byte[]       COLA_2_TELEGRAM_HEADER    = {0x02, 0x02,0x02, 0x02, BYTE_FF, BYTE_FF, BYTE_FF, BYTE_FF};
   
   public final static byte[]       START_FIELD           = new byte[]{0x02, 0x02,0x02, 0x02};

   /** BLANK: ASCII code 0x20 used in Sopas Contol Language (COLAA) */
   public final static byte         BYTE_BLANK            = (byte) 0x20;
   /** ETX: ASCII code 0x03 used in Sopas Contol Language (COLAA) */
   public final static byte         BYTE_ETX              = (byte) 0x03;
   /** STX: ASCII code 0x02 used in Sopas Contol Language (COLAA) */
   public final static byte         BYTE_STX              = (byte) 0x02;

   /**
    * Serialize methods hand their buffer from this bin to the caller. The framing methods return
    * their temporary copy to it.
    */
   private final static RecycleBin  RECYCLE_BIN           = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

   /** The cola b framing length */
    public static final int COLA_B_FRAMING_LENGTH = START_FIELD.length + 1 + 4;
    
    /** The cola 2 framing length*/
    public static final int COLA_2_FRAMING_LENGTH = START_FIELD.length + 4;
    /**
    * Parse an unsigned hexadecimal int written in ASCII characters.
    * 
    * @param sourceBuffer
    *           the buffer to parse from
    * @param startFrom
    *           the start from
    * @return the parsed int value or -1 if no such value exists.
    * @throws AssertException
    *            if the source buffer is too short
    */
   public static int parseColaAUnsigned(ByteBuffer sourceBuffer, int startFrom)
   {
      // startFrom must lie inside the buffer. A run of blanks reaching the end of the buffer
      // throws as well.
      Assert.evalAssertion(sourceBuffer.getSize() > startFrom, "buffer too short");
      int res = 0;
      int offset = startFrom;
      // skip leading blanks:
      while (sourceBuffer.getByteAt(offset) == BYTE_BLANK)
      {
         offset++;
         Assert.evalAssertion(sourceBuffer.getSize() > offset, "can't parse from buffer that only contains blanks");
      }
      int digitStart = offset;
      // Each hex digit shifts the result by four bits, e.g. "  1A " parses as 0x1A = 26. More than
      // eight digits push the high bits out of the int.
      for (; offset < sourceBuffer.getSize(); offset++)
      {
         int currByte = sourceBuffer.getByteAt(offset) & 0xff;
         if (currByte >= (int) '0' && currByte <= (int) '9')
         {
            res <<= 4;
            // 0x30 is '0', so digits map to 0 to 9.
            res += (currByte - 0x30);
         }
         else
            if (currByte >= (int) 'a' && currByte <= (int) 'f')
            {
               res <<= 4;
               // 0x57 is 'a' minus 10, so 'a' to 'f' map to 10 to 15.
               res += (currByte - 0x57);
            }
            else
               if (currByte >= (int) 'A' && currByte <= (int) 'F')
               {
                  res <<= 4;
                  // 0x37 is 'A' minus 10, so 'A' to 'F' map to 10 to 15.
                  res += (currByte - 0x37);
               }
               else
               {
                  // Any byte other than a hex digit ends the number, including the blank before
                  // the next field.
                  break;
               }
      }
      return offset > digitStart ? res : -1;
   }
   
   /**
    * Parse an unsigned binary int with big Endian byte ordering.
    * 
    * @param sourceBuffer
    *           the buffer to parse from
    * @param startFrom
    *           the start from
    * @param numBytes
    *           the number of bytes in this number
    * @return the parsed int value
    * @throws AssertException
    *            if the source buffer is too short
    */
   public static int parseColaBUnsigned(ByteBuffer sourceBuffer, int startFrom, int numBytes)
   {
      Assert.evalAssertion(sourceBuffer.getSize() >= (startFrom + numBytes), "buffer too short");
      int res = 0;
      for (int i = startFrom; i < startFrom + numBytes; i++)
      {
         // Bytes 0x01 0x02 give 0x0102 = 258. With numBytes 0 the result is 0, and four bytes with
         // the top bit set give a negative int.
         res <<= 8;
         int currByte = sourceBuffer.getByteAt(i) & 0xff;
         res |= currByte;
      }
      return res;
   }
   
   /**
    * Parse an unsigned binary int with little Endian byte ordering.
    * 
    * @param sourceBuffer
    *           the buffer to parse from
    * @param startFrom
    *           the start from
    * @param numBytes
    *           the number of bytes in this number
    * @return the parsed int value
    * @throws AssertException
    *            if the source buffer is too short
    */
   public static int parseColaBLEUnsigned(ByteBuffer sourceBuffer, int startFrom, int numBytes)
   {
      Assert.evalAssertion(sourceBuffer.getSize() >= (startFrom + numBytes), "buffer too short");
      int res = 0;
      // The last byte is the most significant, so bytes 0x01 0x02 give 0x0201 = 513.
      for (int i = startFrom + numBytes - 1; i >= startFrom; i--)
      {
         res <<= 8;
         int currByte = sourceBuffer.getByteAt(i) & 0xff;
         res |= currByte;
      }
      return res;
   }

   /**
    * Extract words separated by Blanks.
    * 
    * @param sourceBuffer
    *           the buffer to parse from
    * @param startFrom
    *           the start from
    * @return the parsed word, <code>NULL</code> if there is no word found
    */  
   public static String parseWord(ByteBuffer sourceBuffer, int startFrom)
   {
      StringBuffer res = new StringBuffer();
      int offset = startFrom;
      // skip leading blanks:
      while (true)
      {
         // Returns null when startFrom is at or past the end, or when only blanks follow.
         if (offset >= sourceBuffer.getSize())
            return null;
         if (sourceBuffer.getByteAt(offset) == BYTE_BLANK)
            offset++;
         else
            break;
      }
      // The word runs to the next blank or the buffer end. Each byte is cast to char on its own,
      // without charset decoding.
      while (sourceBuffer.getByteAt(offset) != BYTE_BLANK)
      {
         res.append((char) sourceBuffer.getByteAt(offset));
         offset++;
         if (offset >= sourceBuffer.getSize())
            break;
      }
      return res.toString();
   }

   /**
    * Find the next Word separated by blanks and return first index of that word.
    * 
    * @param sourceBuffer
    *           the buffer to parse from
    * @param startFrom
    *           the start from
    * @return the first index of the next word or -1 if no such word exists.
    */  
   public static int findNextWord(ByteBuffer sourceBuffer, int startFrom)
   {
      int offset = startFrom;
      // advance to next space:
      while (offset < sourceBuffer.getSize() && sourceBuffer.getByteAt(offset) != BYTE_BLANK)
         offset++;
      // advance to next non-space:
      while (offset < sourceBuffer.getSize() && sourceBuffer.getByteAt(offset) == BYTE_BLANK)
         offset++;
      return offset >= sourceBuffer.getSize() ? -1 : offset;
   }
   
   /**
    * Skips the current word and a single following blank.
    * 
    * @return the index after that blank or -1 if it lies beyond the buffer.
    */
   public static int findNextWordColaB(ByteBuffer sourceBuffer, int startFrom)
   {
      int offset = startFrom;
      // advance to next space:
      while (offset < sourceBuffer.getSize() && sourceBuffer.getByteAt(offset) != BYTE_BLANK)
         offset++;
      // skip a single space:
      if (offset < sourceBuffer.getSize() && sourceBuffer.getByteAt(offset) == BYTE_BLANK)
         offset++;
      return offset >= sourceBuffer.getSize() ? -1 : offset;
   }

   /**
    * Removes the packet framing i.e. start and end field as described by CoLaDialect.
    * 
    * @param buffer
    *           the framed telegram, replaced by its unframed content
    * @param dialect
    *           the dialect
    */
   public static void removeFraming(ByteBuffer buffer, CoLaDialect dialect)
   {
      // The content is copied aside first because the same buffer is both source and destination.
      // The finally block returns the copy to the bin even when the length assertion fails.
      ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
      tmp.append(buffer);
      buffer.reset();
      try
      {
         if (dialect == CoLaDialect.COLA_A)
            buffer.append(tmp, 1, tmp.getSize() - 2);
         else if (dialect == CoLaDialect.COLA_B)
         {
            Assert.evalAssertion(tmp.getSize() >= COLA_B_FRAMING_LENGTH);
            // The payload starts behind the 8-byte start-and-length header and leaves out the
            // trailing checksum byte. A 20-byte telegram yields 11 bytes, taken from offsets 8 to
            // 18.
            buffer.append(tmp, COLA_B_TELEGRAM_HEADER.length, tmp.getSize() - COLA_B_FRAMING_LENGTH);
         }
      }
      finally
      {
         RECYCLE_BIN.putObject(tmp);
      }
   }
   
   /**
    * Removes the CoLa2 packet framing i.e. start field and length.
    * 
    * @param buffer
    *           the framed telegram, replaced by its unframed content
    */
   public static void removeCoLa2Framing(ByteBuffer buffer)
   {
      // The content is copied aside because the buffer is refilled from itself. The copy goes back
      // to the bin even if the assertion throws.
      ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
      tmp.append(buffer);
      buffer.reset();
      try
      {
         Assert.evalAssertion(tmp.getSize() >= COLA_2_FRAMING_LENGTH);
         buffer.append(tmp, COLA_2_TELEGRAM_HEADER.length, tmp.getSize() - COLA_2_FRAMING_LENGTH);
      }
      finally
      {
         RECYCLE_BIN.putObject(tmp);
      }
   }

   /**
    * Adds the framing i.e. start and end field as described by CoLaDialect.
    * 
    * @param buffer
    *           the telegram, replaced by its framed content
    * @param dialect
    *           the dialect
    */
   public static void addFraming(ByteBuffer buffer, CoLaDialect dialect)
   {
      ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject(INITIAL_BYTEBUFFER_CAPACITY);
      tmp.append(buffer);
      buffer.reset();
      if (dialect == CoLaDialect.COLA_A)
      {
         buffer.append(BYTE_STX);
         buffer.append(tmp);
         buffer.append(BYTE_ETX);
      }
      else if (dialect == CoLaDialect.COLA_B)
      {
         buffer.append(START_FIELD);
         // The payload length is written as four big-endian bytes, e.g. 300 bytes become 00 00 01
         // 2C.
         buffer.append((byte)(tmp.getSize() >> 24));
         buffer.append((byte)(tmp.getSize() >> 16));
         buffer.append((byte)(tmp.getSize() >> 8));
         buffer.append((byte)tmp.getSize());
         buffer.append(tmp);
         // The checksum byte is taken over the payload alone, not over the start field or the
         // length bytes.
         buffer.append(tmp.getChecksum());
      }
      RECYCLE_BIN.putObject(tmp);
   }
   
   /**
    * Adds the CoLa2 framing i.e. start field and length.
    * 
    * @param buffer
    *           the telegram, replaced by its framed content
    */
   public static void addCoLa2Framing(ByteBuffer buffer)
   {
      ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject(INITIAL_BYTEBUFFER_CAPACITY);
      tmp.append(buffer);
      buffer.reset();  
      buffer.append(START_FIELD);
      buffer.append((byte)(tmp.getSize() >> 24));
      buffer.append((byte)(tmp.getSize() >> 16));
      buffer.append((byte)(tmp.getSize() >> 8));
      buffer.append((byte)tmp.getSize());
      buffer.append(tmp);
      RECYCLE_BIN.putObject(tmp);

   }

   /**
    * Serializes this CoLaATelegram into a sequence of bytes (without the CoLa start and end field).
    * 
    * @return this CoLaATelegram - converted into a sequence of bytes.
    */
   public static ByteBuffer serializeCoLaATelegram(CoLaTelegram currTel)
   {
      ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);

      buffer.append((byte) 's');

      // append optional sub-addressing
      if (currTel.m_hubAddress != null && !currTel.m_hubAddress.equals(HubAddress.ROOT_ADDRESS))
         HubAddressSerializer.serialize(currTel.m_hubAddress, buffer, CoLaDialect.COLA_A);

      // append command
      buffer.append(currTel.m_command.getBytes());

      // if present append sopas-index and user-data
      if (currTel instanceof DataTelegram)
      {
         buffer.append(BYTE_BLANK);

         DataTelegram dataTelegram = (DataTelegram) currTel;
         // append variable access
         if (dataTelegram.m_sopasIndex != -1)
            buffer.append(Integer.toHexString(dataTelegram.m_sopasIndex).toUpperCase().getBytes());
         else
            buffer.append(dataTelegram.m_sopasName.getBytes());

         // append user data
         if (dataTelegram.m_data != null && dataTelegram.m_data.getSize() > 0)
         {
            // No separator is written between the index or name and the data, so the data must
            // bring its own leading blank. deserializeCoLaATelegram keeps that blank in the user
            // data it returns.
            Assert.evalAssertion(dataTelegram.m_data.getByteAt(0) == BYTE_BLANK);
            buffer.append(dataTelegram.m_data);
         }
      }
      else if (currTel instanceof ErrorTelegram)
      {
         ErrorTelegram errorTelegram = (ErrorTelegram) currTel;

         buffer.append(BYTE_BLANK);
         buffer.append(Integer.toHexString(errorTelegram.m_errorNumber).toUpperCase().getBytes());
      }
      return buffer;
   }

   /**
    * Serializes this CoLaBTelegram into a sequence of bytes (without the CoLa start and end field).
    * 
    * @return this CoLaBTelegram - converted into a sequence of bytes.
    */
   public static ByteBuffer serializeCoLaBTelegram(CoLaTelegram currTel, ByteOrder order)
   {
      ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);

      buffer.append((byte) 's');

      // append optional sub-addressing
      if (currTel.m_hubAddress != null && !currTel.m_hubAddress.equals(HubAddress.ROOT_ADDRESS))
         HubAddressSerializer.serialize(currTel.m_hubAddress, buffer, CoLaDialect.COLA_B);

      // append command
      buffer.append(currTel.m_command.getBytes());

      // if present append sopas-index and user-data
      if (currTel instanceof DataTelegram)
      {
         DataTelegram dataTelegram = (DataTelegram) currTel;

         // append variable access and user data
         if (dataTelegram.m_sopasIndex != -1)
         {
            // Only the low 16 bits of the index are sent. 0x1234 becomes 34 12 in little-endian
            // and 12 34 in big-endian.
            if (order == ByteOrder.LITTLE_ENDIAN)
            {
               buffer.append((byte) (dataTelegram.m_sopasIndex & 0xff));
               buffer.append((byte) ((dataTelegram.m_sopasIndex >> 8) & 0xff));
            }
            else
            {
               buffer.append((byte) ((dataTelegram.m_sopasIndex >> 8) & 0xff));
               buffer.append((byte) (dataTelegram.m_sopasIndex & 0xff));
            }
         }
         else
         {
            // With addressing by name, the name is framed by blanks. The CoLa-B deserializer
            // relies on this when it skips the blank before the name and the one after it.
            buffer.append(BYTE_BLANK);
            buffer.append(dataTelegram.m_sopasName.getBytes());
            buffer.append(BYTE_BLANK);
         }
         if (dataTelegram.m_data != null)
            buffer.append(dataTelegram.m_data);
      }
      else if (currTel instanceof ErrorTelegram)
      {
         ErrorTelegram errorTelegram = (ErrorTelegram) currTel;

         if (order == ByteOrder.LITTLE_ENDIAN)
         {
            buffer.append((byte) (errorTelegram.m_errorNumber & 0xff));
            buffer.append((byte) ((errorTelegram.m_errorNumber >> 8) & 0xff));
         }
         else
         {
            buffer.append((byte) ((errorTelegram.m_errorNumber >> 8) & 0xff));
            buffer.append((byte) (errorTelegram.m_errorNumber & 0xff));
         }
      }
      return buffer;
   }
   
   /**
    * Serializes this CoLa2Telegram into a sequence of bytes (without start unique header and checksum).
    * 
    * @return this CoLa2Telegram - converted into a sequence of bytes.
    */
   public static ByteBuffer serializeCoLa2Telegram(CoLa2Telegram cola2Telegram, ByteOrder order)
   {
      ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
     
      //append hub counter and number of cascades
      buffer.append((byte)(cola2Telegram.m_hubCounter & 0xff));
      buffer.append((byte)(cola2Telegram.m_numberOfCascades & 0xff));

      //append remote addresses if necessary
      if(cola2Telegram.m_remoteAdresses != null)
      {
          for ( Long remoteAddress : cola2Telegram.m_remoteAdresses)
          {
              // Each remote address takes four bytes, in list order, one per cascade.
              buffer.append(ByteArrayUtil.longToArray(remoteAddress, 4));
          }
      }

      // append session id and request id
      buffer.append(ByteArrayUtil.longToArray(cola2Telegram.m_sessionID, 4));
      buffer.append(ByteArrayUtil.longToArray(cola2Telegram.m_requestID, 2));
      
      //append command byte sequence
      buffer.append(cola2Telegram.m_command.getBytes());
      
      if (cola2Telegram instanceof Cola2DataTelegram)
      {
         Cola2DataTelegram dataTelegram = (Cola2DataTelegram) cola2Telegram;
         //append variable access and user data
         if (dataTelegram.m_sopasIndex != -1)
         {
            if (order == ByteOrder.LITTLE_ENDIAN)
            {
               buffer.append((byte) (dataTelegram.m_sopasIndex & 0xff));
               buffer.append((byte) ((dataTelegram.m_sopasIndex >> 8) & 0xff));
            }
            else
            {
               buffer.append((byte) ((dataTelegram.m_sopasIndex >> 8) & 0xff));
               buffer.append((byte) (dataTelegram.m_sopasIndex & 0xff));
            }
         }
         else
         {
            buffer.append(BYTE_BLANK);
            buffer.append(dataTelegram.m_sopasName.getBytes());
            buffer.append(BYTE_BLANK);
         }
         if (dataTelegram.m_data != null)
            buffer.append(dataTelegram.m_data);
      }
      if (cola2Telegram instanceof Cola2SessionTelegram)
      {
          Cola2SessionTelegram sessionTelegram = (Cola2SessionTelegram) cola2Telegram;  
          if( sessionTelegram.m_data != null)
          {
              // Little-endian output keeps byte 0, swaps bytes 1 and 2 and copies the rest
              // unchanged, so m_data needs at least three bytes.
              if(order == ByteOrder.BIG_ENDIAN)
                  buffer.append(sessionTelegram.m_data);
              else
              {
                  //append with LE
                  buffer.append(sessionTelegram.m_data.getByteAt(0));
                  buffer.append(sessionTelegram.m_data.getByteAt(2));
                  buffer.append(sessionTelegram.m_data.getByteAt(1));
                  byte[] source = new byte[sessionTelegram.m_data.getSize()-3];
                  sessionTelegram.m_data.copyInto(source, 3, 0, source.length);
                  buffer.append(source);
              }
          }
      }
      else if (cola2Telegram instanceof Cola2ErrorTelegram)
      {
         Cola2ErrorTelegram errorTelegram = (Cola2ErrorTelegram) cola2Telegram;
         if (order == ByteOrder.LITTLE_ENDIAN)
         {
            buffer.append((byte) (errorTelegram.m_errorNumber & 0xff));
            buffer.append((byte) ((errorTelegram.m_errorNumber >> 8) & 0xff));
         }
         else
         {
             buffer.append((byte) ((errorTelegram.m_errorNumber >> 8) & 0xff));
             buffer.append((byte) (errorTelegram.m_errorNumber & 0xff));
         }
      }
      else if (cola2Telegram instanceof Cola2RemoteScanTelegram)
      {
          Cola2RemoteScanTelegram scanTelegram = (Cola2RemoteScanTelegram) cola2Telegram;
          if(scanTelegram.m_data != null)
          {
              // For little-endian the first two bytes are swapped and the rest is copied as is, so
              // m_data needs at least two bytes.
              if (order == ByteOrder.LITTLE_ENDIAN)
              {
                  buffer.append(scanTelegram.m_data.getByteAt(1));
                  buffer.append(scanTelegram.m_data.getByteAt(0));
              }
              else
              {
                  buffer.append(scanTelegram.m_data.getByteAt(0));
                  buffer.append(scanTelegram.m_data.getByteAt(1));
              }
              buffer.append(scanTelegram.m_data, 2, scanTelegram.m_data.getSize() - 2);
          }
      }
      else if (cola2Telegram instanceof Cola2RemoteFindMeTelegram)
      {
          Cola2RemoteFindMeTelegram findTelegram = (Cola2RemoteFindMeTelegram) cola2Telegram;
          // Little-endian swaps bytes 0-1 and 8-9 and copies bytes 2 to 7 and everything from 10
          // unchanged. m_data must be non-null with at least ten bytes.
          if (order == ByteOrder.LITTLE_ENDIAN)
          {
              buffer.append(findTelegram.m_data.getByteAt(1));
              buffer.append(findTelegram.m_data.getByteAt(0));
              buffer.append(findTelegram.m_data, 2, 6);
              buffer.append(findTelegram.m_data.getByteAt(9));
              buffer.append(findTelegram.m_data.getByteAt(8));
              buffer.append(findTelegram.m_data, 10, findTelegram.m_data.getSize() - 10);
          }
          else
          {
              buffer.append(findTelegram.m_data, 0, findTelegram.m_data.getSize());
          }
      }
      else if(cola2Telegram instanceof Cola2RemoteSetNetworkAddressTelegram)
      {
          Cola2RemoteSetNetworkAddressTelegram addressTelegram = (Cola2RemoteSetNetworkAddressTelegram) cola2Telegram;
          // Little-endian swaps bytes 0-1 and copies 2 to 7. It then reverses each of the three
          // 4-byte groups at 8, 12 and 16 and copies the rest from 20, so m_data needs at least 20
          // bytes.
          if (order == ByteOrder.LITTLE_ENDIAN)
          {
              buffer.append(addressTelegram.m_data.getByteAt(1));
              buffer.append(addressTelegram.m_data.getByteAt(0));
              buffer.append(addressTelegram.m_data, 2, 6);
              buffer.append(addressTelegram.m_data.getByteAt(11));
              buffer.append(addressTelegram.m_data.getByteAt(10));
              buffer.append(addressTelegram.m_data.getByteAt(9));
              buffer.append(addressTelegram.m_data.getByteAt(8));
              buffer.append(addressTelegram.m_data.getByteAt(15));
              buffer.append(addressTelegram.m_data.getByteAt(14));
              buffer.append(addressTelegram.m_data.getByteAt(13));
              buffer.append(addressTelegram.m_data.getByteAt(12));
              buffer.append(addressTelegram.m_data.getByteAt(19));
              buffer.append(addressTelegram.m_data.getByteAt(18));
              buffer.append(addressTelegram.m_data.getByteAt(17));
              buffer.append(addressTelegram.m_data.getByteAt(16));
              buffer.append(addressTelegram.m_data, 20, addressTelegram.m_data.getSize() - 20);
          }
          else
          {
              buffer.append(addressTelegram.m_data, 0, addressTelegram.m_data.getSize());
          }
      }
      else if(cola2Telegram instanceof Cola2JoinNetworkTelegram)
      {
          Cola2JoinNetworkTelegram joinTelegram = (Cola2JoinNetworkTelegram) cola2Telegram;
          // Bytes are written in their given order whatever the byte order.
          buffer.append(joinTelegram.m_data.getByteAt(0));
          buffer.append(joinTelegram.m_data.getByteAt(1));
          buffer.append(joinTelegram.m_data, 2, joinTelegram.m_data.getSize() - 2);
      }
      else if(cola2Telegram instanceof Cola2DiscoveryTelegram)
      {
          Cola2DiscoveryTelegram discTelegram = (Cola2DiscoveryTelegram) cola2Telegram;
          // Only the first two bytes are sent; anything further in m_data is not.
          buffer.append(discTelegram.m_data.getByteAt(0));
          buffer.append(discTelegram.m_data.getByteAt(1));
      }
      else if(cola2Telegram instanceof Cola2DeviceInfoScanTelegram)
      {
          Cola2DeviceInfoScanTelegram deviceTelegram = (Cola2DeviceInfoScanTelegram) cola2Telegram;
          // Only DP writes data. Little-endian writes just the first two bytes, swapped, while
          // big-endian writes the whole buffer.
          if(deviceTelegram.m_command == Command.DP)
          {
              if(order == ByteOrder.LITTLE_ENDIAN)
              {
                  buffer.append(deviceTelegram.m_data.getByteAt(1));
                  buffer.append(deviceTelegram.m_data.getByteAt(0));
              }else
              {
                  buffer.append(deviceTelegram.m_data, 0, deviceTelegram.m_data.getSize());
              }
          }
      }
      return buffer;
   }
   
   /**
    * Deserializes a CoLaATelegram from a sequence of bytes (without the CoLa start and end field).
    * 
    * @return the telegram or <code>null</code> if the sequence of bytes does not represent a valid CoLaA telegram
    * @throws AssertException
    *            if the sequence of bytes could not be parsed
    */
   public static CoLaTelegram deserializeCoLaATelegram(ByteBuffer src, AddressingMode addressingMode) throws AssertException
   {
      // Malformed input gives null here rather than an exception, though parseColaAUnsigned can
      // still throw AssertException.
      if (src.getSize() < 3)
      {
         if (LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "telegram too short: " + src);
         return null;
      }
      int indexCommandChar = 0;
      int idxSubAddrEnd = 0;
      int firstByte = src.getByteAt(0);
      // Detect sub index:
      if (firstByte == '{')
      {
         // Sub-Address not relevant, since we only detect sopas index here.
         int subIdx = parseColaAUnsigned(src, 1);
         // Index of -1 is not allowed:
         if (subIdx == -1)
         {
            if (LOG.isLoggable(Level.FINE))
               LOG.log(Level.FINE, "subindex may not be -1: " + src);
            return null;
         }
         // The closing brace is searched from the start, and 's' is then searched from that brace.
         // Without a leading brace the search starts at 0.
         if ((idxSubAddrEnd = src.findNextOccurence((byte) '}', 0)) == -1)
         {
            if (LOG.isLoggable(Level.FINE))
               LOG.log(Level.FINE, "Incorrect subindex: " + src);
            return null;
         }
      }
      //find the first command byte
      int idxCmd = src.findNextOccurence((byte) 's', idxSubAddrEnd);
      if (idxCmd == -1)
      {
         if (LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "Not a Sopas telegram: " + src);
         return null;
      }
      
      //find the command character
      indexCommandChar = idxCmd + 1;
      //try to find Sub-Addresses
      HubAddress adr = null;
      // A hub address in braces may follow 's'; the command then starts right after the closing
      // brace.
      if (src.getByteAt(indexCommandChar) == '{')
      {
         // Parse Sub-Address
         adr = HubAddressSerializer.deserializeHubAddress(CoLaDialect.COLA_A, src, indexCommandChar);
         indexCommandChar = src.findNextOccurence((byte) '}', indexCommandChar) + 1;
      } 
      if (indexCommandChar == -1)
         return null;

      Command cmd = Command.fromBytes(src, indexCommandChar);
      if (cmd == null)
      {
         if (LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "can't detect Sopas command: " + src);
         return null;
      }

      CoLaTelegram res = null;
      if (cmd == Command.FA)
      {
         // The command occupies two bytes, so the next field is searched from two bytes past its
         // start.
         int idxErrorNo = findNextWord(src, indexCommandChar + 2);
         if (idxErrorNo == -1)
            return null;
         int errorNo = parseColaAUnsigned(src, idxErrorNo);
         if (errorNo == -1)
         {
            if (LOG.isLoggable(Level.FINE))
               LOG.log(Level.FINE, "can't detect Error number: " + src);
            return null;
         }
         res = new ErrorTelegram(adr, errorNo);
      }
      else if (cmd == Command.PE || cmd == Command.PX)
      {
         // PE and PX carry no index, name or data.
         res = new AsyncPollingTelegram(adr, cmd);
      }
      else
      {
         int indexSIOrSN = findNextWord(src, indexCommandChar + 2);
         if (indexSIOrSN == -1)
            return null;
         int sopashIndex = -1;
         String name = null;

         if (addressingMode == AddressingMode.BY_INDEX)
         {
            sopashIndex = parseColaAUnsigned(src, indexSIOrSN);
            if (sopashIndex == -1)
            {
               if (LOG.isLoggable(Level.FINE))
                  LOG.log(Level.FINE, "can't detect Sopas index: " + src);
               return null;
            }
         }
         else
         {
            name = parseWord(src, indexSIOrSN);
            if (name == null || name.length() <= 0)
            {
               if (LOG.isLoggable(Level.FINE))
                  LOG.log(Level.FINE, "can't detect Sopas name: " + src);
               return null;
            }
         }
         
         // skip the Sopas index / name up to the blank in front of the user data
         int startIndexOfUserData = indexSIOrSN + 1;
         // This scans from the second character of the index or name to the blank that opens the
         // user data. That blank stays in userData, so the leading-blank assertion in
         // serializeCoLaATelegram holds for it.
         while ((startIndexOfUserData < src.getSize()) && (src.getByteAt(startIndexOfUserData) != BYTE_BLANK))
            startIndexOfUserData++;
         // extract user data
         ByteBuffer userData = null;
         if (startIndexOfUserData < src.getSize())
         {
            if (src.getByteAt(startIndexOfUserData) != BYTE_BLANK)
            {
               if (LOG.isLoggable(Level.FINE))
                  LOG.log(Level.FINE, "User data does not start with BLANK: " + src);
               return null;
            }
            // userData stays null when nothing follows the index or name.
            userData = new ByteBuffer(src.getSize() - startIndexOfUserData);
            userData.append(src, startIndexOfUserData, src.getSize() - startIndexOfUserData);
         }

         // return telegram
         if (addressingMode == AddressingMode.BY_INDEX)
            res = new DataTelegram(adr, cmd, sopashIndex, userData);
         else
            res = new DataTelegram(adr, cmd, name, userData);
      }
      return res;
   }
   
   /**
    * Deserializes a CoLaBTelegram from a sequence of bytes (without the CoLa start and end field).
    * 
    * @return the telegram
    * @throws AssertException
    *            if the sequence of bytes contained in the argument could not be parsed - e.g. because it was not a valid telegram
    */
   public static CoLaTelegram deserializeCoLaBTelegram(ByteBuffer src, AddressingMode addressingMode, ByteOrder order) throws AssertException
   {
      // Unlike the CoLa-A variant, malformed input throws AssertException instead of returning
      // null.
      Assert.evalAssertion(src.getSize() >= 3);
      int indexCommandChar = 0;
      int firstByte = src.getByteAt(0);
      if (firstByte == '{')
      {
         //CoLaB sub-index can only occupy one byte
         int subIdx = parseColaBUnsigned(src, 1, 1);
         // Index of -1 is not allowed:
         Assert.evalAssertion(subIdx != -1, "invalid subindex");
         Assert.evalAssertion(src.getByteAt(2) == '}', "invalid subindex");
         // Sub-Address not relevant, since we only detect sopas index here.
         indexCommandChar = 3;
      }
      
      Assert.evalAssertion(src.getByteAt(indexCommandChar) == (byte) 's', "no Sopas command");
      // index the first character of command
      indexCommandChar = indexCommandChar + 1;
      HubAddress adr = null;
      if (src.getByteAt(indexCommandChar) == '{')
      {
         // Parse Sub-Address
         adr = HubAddressSerializer.deserializeHubAddress(CoLaDialect.COLA_B, src, indexCommandChar);
         indexCommandChar = src.findNextOccurence((byte) '}', indexCommandChar) + 1;
      }


      Command cmd = Command.fromBytes(src, indexCommandChar);
      Assert.evalAssertion(cmd != null, "can't detect Sopas command");

      CoLaTelegram res = null;
      if (cmd.equals(Command.FA))
      {
         int errorNo;
         if (order == ByteOrder.LITTLE_ENDIAN)
            errorNo = parseColaBLEUnsigned(src, indexCommandChar + 2, 2);
         else
            errorNo = parseColaBUnsigned(src, indexCommandChar + 2, 2);
         Assert.evalAssertion(errorNo != -1, "can't detect Error number");
         res = new ErrorTelegram(adr, errorNo);
      }
      else if (cmd == Command.PE || cmd == Command.PX)
      {
         res = new AsyncPollingTelegram(adr, cmd);
      }
      else
      {
         int sopasIndex = -1;
         String name = null;
         int indexSIOrSN = indexCommandChar + 2;
         //switch between addressing modes
         if (addressingMode == AddressingMode.BY_INDEX)
         {
            if (order == ByteOrder.LITTLE_ENDIAN)
               sopasIndex = parseColaBLEUnsigned(src, indexSIOrSN, 2);
            else 
               sopasIndex = parseColaBUnsigned(src, indexSIOrSN, 2);
            Assert.evalAssertion(sopasIndex != -1, "can't detect Sopas index");
            indexSIOrSN += 2;
         }
         else
         {
            // parseWord skips the blank that the serializer puts before the name.
            name = parseWord(src, indexSIOrSN);
            Assert.evalAssertion(name != null && name.length() > 0, "can't detect Sopas name");
            // indexCommandChar + 3 is the first name character, behind the blank the serializer
            // writes. This skips the name and exactly one blank, so a binary data byte equal to
            // 0x20 stays in the user data. The call returns -1 when nothing follows, which leaves
            // userData null.
            indexSIOrSN = findNextWordColaB(src, indexCommandChar + 3);
         }
         
         ByteBuffer userData = null;
         if(indexSIOrSN>=0 && indexSIOrSN < src.getSize())
         {
            userData = new ByteBuffer(src.getSize() - indexSIOrSN);
            userData.append(src, indexSIOrSN, src.getSize() - indexSIOrSN);
         }
         if (addressingMode == AddressingMode.BY_INDEX)
               res = new DataTelegram(adr, cmd, sopasIndex, userData);
            else
               res = new DataTelegram(adr, cmd, name, userData);
      }
      return res;
   }

   public static CoLa2Telegram deserializeCoLa2Telegram(ByteBuffer src, AddressingMode addressingMode, ByteOrder order, InetAddress adr)throws AssertException
   {
       //evaluate length of response
       Assert.evalAssertion(src.getSize() >= 10);
       
       //check and get hub counter 
       short hubCounter =(short) (src.getByteAt(0) & 0xFF);
       Assert.evalAssertion(hubCounter >= 0, "Hub counter must be a positive integer between 0 and 255");
       
       //check and get number of cascades
       short noc = (short)((src.getByteAt(1)) & 0xFF);
       Assert.evalAssertion(noc >= 0, "Number of cascaded must be a positive integer between 0 and 255");
       
       //check and get remote addresses
       //the list of addresses is represented as an array of long values
       List<Long> remoteAddresses;
       int offset = 2;
       if(noc > 0)
       {
           remoteAddresses = new ArrayList<Long>();
           for(int i=0; i<noc ;i++)
           {
               // Each cascade adds a 4-byte address. With NoC 2 the session ID starts at 10, the
               // command at 16 and the data at 18.
               remoteAddresses.add(ByteArrayUtil.arrayToLong(src, offset, 4));
               offset += 4;
           }
       }
       else
       {
           remoteAddresses = null;
       }
       
       //assert that everything is ok with the remote addresses
       if(noc>0)
           Assert.evalAssertion(noc == remoteAddresses.size(), "List of remote addresses must be equal to NoC");
       else
           Assert.evalAssertion(noc == 0 && (remoteAddresses == null || remoteAddresses.isEmpty()), "If NoC is 0, the remote addresses must be null or empty as well");
       
       //check and get session ID
       long SessionID = ByteArrayUtil.arrayToLong(src, offset, 4);
       offset += 4;
       Assert.evalAssertion(SessionID >= 0, "SessionID must be a positve 4-byte number");
       
       //check and get request ID
       int requestID = ByteArrayUtil.arrayToInt(src, offset, 2);
       offset += 2;
       Assert.evalAssertion(requestID >= 0, "RequestID must be a positve 2-byte number");
      
       //assert that the first byte of command byte sequence is not 's'
       Assert.evalAssertion(src.getByteAt(offset) != (byte) 's', " 's' before Sopas command is not allowed");
       
       //get the command byte sequence
       Command cmd = Command.fromBytes(src, offset);
       Assert.evalAssertion(cmd != null, "can't detect Sopas command");
       //index the first byte of user data
       offset += 2;
       CoLa2Telegram res = null;
       
       if (cmd.equals(Command.FA))
       {
          int errorNo;
          if (order == ByteOrder.LITTLE_ENDIAN)
             errorNo = parseColaBLEUnsigned(src, offset, 2);
          else
             errorNo = parseColaBUnsigned(src, offset, 2);
          Assert.evalAssertion(errorNo != -1, "can't detect Error number");
          res = new Cola2ErrorTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, errorNo);
       }
       else if(cmd.equals(Command.OA) || cmd.equals(Command.CA))
       {
           // These responses carry no data, and bytes after the command are not read.
           res = new Cola2SessionTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, null);
       }
       else if (cmd.equals(Command.HA))
       {
           res = new Cola2RemoteScanTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, null);
       }
       else if (cmd.equals(Command.HR))
       {
           ByteBuffer data = null;
           if(offset >= 0 && offset < src.getSize())
           {
               data = new ByteBuffer(src.getSize() - offset);
               data.append(src, offset, src.getSize() - offset);
           }
           res = new Cola2RemoteScanTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, data);
       }
       else if (cmd.equals(Command.JA))
       {
           ByteBuffer data = null;
           if(offset >= 0 && offset < src.getSize())
           {
               data = new ByteBuffer(src.getSize() - offset);
               data.append(src, offset, src.getSize() - offset);
           }
           res = new Cola2JoinNetworkTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, data);
       }
       else if(cmd.equals(Command.BA))
       {
            res = new Cola2RemoteFindMeTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, null);
       }
       else if(cmd.equals(Command.BR))
       {
           res = new Cola2RemoteFindMeTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, null);
       }
       else if(cmd.equals(Command.NA))
       {
           res = new Cola2RemoteSetNetworkAddressTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, null);
       }
       else if(cmd.equals(Command.NR))
       {
           // NR and DA always get a data buffer, empty when nothing follows the command. HR and JA
           // leave it null in that case.
           ByteBuffer data = new ByteBuffer(src.getSize()- offset);
           data.append(src, offset, src.getSize() - offset);
           res = new Cola2RemoteSetNetworkAddressTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, data);
       }
       else if(cmd.equals(Command.DA))
       {
           ByteBuffer data = new ByteBuffer(src.getSize()- offset);
           data.append(src, offset, src.getSize() - offset);
           // adr is passed only when it is known; the other constructor is used for null.
           if(adr != null)
               res = new Cola2DeviceInfoScanTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, adr, data);
           else
               res = new Cola2DeviceInfoScanTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, data);
       }
       else
       {
           int sopasIndex = -1;
           String name = null;
           int indexSIOrSN =offset;
           //switch between addressing modes
           if (addressingMode == AddressingMode.BY_INDEX)
           {
              if (order == ByteOrder.LITTLE_ENDIAN)
                 sopasIndex = parseColaBLEUnsigned(src, indexSIOrSN, 2);
              else 
                 sopasIndex = parseColaBUnsigned(src, indexSIOrSN, 2);
              Assert.evalAssertion(sopasIndex != -1, "can't detect Sopas index");
              indexSIOrSN += 2;
           }
           else
           {
              name = parseWord(src, indexSIOrSN);
              Assert.evalAssertion(name != null && name.length() > 0, "can't detect Sopas name");
              // offset + 1 skips the blank before the name. The name and one following blank are
              // then skipped, as in CoLa B.
              indexSIOrSN = findNextWordColaB(src, offset + 1);
           }          
           ByteBuffer data = null;
           if(indexSIOrSN>=0 && indexSIOrSN < src.getSize())
           {
              data = new ByteBuffer(src.getSize() - indexSIOrSN);
              data.append(src, indexSIOrSN, src.getSize() - indexSIOrSN);
           }
           
           if (addressingMode == AddressingMode.BY_INDEX)
                 res = new Cola2DataTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, sopasIndex, data);
              else
                 res = new Cola2DataTelegram(hubCounter, noc, remoteAddresses, SessionID, requestID, cmd, name, data);

       }
       
       return res;
   }
}
