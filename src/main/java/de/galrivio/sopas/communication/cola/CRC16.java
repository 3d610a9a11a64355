package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * CRC-16 of the CoLa serial bus telegrams (CCITT polynomial 0x1021, start value 0xFFFF), given as
 * two bytes, high byte first.
 */
public final class CRC16
{
  private CRC16()
  {
  }

  public static byte[] calcCRC16(final byte[] data)
  {
    int crc = 0xFFFF;
    for (final byte b : data)
    {
      crc ^= (b & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++)
      {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    return new byte[] { (byte) ((crc >> 8) & 0xFF), (byte) (crc & 0xFF) };
  }

  static byte[] calcCRC16(final ByteBuffer data)
  {
    final byte[] bytes = new byte[data.getSize()];
    data.copyInto(bytes, 0, 0, bytes.length);
    return calcCRC16(bytes);
  }
}
