/*
 * Serves as the common base of the CoLa connection settings. It holds the dialect, addressing
 * mode, byte order and duplex mode, and it has a generic Builder that subclass builders extend.
 * Defaults cover every field except the dialect, which is required. Paired isXVariant and
 * toXVariant methods default to false and null, and each concrete subclass overrides its own pair
 * to return true and itself.
 */
package de.galrivio.sopas.scl;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

/**
 * Listing the subclasses lets a JAXB context built for this type also bind each of them.
 */
@XmlSeeAlso({ColaByteSettings.class, ColaSerialSettings.class, ColaTCPSettings.class, ColaUDPSettings.class, ColaUSBSettings.class, SerialLinkSettings.class})
public abstract class ColaSettings extends Settings
{
  // These defaults apply both to builder products and to XML that omits the optional attributes.
  private final static ColaAddressingMode DEFAULT_ADDRESSING_MODE = ColaAddressingMode.BY_INDEX;
  private final static ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
  private final static DuplexMode DEFAULT_DUPLEX_MODE = DuplexMode.FULL_DUPLEX;

  // Required in XML; through code it is set only by the Builder constructor.
  @XmlAttribute(name = "colaDialect", required = true)
  ColaDialect m_colaDialect;

  @XmlAttribute(name = "colaAddressingMode", required = false)
  ColaAddressingMode m_colaAddressingMode = DEFAULT_ADDRESSING_MODE;

  @XmlAttribute(name = "byteOrder", required = false)
  ByteOrder m_byteOrder = DEFAULT_BYTE_ORDER;

  @XmlAttribute(name = "duplexMode", required = false)
  DuplexMode m_duplexMode = DEFAULT_DUPLEX_MODE;
  
  // B is the concrete builder type, so inherited setters such as byteOrder return it and chaining
  // keeps the subclass setters available. The unchecked (B) cast holds because the subclass
  // builders pass themselves as B.
  public static abstract class Builder<B extends Builder<B, P>, P extends ColaSettings> extends Settings.Builder<Builder<B, P>, P>
  {
    /**
     * Package-private, so only builders in this package can extend it; the product must be a fresh
     * instance that the builder then owns.
     */
    Builder(P product, ColaDialect colaDialect) {
      super(product);
      getProduct().m_colaDialect = colaDialect;
    }

    public B colaAddressingMode(ColaAddressingMode colaAddressingMode) {
      getProduct().m_colaAddressingMode = colaAddressingMode;
      return (B)this;
    }

    public B byteOrder(ByteOrder byteOrder) {
      getProduct().m_byteOrder = byteOrder;
      return (B)this;
    }

    public B duplexMode(DuplexMode duplexMode) {
      getProduct().m_duplexMode = duplexMode;
      return (B)this;
    }
  }

  // Protected, so only subclasses and JAXB, through those subclasses, create instances.
  protected ColaSettings()
  {
    /* utilises Builder pattern  */
  }

  public final ColaDialect getColaDialect()
  {
    return m_colaDialect;
  }


  public final ColaAddressingMode getColaAddressingMode()
  {
    return m_colaAddressingMode;
  }

  public final ByteOrder getByteOrder()
  {
    return m_byteOrder;
  }

  public DuplexMode getDuplexMode() {
    return m_duplexMode;
  }

  @Override
  public int hashCode()
  {
    // Uses the usual 31-multiplier fold, with 0 for a null field, so this hash is safe even before
    // verify.
    int result = super.hashCode();
    result = 31 * result + ((m_byteOrder == null) ? 0 : m_byteOrder.hashCode());
    result = 31 * result + ((m_colaAddressingMode == null) ? 0 : m_colaAddressingMode.hashCode());
    result = 31 * result + ((m_colaDialect == null) ? 0 : m_colaDialect.hashCode());
    result = 31 * result + ((m_duplexMode == null) ? 0 : m_duplexMode.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    // The superclass comparison runs first. The exact-class test that follows means two different
    // subclasses are never equal, even if they hold the same base values.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    ColaSettings other = (ColaSettings)obj;
    
    // All four fields are enums, so identity comparison is enough and also handles null.
    if (m_byteOrder != other.m_byteOrder)
      return false;
    if (m_colaAddressingMode != other.m_colaAddressingMode)
      return false;
    if (m_colaDialect != other.m_colaDialect)
      return false;
    if (m_duplexMode != other.m_duplexMode)
      return false;

    return true;
  }

  @Override
  public String toString()
  {
    return "AdressingMode=" + m_colaAddressingMode + "DuplexMode=" + m_duplexMode + "; ColaDialect=" + m_colaDialect + "; ByteOrder=" + m_byteOrder + "; " + super.toString();
  }

  // Each required field is checked in turn; the first null throws IllegalArgumentException with
  // its own message.
  @Override
  public void verify()
  {
    if (m_colaDialect == null)
      throw new IllegalArgumentException("Cola dialect not specified.");

    if (m_colaAddressingMode == null)
      throw new IllegalArgumentException("Cola addressing mode not specified.");

    if (m_byteOrder == null)
      throw new IllegalArgumentException("Byte order not specified.");

    if (m_duplexMode == null)
      throw new IllegalArgumentException("Cola duplex mode not specified.");
  }

  @Override
  public boolean isColaVariant() {
    return true;
  }

  @Override
  public ColaSettings toColaVariant() {
    return this;
  }

  // Callers should test isColaTCPVariant before calling toColaTCPVariant, because on any other
  // subclass the conversion returns null.
  public boolean isColaTCPVariant() {
    return false;
  }

  public ColaTCPSettings toColaTCPVariant() {
    return null;
  }

  public boolean isColaUDPVariant() {
    return false;
  }

  public ColaUDPSettings toColaUDPVariant() {
    return null;
  }

  public boolean isColaSerialVariant() {
    return false;
  }

  public ColaSerialSettings toColaSerialVariant() {
    return null;
  }

  public boolean isColaUSBVariant() {
    return false;
  }

  public ColaUSBSettings toColaUSBVariant() {
    return null;
  }

  public boolean isColaByteVariant() {
    return false;
  }

  public ColaByteSettings toColaByteVariant() {
    return null;
  }
}
