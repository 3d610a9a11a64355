/*
 * Adapts an ILegacyTransformer2, which works with integer type codes and boxed objects, to the
 * IByteArrayTransformer interface that reads and writes values through a TransformerContext. Both
 * deserialize and serialize sort the context's type into three groups: strings, xbyte types, and
 * every other basic type. The non-string groups are mapped to legacy codes by resolveTypeCode or
 * getXByteTypeCodes. Each read runs while holding the legacy transformer's sync object, because
 * the position advance is taken from getBytesUsed after the call. A variable-length string
 * recurses once with an internal uint type to handle its length prefix, then restores the string
 * type.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

final class LegacyTransformer2Wrapper implements IByteArrayTransformer {
  /**
   * Shared type swapped into the context while the length prefix of a variable-length string is
   * read or written.
   */
  private static final InternalUIntType INTERNAL_UINT_TYPE = new InternalUIntType();
  private static final Logger LOG = Logger.getLogger(LegacyTransformer2Wrapper.class.getName());

  /**
   * Every conversion is delegated to this object, and its getSync object guards each read paired
   * with its getBytesUsed query.
   */
  private ILegacyTransformer2 m_legacyTransformer;


  LegacyTransformer2Wrapper(ILegacyTransformer2 legacyTransformer) {
    m_legacyTransformer = legacyTransformer;
  }

  @Override
  public void deserialize(TransformerContext ctx) {
    // The thread name is logged only at FINE level, and the guard skips the call otherwise.
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, Thread.currentThread().getName());
    }
    IBasicTypeElement basicTypeElement = ctx.getType();
    if (isBasicType(basicTypeElement)) {
      Object obj = null;
      // The byte count is read back from the shared transformer after the call, so the call and
      // the position update must happen under the same lock.
      synchronized (m_legacyTransformer.getSync()) {
        obj =  m_legacyTransformer.toBasicType(ctx.getBuffer(), ctx.getPos(), resolveTypeCode(basicTypeElement)); 
        ctx.setPos(ctx.getPos() + m_legacyTransformer.getBytesUsed());
      }

      // Each cast must match the boxed type the legacy transformer returns for the resolved code,
      // or a ClassCastException follows; Enum8 comes back as Short and Enum16 as Integer.
      if (TypeUtil.isByteType(basicTypeElement)) {
        ctx.setByteValue((Byte) obj);
      } else if (TypeUtil.isShortType(basicTypeElement) || TypeUtil.isSContType(basicTypeElement)) {
        ctx.setShortValue((Short) obj);
      } else if (TypeUtil.isIntType(basicTypeElement) || TypeUtil.isContType(basicTypeElement)) {
        ctx.setIntValue((Integer) obj);
      } else if (TypeUtil.isLongType(basicTypeElement) || TypeUtil.isDContType(basicTypeElement) || TypeUtil.isLContType(basicTypeElement)){
        ctx.setLongValue((Long) obj);
      } else if (TypeUtil.isBigIntegerType(basicTypeElement)) {
        ctx.setBigIntegerValue((BigInteger) obj);
      } else if (TypeUtil.isFloatType(basicTypeElement)) {
        ctx.setFloatValue((Float) obj);
      } else if (TypeUtil.isDoubleType(basicTypeElement)) {
        ctx.setDoubleValue((Double) obj);
      } else if (TypeUtil.isEnum8Type(basicTypeElement)) {
        ctx.setChoiceValue((Short) obj);
      } else if (TypeUtil.isEnum16Type(basicTypeElement)) {
        ctx.setChoiceValue((Integer) obj);
      } else if (TypeUtil.isBooleanType(basicTypeElement)) {
        ctx.setBooleanValue((Boolean) obj);
      } else {
        throw new IllegalStateException("Type not supported: " + basicTypeElement);
      }
    } else if (isXByteType(basicTypeElement)) {
      IAbstractXByteType xbt = (IAbstractXByteType) basicTypeElement;
      // Both arrays are parallel to xbt.getElements(), one entry per element in element order.
      int []types = getXByteTypeCodes(xbt);
      int []widths = getXByteWidths(xbt);
      Object []result = null;
      synchronized (m_legacyTransformer.getSync()) {
        result =  m_legacyTransformer.toXByteType(ctx.getBuffer(), ctx.getPos(), types, widths);
        ctx.setPos(ctx.getPos() + m_legacyTransformer.getBytesUsed());
      }

      ArrayList<XByteValue> list = new ArrayList<>();
      // Result entries are matched by index to the type's elements; IntX values arrive as Long
      // under code LINT and are narrowed to short, and UIntX values arrive as Long under UDINT and
      // are narrowed to int.
      for (int i = 0; i < result.length; i++) {
        if (TypeUtil.isBoolX(xbt.getElements().get(i))) {
          list.add(XByteValue.createBoolX((Boolean) result[i]));
        } else if (TypeUtil.isEnumX(xbt.getElements().get(i))) {
          list.add(XByteValue.createEnumX((Integer) result[i]));
        } else if (TypeUtil.isIntX(xbt.getElements().get(i))) {
          list.add(XByteValue.createIntX(((Long) result[i]).shortValue()));
        } else if (TypeUtil.isUIntX(xbt.getElements().get(i))) {
          list.add(XByteValue.createUIntX(((Long) result[i]).intValue()));
        } else {
          throw new IllegalStateException("Type not supported: " + xbt.getElements().get(i));
        }
      }
      ctx.setXByteValue(list);
    } else if (isStringType(basicTypeElement)) {
      IStringType st = (IStringType) basicTypeElement;
      // A fixed-length string uses its declared maximum, while a variable-length one first reads a
      // length prefix.
      int maxLength = 0;
      if (st.hasFixedLength()) {
        maxLength = st.getMaxLength();
      } else {
        // The recursive call takes the basic-type branch, reading the prefix and advancing the
        // position. The finally block restores the string type even if that read throws; a prefix
        // of 5 gives maxLength 5.
        ctx.setType(INTERNAL_UINT_TYPE);
        try {
          deserialize(ctx);
          maxLength = ctx.getIntValue();
        } finally {
          ctx.setType(basicTypeElement);
        }
      }

      synchronized (m_legacyTransformer.getSync()) {
        String str = m_legacyTransformer.toStringType(ctx.getBuffer(), ctx.getPos(), maxLength, st.hasFixedLength(), st.getEncoding());
        // When the decoded string contains a zero character, the text before it becomes the string
        // value, and the whole decoded string, re-encoded, is kept as bytes.
        int index = str.indexOf(0);
        if (index == -1) {
          ctx.setStringValue(str);
        } else {
          // setStringValue clears the bytes, so it comes first.
          ctx.setStringValue(str.substring(0, index));
          ctx.setStringValueAsBytes(str.getBytes(st.getEncoding()));
        }

        // A fixed-length field always advances by its full maximum, for example 8 bytes for
        // maximum length 8, whatever the transformer consumed; a variable-length one advances by
        // the transformer's own count.
        if (st.hasFixedLength()) {
          ctx.setPos(ctx.getPos() + st.getMaxLength());
        } else {
          ctx.setPos(ctx.getPos() + m_legacyTransformer.getBytesUsed());
        }
      }

    } else {
      throw new IllegalArgumentException("Unknown type: " + basicTypeElement);
    }
  }


  @Override
  public void serialize(TransformerContext ctx) {
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, Thread.currentThread().getName());
    }
    IBasicTypeElement basicTypeElement = ctx.getType();
    if (isBasicType(basicTypeElement)) {
      Object obj = null;
      // The context getter is chosen in the same order and grouping as the setters in deserialize,
      // so a type reads and writes the same value slot.
      if (TypeUtil.isByteType(basicTypeElement)) {
        obj = ctx.getByteValue();
      } else if (TypeUtil.isShortType(basicTypeElement) || TypeUtil.isSContType(basicTypeElement)) {
        obj = ctx.getShortValue();
      } else if (TypeUtil.isIntType(basicTypeElement) || TypeUtil.isContType(basicTypeElement)){
        obj = ctx.getIntValue();
      } else if (TypeUtil.isLongType(basicTypeElement) || TypeUtil.isDContType(basicTypeElement) || TypeUtil.isLContType(basicTypeElement)) {
        obj = ctx.getLongValue();
      } else if (TypeUtil.isBigIntegerType(basicTypeElement)) {
        obj = ctx.getBigIntegerValue();
      } else if (TypeUtil.isFloatType(basicTypeElement)) {
        obj = ctx.getFloatValue();
      } else if (TypeUtil.isDoubleType(basicTypeElement)) {
        obj = ctx.getDoubleValue();
      } else if (TypeUtil.isEnum8Type(basicTypeElement)) {
        // The Enum8 choice is held as an Integer and narrowed to Short to match the legacy ENUM8
        // code; a choice of 200 becomes short 200.
        obj = ((Integer) ctx.getChoiceValue()).shortValue();
      } else if (TypeUtil.isEnum16Type(basicTypeElement)) {
        obj = ctx.getChoiceValue();
      } else if (TypeUtil.isBooleanType(basicTypeElement)) {
        obj = ctx.getBooleanValue();
      } else {
        throw new IllegalStateException("Type not supported: " + basicTypeElement);
      }

      // Writing takes no lock and leaves the context position unchanged; only reads track the
      // position.
      m_legacyTransformer.fromBasicType(ctx.getBuffer(), obj, resolveTypeCode(basicTypeElement));
    } else if (isXByteType(basicTypeElement)) {
      IAbstractXByteType xbt = (IAbstractXByteType) basicTypeElement;
      int size = ctx.getXByteValue().size();
      Object []obj = new Object[size];
      // Each value is converted to the boxed form used on the read side, with IntX and UIntX
      // widened to Long.
      for (int i = 0; i < size; i++) {
        XByteValue value = ctx.getXByteValue().get(i);
        if (value.isBoolX()) {
          obj[i] = value.getBoolX();
        } else if (value.isEnumX()) {
          obj[i] = value.getEnumX();
        } else if (value.isIntX()) {
          obj[i] = Long.valueOf(value.getIntX());
        } else if (value.isUIntX()) {
          obj[i] = Long.valueOf(value.getUIntX());
        }
      }

      // Codes and widths come from the type, not the values, so the value list must follow the
      // element order of the type.
      int []types = getXByteTypeCodes(xbt);
      int []widths = getXByteWidths(xbt);

      m_legacyTransformer.fromXByteType(ctx.getBuffer(), obj, types, widths);
    } else if (isStringType(basicTypeElement)) {
      String str = ctx.getStringValue();
      IStringType st = (IStringType) basicTypeElement;
      // The prefix holds the encoded byte length, not the character count; a string that encodes
      // to 5 bytes writes prefix 5.
      if (!st.hasFixedLength()) {
        ctx.setType(INTERNAL_UINT_TYPE);
        try {
          ctx.setIntValue(ctx.getStringValue().getBytes(st.getEncoding()).length);
          serialize(ctx);
        } finally {
          // The string type is restored even if writing the prefix fails, so the context still
          // describes the caller's field.
          ctx.setType(st);
        }
      }
      m_legacyTransformer.fromStringType(ctx.getBuffer(), str, st.hasFixedLength(), st.getEncoding());

      // Pads a fixed-length field with zero bytes up to the maximum length, starting from the
      // encoded byte count. Example: "abc" with maximum length 8 appends 5 zero bytes.
      if (st.hasFixedLength()) {
        // If the encoded length already reaches or exceeds the maximum, no padding bytes are
        // added.
        for (int i = str.getBytes(st.getEncoding()).length; i < st.getMaxLength(); i++) {
          ctx.getBuffer().append((byte) 0);
        }
      }
    } else {
      throw new IllegalArgumentException("Unknown type: " + basicTypeElement);
    }
  }

  /**
   * Exposes the wrapped transformer to code in the same package.
   */
  ILegacyTransformer2 getLegacyTransformer2() {
    return m_legacyTransformer;
  }

  /**
   * Widths are copied from each element's getWidth in element order, matching the codes from
   * getXByteTypeCodes.
   */
  private static int[] getXByteWidths(IAbstractXByteType xbt) {
    int []widths = new int[xbt.getElements().size()];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = xbt.getElements().get(i).getWidth();
    }

    return widths;
  }

  // type codes as expected by the legacy transformer
  private static int[] getXByteTypeCodes(IAbstractXByteType xbt) {
    // BoolX maps to BOOL, EnumX to ENUM16, IntX to LINT and UIntX to UDINT, which is why
    // deserialize casts to Boolean, Integer, Long and Long; any other element throws.
    int []types = new int[xbt.getElements().size()];
    for (int i = 0; i < types.length; i++) {
      IXByteElement e = xbt.getElements().get(i);
      if (e instanceof IBoolXType) {
        types[i] = TypeCode.BOOL;
      } else if (e instanceof IEnumXType) {
        types[i] = TypeCode.ENUM16;
      } else if (e instanceof IIntXType) {
        types[i] = TypeCode.LINT;
      } else if (e instanceof IUIntXType) {
        types[i] = TypeCode.UDINT;
      } else {
        throw new IllegalStateException("Type not supported: " + e);
      }
    }
    return types;
  }

  // type codes as expected by the legacy transformer
  private static int resolveTypeCode(IBasicTypeElement basicTypeElement) {
    // Checks run in order and the first match wins. Container types share the code of the unsigned
    // type of their size: SCont to USINT, Cont to UINT, DCont to UDINT, and LCont to LINT, the one
    // signed pairing.
    if (basicTypeElement instanceof ISIntType) {
      return TypeCode.SINT;
    } else if (basicTypeElement instanceof IUSIntType || basicTypeElement instanceof ISContType) {
      return TypeCode.USINT;
    } else if (basicTypeElement instanceof IIntType) {
      return TypeCode.INT;
    } else if (basicTypeElement instanceof IUIntType || basicTypeElement instanceof IContType) {
      return TypeCode.UINT;
    } else if (basicTypeElement instanceof IDIntType) {
      return TypeCode.DINT;
    } else if (basicTypeElement instanceof IUDIntType || basicTypeElement instanceof IDContType) {
      return TypeCode.UDINT;
    } else if (basicTypeElement instanceof ILIntType || basicTypeElement instanceof ILContType) {
      return TypeCode.LINT;
    } else if (basicTypeElement instanceof IULIntType) {
      return TypeCode.ULINT;
    } else if (basicTypeElement instanceof IRealType) {
      return TypeCode.REAL;
    } else if (basicTypeElement instanceof ILRealType) {
      return TypeCode.LREAL;
    } else if (basicTypeElement instanceof IEnum8Type) {
      return TypeCode.ENUM8;
    } else if (basicTypeElement instanceof IEnum16Type) {
      return TypeCode.ENUM16;
    } else if (basicTypeElement instanceof IBooleanType) {
      return TypeCode.BOOL;
    }

    throw new IllegalStateException("Type not supported: " + basicTypeElement);
  }

  private static boolean isStringType(IBasicTypeElement basicTypeElement) {
    return basicTypeElement instanceof IStringType;
  }

  private static boolean isXByteType(IBasicTypeElement basicTypeElement) {
    return basicTypeElement instanceof IAbstractXByteType;
  }

  /**
   * Anything that is neither a string nor an xbyte type counts as basic; such a type then needs a
   * code in resolveTypeCode and a branch in the value switches, or it is rejected with
   * IllegalStateException.
   */
  private static boolean isBasicType(IBasicTypeElement basicTypeElement) {
    return !isStringType(basicTypeElement) && !isXByteType(basicTypeElement);
  }

}
