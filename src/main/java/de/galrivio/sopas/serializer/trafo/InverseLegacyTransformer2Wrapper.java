/*
 * Adapts a delegate that reads and writes values through a TransformerContext to callers that pass
 * raw Java values plus numeric type codes. Each from* method puts a type descriptor, the value and
 * the destination buffer into the one shared context, then calls serialize. Each to* method puts
 * the type, the source buffer and the start offset into the context, calls deserialize, records
 * how far the position moved, and reads the value back out. Every use of the context holds the
 * context's lock and ends with a reset in a finally block. The internal descriptor classes carry
 * only widths, lengths and flags; most of their default-value and choice accessors throw
 * UnsupportedOperationException.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapts a class implementing IByteArrayTransformer to the ILegacyTransformer2 interface.
 */
final class InverseLegacyTransformer2Wrapper implements ILegacyTransformer2 {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN STATIC MEMBERS

    // basic type elements, indexed by the numeric type code
    private static final IBasicTypeElement[] TYPES = new IBasicTypeElement[74];
    static {
        // Only these thirteen codes get a descriptor. Every other slot of the 74-entry table stays
        // null, and every call with a given code receives the same shared descriptor instance.
        TYPES[TypeCode.SINT] = new InternalSIntType();
        TYPES[TypeCode.USINT] = new InternalUSIntType();
        TYPES[TypeCode.INT] = new InternalIntType();
        TYPES[TypeCode.UINT] = new InternalUIntType();
        TYPES[TypeCode.DINT] = new InternalDIntType();
        TYPES[TypeCode.UDINT] = new InternalUDIntType();
        TYPES[TypeCode.LINT] = new InternalLIntType();
        TYPES[TypeCode.ULINT] = new InternalULIntType();
        TYPES[TypeCode.REAL] = new InternalRealType();
        TYPES[TypeCode.LREAL] = new InternalLRealType();
        
        TYPES[TypeCode.BOOL] = new InternalBoolType();
        
        TYPES[TypeCode.ENUM8] = new InternalEnum8Type();
        TYPES[TypeCode.ENUM16] = new InternalEnum16Type();
    }

    // END STATIC MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private final IByteArrayTransformer m_delegate;
    /**
     * This is the single context reused by every call, and it is also the lock every method takes
     * before touching it.
     */
    private final TransformerContext m_context;
    /**
     * Only the to* methods set this, to the number of bytes the delegate consumed. The from*
     * methods leave it unchanged.
     */
    private int m_bytesUsed;

    public InverseLegacyTransformer2Wrapper(IByteArrayTransformer a_delegate) {
        m_delegate = a_delegate;
        m_context = new TransformerContext();
    }

    @Override
    public void fromBasicType(ByteBuffer a_dst, Object a_value, int a_type) {

        if (a_type == TypeCode.VOID) {
            return;
        }

        synchronized (m_context) {
            try {
                // A negative code or a code of 74 or more throws ArrayIndexOutOfBoundsException
                // here. A code inside the table but never assigned sets a null type, and the
                // switch default then throws.
                m_context.setType(TYPES[a_type]);

                switch (a_type) {
                case TypeCode.SINT:

                    m_context.setByteValue((Byte) a_value);
                    break;
                case TypeCode.INT:
                case TypeCode.USINT:
                    m_context.setShortValue((Short) a_value);
                    break;
                case TypeCode.DINT:
                case TypeCode.UINT:
                    m_context.setIntValue((Integer) a_value);
                    break;
                case TypeCode.LINT:
                case TypeCode.UDINT:
                    m_context.setLongValue((Long) a_value);
                    break;
                case TypeCode.ULINT:
                    m_context.setBigIntegerValue((BigInteger) a_value);
                    break;
                case TypeCode.REAL:

                    m_context.setFloatValue((Float) a_value);
                    break;
                case TypeCode.LREAL:
                
                    m_context.setDoubleValue((Double) a_value);
                    break;
                case TypeCode.BOOL:
                
                    m_context.setBooleanValue((Boolean) a_value);
                    break;
                case TypeCode.ENUM8:
                case TypeCode.ENUM16:
                
                    // Both enum widths accept any Number and keep only its int value, so Short 3
                    // and Integer 3 both set choice 3.
                    m_context.setChoiceValue(((Number) a_value).intValue());
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + a_type);
                }

                m_context.setBuffer(a_dst);
                m_delegate.serialize(m_context);
            }
            finally {
                // The reset runs even when a cast or the delegate throws, so the next call never
                // sees this call's type, value or buffer.
                m_context.reset();
            }
        }
    }

    @Override
    public void fromStringType(ByteBuffer a_dst, String a_value, boolean a_fixedLength,
            Charset a_encoding) {
        synchronized (m_context) {
            try {
                if (a_fixedLength) {
                    // The descriptor's maximum length is the string's own char count, not its
                    // encoded byte count, so "abc" gives 3. The fixed and variable forms differ
                    // only in the flag.
                    m_context.setType(new InternalStringType(a_value.length(), true, a_encoding));
                }
                else {
                    m_context.setType(new InternalStringType(a_value.length(), false, a_encoding));
                }

                m_context.setStringValue(a_value);
                m_context.setBuffer(a_dst);
                m_delegate.serialize(m_context);
            }
            finally {
                m_context.reset();
            }
        }
    }

    @Override
    public void fromXByteType(ByteBuffer a_dst, Object[] a_values, int[] a_types, int[] a_widths) {
        // The values are converted before the lock is taken, because only the local list is
        // touched. LINT values are narrowed with shortValue, so only their low 16 bits are kept.
        // UDINT values are narrowed with intValue. ENUM16 values must be Integer, or the cast
        // throws.
        List<XByteValue> values = new ArrayList<XByteValue>();

        for (int i = 0; i < a_values.length; i++) {
            switch (a_types[i]) {
            case TypeCode.BOOL:

                values.add(XByteValue.createBoolX(((Boolean) a_values[i]).booleanValue()));
                break;
            case TypeCode.LINT:

                values.add(XByteValue.createIntX(((Long) a_values[i]).shortValue()));
                break;
            case TypeCode.UDINT:

                values.add(XByteValue.createUIntX(((Long) a_values[i]).intValue()));
                break;
            case TypeCode.ENUM16:

                values.add(XByteValue.createEnumX(((Integer) a_values[i]).intValue()));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + a_types[i]);
            }
        }

        synchronized (m_context) {
            try {
                // The descriptor has one element per type code, in the same order as the converted
                // values, and each element's width comes from a_widths at the same index.
                IXByteType type = createXByteType(a_types, a_widths);
                m_context.setType(type);

                m_context.setXByteValue(values);
                m_context.setBuffer(a_dst);
                m_delegate.serialize(m_context);
            }
            finally {
                m_context.reset();
            }
        }
    }

    @Override
    public int getBytesUsed() {
        return m_bytesUsed;
    }

    @Override
    public Object toBasicType(ByteBuffer a_src, int a_offset, int a_type)
            throws ArrayIndexOutOfBoundsException {

        if (a_type == TypeCode.VOID) {
            // VOID returns before anything is read, so getBytesUsed still reports the count from
            // the previous to* call.
            return null;
        }

        synchronized (m_context) {
            try {
                m_context.setType(TYPES[a_type]);
                m_context.setBuffer(a_src);
                m_context.setPos(a_offset);

                m_delegate.deserialize(m_context);
                // The byte count is the distance the delegate moved the position. For example,
                // offset 10 with the position left at 14 gives 4. It is recorded before the value
                // is extracted, so it is kept even if the switch below throws.
                m_bytesUsed = m_context.getPos() - a_offset;


                switch (a_type) {
                case TypeCode.SINT:

                    return m_context.getByteValue();
                case TypeCode.INT:
                case TypeCode.USINT:
                    return m_context.getShortValue();
                case TypeCode.DINT:
                case TypeCode.UINT:
                    return m_context.getIntValue();
                case TypeCode.LINT:
                case TypeCode.UDINT:
                    return m_context.getLongValue();
                case TypeCode.ULINT:
                    return m_context.getBigIntegerValue();
                case TypeCode.REAL:

                    return m_context.getFloatValue();
                case TypeCode.LREAL:
                
                    return m_context.getDoubleValue();
                case TypeCode.BOOL:
                
                    return m_context.getBooleanValue();
                case TypeCode.ENUM8:
                
                    return (short) m_context.getChoiceValue();
                case TypeCode.ENUM16:
                
                    return m_context.getChoiceValue();
                default:
                    throw new IllegalStateException("Unsupported type: " + a_type);
                }
            }
            finally {
                m_context.reset();
            }
        }
    }

    @Override
    public String toStringType(ByteBuffer a_src, int a_offset, int a_length, boolean a_fixedLength,
            Charset a_encoding) {
        synchronized (m_context) {
            try {
                if (a_fixedLength) {
                    m_context.setType(new InternalStringType(a_length, true, a_encoding));
                }
                else {
                    m_context.setType(new InternalStringType(a_length, false, a_encoding));
                }

                m_context.setBuffer(a_src);
                m_context.setPos(a_offset);
                m_delegate.deserialize(m_context);
                m_bytesUsed = m_context.getPos() - a_offset;

                return m_context.getStringValue();
            }
            finally {
                m_context.reset();
            }
        }
    }

    @Override
    public Object[] toXByteType(ByteBuffer a_src, int a_offset, int[] a_types, int[] a_widths) {
        synchronized (m_context) {
            try {
                IXByteType type = createXByteType(a_types, a_widths);
                m_context.setType(type);

                m_context.setBuffer(a_src);
                m_context.setPos(a_offset);
                m_delegate.deserialize(m_context);
                m_bytesUsed = m_context.getPos() - a_offset;

                // The number of results is the number of decoded values, and each one is converted
                // by the code at the same index in a_types, so a_types needs at least that many
                // entries. LINT and UDINT entries come back as Long.
                Object[] result = new Object[m_context.getXByteValue().size()];

                for (int i = 0; i < result.length; i++) {
                    XByteValue value = m_context.getXByteValue().get(i);

                    switch (a_types[i]) {
                    case TypeCode.BOOL:

                        result[i] = value.getBoolX();
                        break;
                    case TypeCode.LINT:

                        result[i] = (long) value.getIntX();
                        break;
                    case TypeCode.UDINT:

                        result[i] = (long) value.getUIntX();
                        break;
                    case TypeCode.ENUM16:

                        result[i] = value.getEnumX();
                        break;
                    default:
                        throw new IllegalStateException("Unsupported type: " + a_types[i]);
                    }
                }

                return result;
            }
            finally {
                m_context.reset();
            }
        }
    }

    /**
     * The elements come from the per-class, per-width cache, so two calls with the same codes and
     * widths share element instances. A BOOL element ignores its width and always has width 1, and
     * any other unlisted code throws IllegalStateException.
     */
    private static InternalXByteType createXByteType(int[] a_types, int[] a_widths) {
        List<InternalXByteElement> elements = new ArrayList<InternalXByteElement>(
                a_types.length);

        for (int i = 0; i < a_types.length; i++) {
            switch (a_types[i]) {
            case TypeCode.LINT:

                elements.add(InternalIntXType.getInstance(a_widths[i]));
                break;
            case TypeCode.UDINT:

                elements.add(InternalUIntXType.getInstance(a_widths[i]));
                break;
            case TypeCode.ENUM16:

                elements.add(InternalEnumXType.getInstance(a_widths[i]));
                break;
            case TypeCode.BOOL:

                elements.add(InternalBoolXType.getInstance());
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + a_types[i]);
            }
        }

        return new InternalXByteType(elements);
    }

    @Override
    public Object getSync() {
        return this;
    }

    /**
     * This descriptor has no default value; it only tells the delegate that the value is a
     * boolean.
     */
    private static final class InternalBoolType implements IBooleanType {

        @Override
        public boolean getDefaultValue() {
            throw new UnsupportedOperationException();
        }

    }

    private static final class InternalEnum8Type extends InternalEnumType
                                                 implements IEnum8Type {
        private InternalEnum8Type() {
            super();
        }
    }

    private static final class InternalEnum16Type extends InternalEnumType
                                                  implements IEnum16Type {
        private InternalEnum16Type() {
            super();
        }
    }

    /**
     * This is the shared base for both enum descriptors. It gives no default value and no choice
     * list, so the delegate can use only the type kind and the raw choice number.
     */
    private abstract static class InternalEnumType implements IEnumType {

        @Override
        public final int getDefaultValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final List<IChoiceType> getChoices() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * This is the base for XByte element descriptors. It stores just a width, and its instances
     * are built by reflection and cached per concrete subclass and width.
     */
    private abstract static class InternalXByteElement implements IXByteElement {

        private static final int MAX_WIDTH = 16;
        private static final Class<?>[] CONSTRUCTOR_ARGS = new Class<?>[] { Integer.TYPE };
        /**
         * This maps each subclass to a 16-slot array indexed by width minus one. Slots are filled
         * lazily, and the map is touched only inside the static synchronized getInstance.
         */
        private static HashMap<Class<?>, InternalXByteElement[]> ms_instances = new HashMap<Class<?>, InternalXByteElement[]>();

        private final int m_width;

        InternalXByteElement(int a_width) {
            m_width = a_width;
        }

        @Override
        public final String getName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int getWidth() {
            return m_width;
        }

        // one cached instance per element class and width
        static synchronized InternalXByteElement getInstance(Class<?> a_clazz, int a_width) {
            // Only widths 1 to 16 fit. For example, width 5 uses slot 4, while width 0 or 17
            // throws ArrayIndexOutOfBoundsException.
            if (!ms_instances.containsKey(a_clazz)) {
                ms_instances.put(a_clazz, new InternalXByteElement[MAX_WIDTH]);
            }

            InternalXByteElement[] array = ms_instances.get(a_clazz);

            if (array[a_width - 1] == null) {
                try {
                    // Reflection looks up the constructor that takes a primitive int. For example,
                    // InternalIntXType with width 8 is created once and stored in slot 7. Any
                    // reflection failure is rethrown wrapped in IllegalStateException.
                    Constructor<?> ctor = a_clazz.getDeclaredConstructor(CONSTRUCTOR_ARGS);
                    array[a_width - 1] = (InternalXByteElement) ctor
                            .newInstance(new Object[] { a_width });
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            return array[a_width - 1];
        }

    }

    /**
     * This wraps the element list. getElements returns the same list object under an unchecked
     * cast, which holds because every element is an InternalXByteElement and so an IXByteElement.
     */
    private static final class InternalXByteType implements IXByteType {

        private final List<?> m_elements;

        InternalXByteType(List<?> a_elements) {
            m_elements = a_elements;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final List<IXByteElement> getElements() {
            return (List<IXByteElement>) m_elements;
        }

    }

    /**
     * This string descriptor reports the length, fixed-length flag and charset it was built with.
     */
    private static final class InternalStringType implements IStringType {

        private final int m_length;
        private final boolean m_fixedLength;
        private final Charset m_encoding;

        InternalStringType(int a_length, boolean a_fixedLength, Charset a_encoding) {
            m_length = a_length;
            m_fixedLength = a_fixedLength;
            m_encoding = a_encoding;
        }

        @Override
        public String getDefaultValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getMaxLength() {
            return m_length;
        }

        @Override
        public boolean hasFixedLength() {
            return m_fixedLength;
        }

        @Override
        public IArrayType.LengthBits getLengthBits() {
            // The length prefix is reported as 16 bits for every string, whatever the length or
            // flag.
            return IArrayType.LengthBits._16;
        }

        @Override
        public Charset getEncoding() {
            return m_encoding;
        }

    }

    private static final class InternalBoolXType extends InternalXByteElement implements IBoolXType {

        static InternalBoolXType getInstance() {
            // A boolean element always takes width 1, so all BOOL elements share one cached
            // instance.
            return (InternalBoolXType) getInstance(InternalBoolXType.class, 1);
        }

        public InternalBoolXType(int a_width) {
            super(a_width);
        }

        @Override
        public final boolean getDefaultValue() {
            throw new UnsupportedOperationException();
        }

    }

    private static final class InternalEnumXType extends InternalXByteElement implements IEnumXType {

        static InternalEnumXType getInstance(int a_width) {
            return (InternalEnumXType) getInstance(InternalEnumXType.class, a_width);
        }

        public InternalEnumXType(int a_width) {
            super(a_width);
        }

        @Override
        public final int getDefaultValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final List<IChoiceType> getChoices() {
            throw new UnsupportedOperationException();
        }

    }

    private static final class InternalIntXType extends InternalNumberXType implements IIntXType {

        static InternalIntXType getInstance(int a_width) {
            return (InternalIntXType) getInstance(InternalIntXType.class, a_width);
        }

        public InternalIntXType(int a_width) {
            super(a_width);
        }

        @Override
        public String getFixedPointBase() {
            return "";
        }

        @Override
        public Integer getFixedPointPosition() {
            // The fixed-point position is reported as 0 for every signed element.
            return 0;
        }

    }

    private static final class InternalUIntXType extends InternalNumberXType implements IUIntXType {

        static InternalUIntXType getInstance(int a_width) {
            return (InternalUIntXType) getInstance(InternalUIntXType.class, a_width);
        }

        public InternalUIntXType(int a_width) {
            super(a_width);
        }

        @Override
        public String getFixedPointBase() {
            return "";
        }

        @Override
        public Integer getFixedPointPosition() {
            // The fixed-point position is reported as 0 for every unsigned element.
            return 0;
        }

    }

    /**
     * This is the numeric element base. It reports no minimum, maximum or physical unit, a unit
     * factor of 0, and throws for a default value.
     */
    private abstract static class InternalNumberXType extends InternalXByteElement {

        InternalNumberXType(int a_width) {
            super(a_width);
        }

        public final Number getDefaultValue() {
            throw new UnsupportedOperationException();
        }

        public final Number getMaxValue() {
            return null;
        }

        public final Number getMinValue() {
            return null;
        }

        public final String getPhysicalUnit() {
            return null;
        }

        public final double getPhysicalUnitFactor() {
            return 0;
        }

        public final boolean hasPhysicalUnit() {
            return false;
        }

    }

}
