/*
 * Converts typed values held in a TransformerContext to and from bytes in the context's
 * ByteBuffer. serialize and deserialize each pick one helper per kind of type element (Boolean,
 * integer and Cont types, float, enum, string, XByte). Writers append to the buffer. Readers start
 * at the context's position, store the decoded value back into the context, and advance the
 * position by the bytes consumed. Integer widths come from getIntegerSizeInBytes, and fixed-width
 * fields are packed and unpacked through PackedAccess scratch arrays. getAsLongValue and
 * setFromLongValue map the context's typed accessors to and from a long. Unknown types and short
 * input are logged, then rejected with IllegalArgumentException.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transforms values from a transport layer buffer in IO-LINK byte order to an
 * value and the other way round. The endianess doesn't matter for bytes and
 * strings.
 * 
 */
public class IOLinkTransformer implements IByteArrayTransformer {

  /**
   * Every rejection in this class is logged here before its exception is thrown; the Boolean
   * shortfall and the USInt zero fallback log at WARNING, the rest at SEVERE.
   */
  private static final Logger LOG = Logger.getLogger(IOLinkTransformer.class.getName());

  /**
   * Used both to measure byte length when writing strings and to decode bytes when reading them,
   * so string lengths are counted in UTF-8 bytes, not characters.
   */
  private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

  public IOLinkTransformer() {

  }

  /**
   * The first matching branch wins. All integer types and the four Cont types share one number
   * path, and any other type element is rejected.
   */
  @Override
  public void serialize(final TransformerContext context) {
    final ByteBuffer buffer = context.getBuffer();
    final IBasicTypeElement type = context.getType();

    if (TypeUtil.isBooleanType(type)) {
      serializeBool(context.getBooleanValue(), buffer, type);
    } else if (TypeUtil.isIntegerType(type) 
        || TypeUtil.isSContType(type)
        || TypeUtil.isContType(type)
        || TypeUtil.isLContType(type)
        || TypeUtil.isDContType(type)) {
      // getAsLongValue reads whichever typed accessor matches the type's width, so the value
      // reaches serializeNumber as a long.
      serializeNumber(getAsLongValue(context), buffer, type);
    } else if (TypeUtil.isFloatType(type)) {
      serializeFloat(context.getFloatValue(), buffer, type);
    } else if (TypeUtil.isEnumType(type)) {
      serializeEnum(context.getChoiceValue(), buffer, type);
    } else if (TypeUtil.isStringType(type)) {
      serializeString(context.getStringValue(), buffer, type);  
    } else if (TypeUtil.isXByteType(type)) {
      serializeXByte(context.getXByteValue(), buffer, type); 
    } else {
      final String message = MessageFormat.format("Unknown type: {0}.", type.getClass().getName());
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
  }

  private void serializeBool(final boolean value, final ByteBuffer buffer, final IBasicTypeElement element) {
    // Exactly one byte: true becomes 0xFF and false 0x00; deserializeBool treats any non-zero byte
    // as true.
    buffer.append((byte) (value ? 0xFF : 0x00));
  }

  /**
   * The field is as wide as getIntegerSizeInBytes says, and the sign comes from TypeUtil. For
   * example, a 2-byte type writes all 16 bits starting at bit 0 of a fresh 2-byte array, which is
   * then appended whole.
   */
  private void serializeNumber(final long value, final ByteBuffer buffer, final IBasicTypeElement element) {
    final int integerSizeInBytes = getIntegerSizeInBytes(element);
    final boolean signedIntegerType = TypeUtil.isSignedIntegerType(element);
    final PackedAccess access = PackedAccess.init(new byte[integerSizeInBytes], true);
    access.setValue(0, (8 * integerSizeInBytes), value, signedIntegerType);
    buffer.append(access.getBuffer());
  }

  private void serializeFloat(final float value, final ByteBuffer buffer, final IBasicTypeElement element) {
    // java.nio.ByteBuffer starts in big-endian order, so 1.0f (bits 0x3F800000) is appended as 3F
    // 80 00 00.
    final java.nio.ByteBuffer byteBuffer = java.nio.ByteBuffer.allocate(4);
    byteBuffer.putInt(Float.floatToIntBits(value));
    buffer.append(byteBuffer.array());
  }

  /**
   * Enum8 types take one byte and every other enum type takes two; the choice value is always
   * written unsigned.
   */
  private void serializeEnum(final int value, final ByteBuffer buffer, final IBasicTypeElement element) {
    final int size;
    if (TypeUtil.isEnum8Type(element)) {
      size = 1;
    } else {
      size = 2;
    }
    final PackedAccess access = PackedAccess.init(new byte[size], true);
    access.setValue(0, (8 * size), value, false);
    buffer.append(access.getBuffer());
  }

  private void serializeString(final String string, final ByteBuffer buffer, final IBasicTypeElement element) {
    final IStringType type = (IStringType) element;

    final StringBuilder builder = new StringBuilder(string);
    final int maxLength = type.getMaxLength();
    byte[] bytes = builder.toString().getBytes(DEFAULT_CHARSET);
    // Characters are dropped from the end until the UTF-8 form fits. For example, "Grüße" with
    // maxLength 5 is 7 bytes; dropping 'e' leaves 6 and dropping 'ß' leaves 4, so "Grü" is
    // written.
    while (bytes.length > maxLength) {
      builder.setLength(builder.length() - 1);
      bytes = builder.toString().getBytes(DEFAULT_CHARSET);
    }

    // fill stringtype with 0x00 if it is fixed and too short
    if (type.hasFixedLength() && (bytes.length < type.getMaxLength())) {
      final byte[] paddedBytes = new byte[maxLength];
      System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);
      bytes = paddedBytes;
    }
    buffer.append(bytes);
  }

  /**
   * values must line up index by index with type.getElements(); each value is written with the
   * kind and width of the element at the same index.
   */
  private void serializeXByte(final List<? extends XByteValue> values, final ByteBuffer buffer, final IBasicTypeElement element) {
    final IAbstractXByteType type = (IAbstractXByteType) element;
    final int numberOfBits = countXByteBits(type);
    final PackedAccess access = PackedAccess.init(new byte[(numberOfBits + 7) / 8], true);
    final List<IXByteElement> elements = type.getElements();
    int bitPos = 0;

    // Walks from the last element to the first, so the last element occupies bits from 0 upward.
    // For example, with elements [BoolX width 1, UIntX width 3], the UIntX fills bits 0 to 2 and
    // the BoolX sits at bit 3, all within 1 byte.
    for (int i = values.size() - 1; i >= 0; --i) {
      final XByteValue xoneValue = values.get(i);
      final IXByteElement xoneElement = elements.get(i);
      final int numberOfXoneBits = xoneElement.getWidth();
      if (TypeUtil.isBoolX(xoneElement)) {
        access.setBool(bitPos, xoneValue.getBoolX());
      } else if (TypeUtil.isIntX(xoneElement)) {
        access.setValue(bitPos, numberOfXoneBits, xoneValue.getIntX(), true);
      } else if (TypeUtil.isUIntX(xoneElement)) {
        access.setValue(bitPos, numberOfXoneBits, xoneValue.getUIntX(), false);
      } else if (TypeUtil.isEnumX(xoneElement)) {
        access.setValue(bitPos, numberOfXoneBits, xoneValue.getEnumX(), false);
      } else {
        final String message = MessageFormat.format("Unknown IXByteElement type: {0}", xoneElement.getClass().getName());
        LOG.log(Level.SEVERE, message);
        throw new IllegalArgumentException(message);
      }
      // The position always advances by the element's declared width, even for a BoolX that sets
      // only one bit.
      bitPos += numberOfXoneBits;
    }

    buffer.append(access.getBuffer());
  }

  /**
   * Mirrors serialize branch for branch. Each reader assumes context.getPos() points at the first
   * byte of the value.
   */
  @Override
  public void deserialize(final TransformerContext context) {
    final IBasicTypeElement type = context.getType();
    if (TypeUtil.isBooleanType(type)) {
      deserializeBool(context);
    } else if (TypeUtil.isIntegerType(type) ||
        TypeUtil.isSContType(type) ||
        TypeUtil.isContType(type) ||
        TypeUtil.isLContType(type) ||
        TypeUtil.isDContType(type)) {
      deserializeNumber(context);
    } else if (TypeUtil.isFloatType(type)) {
      deserializeFloat(context);
    } else if (TypeUtil.isEnumType(type)) {
      deserializeEnum(context);
    } else if (TypeUtil.isStringType(type)) {
      deserializeString(context);
    } else if (TypeUtil.isXByteType(type)) {
      deserializeXByte(context);
    } else {
      final String message = MessageFormat.format("Unknown type: {0}", type.getClass().getName());
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
  }

  private void deserializeBool(final TransformerContext context) {
    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    final int numberOfBytes = buffer.getSize() - pos;

    if (numberOfBytes < 1) {
      final String message = MessageFormat.format("Needed {0} bytes for Boolean but Sensor only sent {1}.", Integer.valueOf(1), Integer.valueOf(numberOfBytes));
      LOG.log(Level.WARNING, message);
      throw new IllegalArgumentException(message);
    }

    final PackedAccess access = PackedAccess.init(new byte[1], true);
    buffer.copyInto(access.getBuffer(), pos, 0, 1);

    // Any non-zero byte reads as true, matching the 0xFF that serializeBool writes.
    context.setBooleanValue(access.getValue(0, 8, false) != 0);
    context.setPos(pos + 1);
  }

  private void deserializeNumber(final TransformerContext context) {
    final IBasicTypeElement type = context.getType();
    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    final int numberOfBytes = getIntegerSizeInBytes(type);

    final int numberOfRemainingBytes = buffer.getSize() - pos;

    // Only USInt tolerates a shortfall: it yields 0 and leaves the position unchanged. Every other
    // integer type throws.
    if (numberOfRemainingBytes < numberOfBytes) {
      if (type instanceof IUSIntType) {
        LOG.log(Level.WARNING, "Need more data for USInt value. Faking 0x00.");

        // we write 0x00 to fill the gap
        setFromLongValue(context, 0);
        return;
      }
      final String message = MessageFormat.format("Needed {0} bytes for Number but Sensor only sent {1}.", Integer.valueOf(numberOfBytes), Integer.valueOf(numberOfRemainingBytes));
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
    final PackedAccess access = PackedAccess.init(new byte[numberOfBytes], true);
    buffer.copyInto(access.getBuffer(), pos, 0, numberOfBytes);

    // The sign flag matches serializeNumber, so a 1-byte 0xFF reads as -1 for a signed type and
    // 255 for an unsigned one before setFromLongValue narrows it.
    setFromLongValue(context, access.getValue(0, numberOfBytes * 8, TypeUtil.isSignedIntegerType(type)));
    context.setPos(pos + numberOfBytes);
  }

  private void deserializeFloat(final TransformerContext context) {
    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    final PackedAccess access = PackedAccess.init(new byte[4], true);
    buffer.copyInto(access.getBuffer(), pos, 0, 4);
    // wrap keeps the default big-endian order, so the 4 bytes are read back the same way
    // serializeFloat wrote them.
    final java.nio.ByteBuffer byteBuffer = java.nio.ByteBuffer.wrap(access.getBuffer());
    context.setFloatValue(byteBuffer.getFloat());
    context.setPos(pos + 4);
  }

  private void deserializeEnum(final TransformerContext context) {
    final IBasicTypeElement type = context.getType();
    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    final int size;
    if (TypeUtil.isEnum8Type(type)) {
      size = 1;
    } else {
      size = 2;
    }

    final int numberOfBytes = buffer.getSize() - pos;
    if (numberOfBytes < size) {
      final String message = MessageFormat.format("Needed {0} bytes for Enum but Sensor only sent {1}.", Integer.valueOf(size), Integer.valueOf(numberOfBytes));
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
    final PackedAccess access = PackedAccess.init(new byte[size], true);
    buffer.copyInto(access.getBuffer(), pos, 0, size);

    // Read unsigned, so a 2-byte 0xFFFF yields choice 65535.
    context.setChoiceValue((int) access.getValue(0, 8 * size, false));
    context.setPos(pos + size);
  }

  private void deserializeString(final TransformerContext context) {
    final IStringType type = (IStringType) context.getType();
    final boolean hasFixedLength = type.hasFixedLength();
    final int maxLength = type.getMaxLength();
    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    int numberOfBytes = buffer.getSize() - pos;
    // Every remaining byte is taken as candidate text; the terminator search below decides how
    // many are actually consumed.
    byte[] rawBytes = new byte[numberOfBytes];
    buffer.copyInto(rawBytes, pos, 0, numberOfBytes);

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(new String(rawBytes, DEFAULT_CHARSET));

    // skip a leading 0-byte
    if (stringBuilder.indexOf("\0") == 0) {
      stringBuilder = new StringBuilder();
      rawBytes = new byte[numberOfBytes - 1];
      buffer.copyInto(rawBytes, pos + 1, 0, numberOfBytes - 1);
      stringBuilder.append(new String(rawBytes, DEFAULT_CHARSET));
    }

    // The terminator is located before the text is cut to maxLength, so a 0-byte beyond maxLength
    // still bounds the bytes consumed.
    final int endPos = stringBuilder.indexOf("\0");
    if (stringBuilder.length() > maxLength) {
      // erase bytes over stringtype maxlength
      stringBuilder.setLength(maxLength);
    }
    if (endPos >= 0) {
      // erase from the first 0-byte on
      stringBuilder.setLength(Math.min(endPos, maxLength));

      // Trace with maxLength 4 and remaining bytes 'A','B',0,0,'X': endPos is 2 and the text
      // becomes "AB", so newPos starts at 2. The loop moves past both 0-bytes and stops at newPos
      // 5, which gives numberOfBytes 4; the position advances by 4 and 'X' is left unread.
      int newPos = stringBuilder.toString().getBytes(DEFAULT_CHARSET).length;

      // skip trailing 0-bytes after the string
      do {
        newPos++;
      } while ((newPos < rawBytes.length) && (rawBytes[newPos - 1] == 0));
      numberOfBytes = newPos - 1;
    }

    // Fixed-length strings are padded with spaces here, whereas serializeString pads with 0x00
    // bytes.
    if (hasFixedLength) {
      while (stringBuilder.length() < maxLength) {
        stringBuilder.append(' ');
      }
    }
    context.setStringValue(stringBuilder.toString());
    // Without a 0-byte, all remaining bytes count as consumed, capped at maxLength.
    context.setPos(pos + Math.min(maxLength, numberOfBytes));
  }

  private void deserializeXByte(final TransformerContext context) {
    final IAbstractXByteType type = (IAbstractXByteType) context.getType();
    // Rounds the total bit width up to whole bytes: 12 bits give 2 bytes and 8 bits give 1.
    final int numberOfBytes = (countXByteBits(type) + 7) / 8;

    final ByteBuffer buffer = context.getBuffer();
    final int pos = context.getPos();
    final int numberOfRemainingBytes = buffer.getSize() - pos;

    if (numberOfBytes > numberOfRemainingBytes) {
      final String message = MessageFormat.format("Needed {0} bytes for XByte but Sensor only sent {1}.", Integer.valueOf(numberOfBytes), Integer.valueOf(numberOfRemainingBytes));
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }

    final PackedAccess access = PackedAccess.init(new byte[numberOfBytes], true);
    buffer.copyInto(access.getBuffer(), pos, 0, numberOfBytes);

    final List<XByteValue> values = new ArrayList<XByteValue>();
    final List<IXByteElement> elements = type.getElements();
    int bitPos = 0;
    XByteValue value;

    // Uses the same last-to-first bit layout as serializeXByte, so both directions agree on where
    // each element sits.
    for (int i = elements.size() - 1; i >= 0; --i) {
      final IXByteElement xoneElement = elements.get(i);
      final int numberOfXoneBits = xoneElement.getWidth();
      if (TypeUtil.isBoolX(xoneElement)) {
        value = XByteValue.createBoolX(access.getBool(bitPos));
      } else if (TypeUtil.isIntX(xoneElement)) {
        // The field is read sign-extended, then narrowed to short for IntXValue.
        value = XByteValue.createIntX((short) access.getValue(bitPos, numberOfXoneBits, true));
      } else if (TypeUtil.isUIntX(xoneElement)) {
        value = XByteValue.createUIntX((int) access.getValue(bitPos, numberOfXoneBits, false));
      } else if (TypeUtil.isEnumX(xoneElement)) {
        value = XByteValue.createEnumX((int) access.getValue(bitPos, numberOfXoneBits, false));
      } else {
        final String message = MessageFormat.format("Unknown IXByteElement type: {0}", xoneElement.getClass().getName());
        LOG.log(Level.SEVERE, message);
        throw new IllegalArgumentException(message);
      }
      // Inserting at the front undoes the reverse walk, so values end up in element order.
      values.add(0, value);
      bitPos += numberOfXoneBits;
    }
    context.setXByteValue(values);
    context.setPos(pos + numberOfBytes);
  }

  /**
   * Sums the widths of every element. The empty list gives 0 bits and therefore 0 bytes.
   */
  private int countXByteBits(final IAbstractXByteType type) {
    int sum = 0;
    for (final IXByteElement element : type.getElements()) {
      sum += element.getWidth();
    }
    return sum;
  }

  /**
   * Byte, short, int and long accessors widen to long. SCont shares the short accessor, Cont the
   * int accessor, and DCont and LCont the long accessor.
   */
  private long getAsLongValue(final TransformerContext context) {
    final IBasicTypeElement type = context.getType();
    final long value;
    if (TypeUtil.isByteType(type)) {
      value = context.getByteValue();
    } else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
      value = context.getShortValue();
    } else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
      value = context.getIntValue();
    } else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type) || TypeUtil.isLContType(type)) {
      value = context.getLongValue();
    } else {
      final String message = MessageFormat.format("Unknown Integer type: {0}.", type.getClass().getName());
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
    return value;
  }

  /**
   * The casts keep only the low bits of the value, which matches the width just read by
   * deserializeNumber.
   */
  private void setFromLongValue(final TransformerContext context, final long value) {
    final IBasicTypeElement type = context.getType();
    if (TypeUtil.isByteType(type)) {
      context.setByteValue((byte) value);
    } else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
      context.setShortValue((short) value);
    } else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
      context.setIntValue((int) value);
    } else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type) || TypeUtil.isLContType(type)) {
      context.setLongValue(value);
    } else {
      final String message = MessageFormat.format("Unknown Integer type: {0}.", type.getClass().getName());
      LOG.log(Level.SEVERE, message);
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * USInt, SInt and SCont take 1 byte; UInt, Int and Cont take 2; UDInt, DInt and DCont take 4;
   * LInt and LCont take 8. Any other type is rejected.
   */
  private int getIntegerSizeInBytes(final IBasicTypeElement element) {
    if ((element instanceof IUSIntType) ||
        (element instanceof ISIntType) ||
        (element instanceof ISContType)) {
      return 1;
    } else if ((element instanceof IUIntType) ||
        (element instanceof IIntType) ||
        (element instanceof IContType)) {
      return 2;
    } else if ((element instanceof IUDIntType) ||
        (element instanceof IDIntType) ||
        (element instanceof IDContType)) {
      return 4;
    } else if ((element instanceof ILIntType) ||
        (element instanceof ILContType)) {
      return 8;
    }
    final String message = MessageFormat.format("Unknown Integer type: {0}.", element.getClass().getName());
    LOG.log(Level.SEVERE, message);
    throw new IllegalArgumentException(message);
  }
}
