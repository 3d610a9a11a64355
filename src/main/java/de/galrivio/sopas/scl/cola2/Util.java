/*
 * Maps the text forms of serial-port and byte-order settings to enum constants by exact matching
 * against fixed literals. Baud rate and data bits must match exactly, while parity, stop bits and
 * byte order ignore case. Every resolver except resolveByteOrder() throws IllegalArgumentException
 * without a message for unlisted or null input.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

final class Util {

  private Util() {}

  /**
   * For example "9600" gives _9600, while "9600 " or "9,600" throws.
   */
  static Baudrate resolveBaudrate(String baudrateStr) {
    if ("1200".equals(baudrateStr)) {
      return Baudrate._1200;
    } else if ("2400".equals(baudrateStr)) {
      return Baudrate._2400;
    } else if ("4800".equals(baudrateStr)) {
      return Baudrate._4800;
    } else if ("9600".equals(baudrateStr)) {
      return Baudrate._9600;
    } else if ("19200".equals(baudrateStr)) {
      return Baudrate._19200;
    } else if ("38400".equals(baudrateStr)) {
      return Baudrate._38400;
    } else if ("57600".equals(baudrateStr)) {
      return Baudrate._57600;
    } else if ("115200".equals(baudrateStr)) {
      return Baudrate._115200;
    } else if ("230400".equals(baudrateStr)) {
      return Baudrate._230400;
    } else if ("460800".equals(baudrateStr)) {
      return Baudrate._460800;
    } else if ("921600".equals(baudrateStr)) {
      return Baudrate._921600;
    }
    throw new IllegalArgumentException();
  }

  static Databits resolveDatabits(String databitsStr) {
    if ("5".equals(databitsStr)) {
      return Databits._5;
    } else if ("6".equals(databitsStr)) {
      return Databits._6;
    } else if ("7".equals(databitsStr)) {
      return Databits._7;
    } else if ("8".equals(databitsStr)) {
      return Databits._8;
    }
    throw new IllegalArgumentException();
  }

  static Parity resolveParity(String parityStr) {
    // For example "EVEN" and "even" both give EVEN.
    if ("none".equalsIgnoreCase(parityStr)) {
      return Parity.NONE;
    } else if ("even".equalsIgnoreCase(parityStr)) {
      return Parity.EVEN;
    } else if ("odd".equalsIgnoreCase(parityStr)) {
      return Parity.ODD;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Only one and two stop bits are accepted.
   */
  static Stopbits resolveStopbits(String stopbitStr) {
    if ("1".equalsIgnoreCase(stopbitStr)) {
      return Stopbits._1;
    } else if ("2".equalsIgnoreCase(stopbitStr)) {
      return Stopbits._2;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Never throws: only "little_endian" in any case gives LITTLE_ENDIAN, and anything else, null
   * included, gives BIG_ENDIAN.
   */
  static ByteOrder resolveByteOrder(String byteOrderStr) {
    if ("Little_Endian".equalsIgnoreCase(byteOrderStr)) {
      return ByteOrder.LITTLE_ENDIAN;
    }
    return ByteOrder.BIG_ENDIAN;
  }
}
