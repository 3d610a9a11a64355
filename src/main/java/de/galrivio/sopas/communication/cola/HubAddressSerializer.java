/*
 * Converts a hub address to and from its CoLa wire form in either dialect. Serializing writes '{',
 * the hub counter, the sub-address count, each sub-address and '}'. The binary dialect writes
 * these as single bytes, and the ASCII dialect writes them as space-separated hex numbers.
 * Deserializing reads the same layout back, starting at the '{' found at the given offset.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

final class HubAddressSerializer {

  private HubAddressSerializer() {
    // only static use
  }

  static void serialize(HubAddress address, ByteBuffer dst, CoLaDialect dialect) {

    if (dialect == CoLaDialect.COLA_B) {
      // Each value is cast to one byte, so only its low 8 bits are kept. For example, counter 2
      // with sub-addresses [5, 7] gives '{' 02 02 05 07 '}'.
      dst.append((byte) '{');
      dst.append((byte) address.getHubCounter());
      dst.append((byte) address.getSubAddresses().length);

      for (int i = 0; i < address.getSubAddresses().length; i++) {
        dst.append((byte) address.getSubAddresses()[i]);
      }
      dst.append((byte) '}');
    } else if (dialect == CoLaDialect.COLA_A) {

      dst.append((byte) '{');
      dst.append((byte) ' ');
      // Passing true always writes two hex digits, so 10 becomes "0A" and 0 becomes "00".
      appendColaANumber(dst, address.getHubCounter(), true);
      dst.append((byte) ' ');
      appendColaANumber(dst, address.getSubAddresses().length, true);

      for (int i = 0; i < address.getSubAddresses().length; i++) {
        dst.append((byte) ' ');
        appendColaANumber(dst, address.getSubAddresses()[i], true);
      }
      dst.append((byte) '}');

    } else {
      // Any dialect other than the two handled fails this assertion.
      Assert.evalAssertion(false);
    }
  }

  /**
   * Appends an one or two character hex number of a value 0-255, without termination
   * 
   * @param buffer the buffer to append to
   * @param number the value 0 to 255
   * @param firstZero flag indicating, whether to write a leading '0' when number < 16
   */
  private static void appendColaANumber(ByteBuffer buffer, int number, boolean firstZero) {
    // Only the low 8 bits are encoded. For example, 300 (0x12C) yields high nibble 2 and low
    // nibble C, giving "2C".
    int highNibble = (number & 0xF0) >> 4;
    int lowNibble = (number & 0x0F);

    if (highNibble != 0 || firstZero)
      buffer.append((byte) (highNibble < 10 ? '0' + highNibble : 'A' + (highNibble - 10)));
    buffer.append((byte) (lowNibble < 10 ? '0' + lowNibble : 'A' + (lowNibble - 10)));
  }

  static HubAddress deserializeHubAddress(CoLaDialect dialect, ByteBuffer src, final int offset) {

    Assert.evalAssertion(src.getSize() > offset);
    Assert.evalAssertion(src.getByteAt(offset) == '{');

    HubAddress address;
    if (dialect == CoLaDialect.COLA_A) {

      int pos = offset + 1;

      /*
       * Skip space
       */
      if (src.getByteAt(pos) == ' ')
        pos = CoLaUtil.findNextWord(src, pos);

      // Each field is parsed with CoLaUtil, and a result of -1 fails the assertion with "invalid
      // HubAddress".
      int hubCounter = CoLaUtil.parseColaAUnsigned(src, pos);
      Assert.evalAssertion(hubCounter != -1, "invalid HubAddress");

      pos = CoLaUtil.findNextWord(src, pos);
      Assert.evalAssertion(pos != -1, "invalid HubAddress");

      int length = CoLaUtil.parseColaAUnsigned(src, pos);
      Assert.evalAssertion(length != -1, "invalid HubAddress");
      // The hub counter may not exceed the number of sub-addresses.
      Assert.evalAssertion(hubCounter <= length, "invalid HubAddress");

      // A counter of 0 with no sub-addresses returns the shared root constant instead of a new
      // address.
      if (hubCounter == 0 && length == 0) {
        return HubAddress.ROOT_ADDRESS;
      }

      int[] subAddrs = new int[length];

      for (int i = 0; i < length; i++) {
        pos = CoLaUtil.findNextWord(src, pos);
        Assert.evalAssertion(pos != -1, "invalid HubAddress");

        subAddrs[i] = CoLaUtil.parseColaAUnsigned(src, pos);
        Assert.evalAssertion(subAddrs[i] != -1, "invalid HubAddress");
      }

      address = HubAddress.create(hubCounter, subAddrs);

    } else {

      // Fields sit at fixed one-byte positions: the counter at offset+1, the length at offset+2,
      // and the sub-addresses from offset+3. The closing '}' is not read.
      int hubCounter = CoLaUtil.parseColaBUnsigned(src, offset + 1, 1);
      int length = CoLaUtil.parseColaBUnsigned(src, offset + 2, 1);
      int[] subAddrs = new int[length];

      for (int i = 0; i < length; i++) {
        subAddrs[i] = CoLaUtil.parseColaBUnsigned(src, offset + 3 + i, 1);
      }

      address = HubAddress.create(hubCounter, subAddrs);
    }

    return address;
  }

}
