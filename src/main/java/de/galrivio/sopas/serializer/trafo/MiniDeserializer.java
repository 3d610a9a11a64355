package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * Helper class for simple deserialization. This class shall be used for
 * simple deserialization mainly.
 * 
 */
public class MiniDeserializer {
  /**
   * Type descriptors are built once and reused for every read.
   */
  private static final IBasicTypeElement BOOL_TYPE = new BooleanType.Builder().build();
  private static final IBasicTypeElement SINT_TYPE = new SIntType.Builder().build();
  private static final IBasicTypeElement USINT_TYPE = new USIntType.Builder().build();
  private static final IBasicTypeElement UDINT_TYPE = new UDIntType.Builder().build();
  private static final IBasicTypeElement UINT_TYPE = new UIntType.Builder().build();

  /**
   * All reads share this one context, so successive calls consume consecutive fields of the
   * buffer. An instance cannot serve interleaved reads from several threads.
   */
  private final IByteArrayTransformer m_transformer;
  private final TransformerContext m_context;

  /**
   * Create a new instance.
   * 
   * @param transformer the transformer to be used for deserialization.
   */
  public MiniDeserializer(IByteArrayTransformer transformer) {
    m_transformer = transformer;
    m_context = new TransformerContext();
  }

  /**
   * Initialize the mini deserializer. The current instance may be reused.
   * 
   * @param buffer a new buffer to be used.
   * @return this.
   */
  public MiniDeserializer init(ByteBuffer buffer) {
    // reset runs before setBuffer, so the new buffer is not cleared by the reset. Each later read
    // continues from the position the previous read left.
    m_context.reset();
    m_context.setBuffer(buffer);
    return this;
  }

  /**
   * Read an arbitrary string.
   * 
   * @param type describes the string type (may be variable or fixed length).
   * @return the desired string.
   */
  public String getString(IStringType type) {
    m_context.setType(type);
    m_transformer.deserialize(m_context);
    return m_context.getStringValue();
  }

  /**
   * Read a bool.
   * @return a bool.
   */
  public boolean getBool() {
    m_context.setType(BOOL_TYPE);
    m_transformer.deserialize(m_context);
    return m_context.getBooleanValue();
  }

  /**
   * Read a sint.
   * @return a sint.
   */
  public byte getSInt() {
    m_context.setType(SINT_TYPE);
    m_transformer.deserialize(m_context);
    return m_context.getByteValue();
  }

  /**
   * Read a udint.
   * @return a udint.
   */
  public long getUDInt() {
    m_context.setType(UDINT_TYPE);
    m_transformer.deserialize(m_context);
    return m_context.getLongValue();
  }

  /**
   * Read a uint.
   * @return a uint.
   */
  public int getUInt() {
    m_context.setType(UINT_TYPE);
    m_transformer.deserialize(m_context);
    return m_context.getIntValue();
  }

  /**
   * Read an usint.
   * @return an usint.
   */
  public short getUSInt() {
    m_context.setType(USINT_TYPE);
    m_transformer.deserialize(m_context);
    return m_context.getShortValue();
  }

  /**
   * Read an enum8.
   * @return an enum8.
   */
  public short getEnum8() {
    // Read with the USInt type, so an enum8 occupies the same bytes as a USInt.
    return getUSInt();
  }

  /**
   * Read an enum16.
   * @return an enum16.
   */
  public int getEnum16() {
    // Read with the UInt type, so an enum16 occupies the same bytes as a UInt.
    return getUInt();
  }

  /**
   * Read an arbitrary xbyte type.
   * @param type describes the structure of the xbyte type (may be boolx, intx,
   * enumx or uintx).
   * @return the desired xbyte type.
   */
  public List<? extends XByteValue> getXBytes(IAbstractXByteType type) {
    m_context.setType(type);
    m_transformer.deserialize(m_context);
    return m_context.getXByteValue();
  }

  /**
   * Read a ZPWInfo.
   * @return a ZPWInfo.
   */
  public ZPWInfo getZeroPulseWidth() {
    // Element order is: UIntX built with 6, BoolX, UIntX built with 9. Indices 1 and 2 below
    // depend on this order; the first field is read but not returned.
    DWordType.Builder b = new DWordType.Builder();
    b.element(new UIntXType.Builder(null, 6).build());
    b.element(new BoolXType.Builder(null).build());
    b.element(new UIntXType.Builder(null, 9).build());
    List<? extends XByteValue> xbytes = getXBytes(b.build());
    boolean isElectrical = xbytes.get(1).getBoolX();
    // The value is decoded and stored even for an electrical zpw.
    int value = xbytes.get(2).getUIntX();

    return new ZPWInfo(isElectrical, value);
  }


  /**
   * Decode result for zpw info messages.
   */
  public class ZPWInfo {
    private final boolean m_isElectrical;
    private final int m_value;

    /**
     * Instantiate a new instance.
     * @param isElectrical true if electrical zpw, false if optical zpw.
     * @param value the value for optical zpw
     */
    ZPWInfo(boolean isElectrical, int value) {
      m_isElectrical = isElectrical;
      m_value = value;
    }

    /**
     * @return true if zpw is electrical, false if optical zpw.
     */
    public boolean isElectrical() {
      return m_isElectrical;
    }

    /**
     * @return the value of the optical zpw (valid if zpw is optical!).
     */
    public int getValue() {
      return m_value;
    }

    @Override
    public String toString() {
      return "ZPWInfo [m_isElectrical=" + m_isElectrical + ", m_value=" + m_value + "]";
    }
  }
}
