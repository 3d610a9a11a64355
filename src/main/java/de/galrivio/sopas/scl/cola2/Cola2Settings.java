package de.galrivio.sopas.scl.cola2;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.Settings;

/**
 * These {@link Settings} apply to all Cola 2 connections.
 */
@XmlSeeAlso({ Cola2ByteSettings.class, Cola2SerialSettings.class, Cola2TCPSettings.class, Cola2USBSettings.class })
public abstract class Cola2Settings extends Settings {
  
  /**
   * @return The ClientID used for all communications by this instance of the SOPAS Communication Library.
   */
  public String getClientID() {
    return m_clientID;
  }
  
  /**
   * @return The timeout in seconds for the communication to the Device.
   */
  public int getTimeout() {
    return m_timeout;
  }
  
  /**
   * Defaults are addressing by index, big endian byte order, the clientID "SCL" and a timeout of 240 seconds. They can be changed using the
   * respective builder methods.
   */
  protected Cola2Settings() {
  }
  
  /**
   * Whether the Cola 2 protocol uses addressing by index or addressing by name to identify variables inside the methods.
   * 
   * @return Addressing to use.
   */
  public final ColaAddressingMode getColaAddressingMode() {
    return m_colaAddressingMode;
  }
  
  /**
   * The order of the bytes of a value when they are serialized.
   * 
   * @return The byte order used by the values contained in messages.
   */
  public final ByteOrder getByteOrder() {
    return m_byteOrder;
  }
  
  @Override
  public void verify() {
    super.verify();
    if (m_colaAddressingMode == null) {
      throw new IllegalArgumentException("Cola addressing mode not specified.");
    }
    if (m_byteOrder == null) {
      throw new IllegalArgumentException("Byte order not specified.");
    }
    if (m_clientID == null) {
      throw new IllegalArgumentException("ClientID not specified.");
    }
  }
  
  // B is the concrete builder type, so chained calls keep returning the subclass builder. The
  // unchecked (B) casts hold only if each subclass names itself as B. The package-private
  // constructor limits subclasses to this package.
  public static abstract class Builder<B extends Cola2Settings.Builder<B, P>, P extends Cola2Settings> extends Settings.Builder<Cola2Settings.Builder<B, P>, P> {
    Builder(P product) {
      super(product);
    }
    
    public B colaAddressingMode(ColaAddressingMode addressingMode) {
      getProduct().m_colaAddressingMode = addressingMode;
      return (B) this;
    }
    
    public B byteOrder(ByteOrder byteOrder) {
      getProduct().m_byteOrder = byteOrder;
      return (B) this;
    }
    
    /**
     * Overrides the default timeout from 240 seconds with the defined timeout for the communication.
     * 
     * @param timeout
     *          The used timeout in seconds
     * @throws IllegalArgumentException
     *           The timeout in seconds is higher than 255 which is not possible
     */
    public B timeout(int timeout) {
      // Only the upper bound of 255 is checked. Zero and negative values are accepted here and are
      // not checked by verify() either.
      if (timeout > 255) {
        throw new IllegalArgumentException("The timeout can't be higher than 255 seconds");
      }
      getProduct().m_timeout = timeout;
      return (B) this;
    }
    
    /**
     * Overrides the default ClientID "SCL" for all communications by this instance of the SOPAS Communication Library.
     * 
     * @param clientID
     *          The ClientID to use.
     */
    public B clientID(String clientID) {
      // A null value is accepted here and rejected later by verify().
      getProduct().m_clientID = clientID;
      return (B) this;
    }
  }
  
  /**
   * The timeout in seconds for the communication to the Device.
   */
  @XmlAttribute(name = "timeout", required = false)
  int                   m_timeout           = DEFAULT_TIMEOUT;
  
  /**
   * The clientID used for all communications by this instance of the SOPAS Communication Library.
   */
  @XmlAttribute(name = "clientID", required = false)
  String                m_clientID          = DEFAULT_CLIENT_ID;
  
  /**
   * Whether the Cola 2 protocol uses addressing by index or addressing by name to identify variables inside the methods.
   */
  @XmlAttribute(name = "colaAddressingMode", required = false)
  ColaAddressingMode    m_colaAddressingMode  = DEFAULT_ADDRESSING_MODE;
  
  /**
   * The order of the bytes of a value when serialized.
   */
  @XmlAttribute(name = "byteOrder", required = false)
  ByteOrder             m_byteOrder         = DEFAULT_BYTE_ORDER;
  
  // These defaults apply to builders and to XML that omits the optional attributes.
  private static final String        DEFAULT_CLIENT_ID                = "SCL";
  private static final int           DEFAULT_TIMEOUT                  = 240;
  private static final ColaAddressingMode DEFAULT_ADDRESSING_MODE           = ColaAddressingMode.BY_INDEX;
  private static final ByteOrder      DEFAULT_BYTE_ORDER               = ByteOrder.BIG_ENDIAN;
  
  // m_timeout is left out. This keeps hashes consistent with equals, because equal objects still
  // hash the same.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((m_byteOrder == null) ? 0 : m_byteOrder.hashCode());
    result = prime * result + ((m_colaAddressingMode == null) ? 0 : m_colaAddressingMode.hashCode());
    result = prime * result + ((m_clientID == null) ? 0 : m_clientID.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // Requires the exact same class, so different settings variants are never equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Cola2Settings other = (Cola2Settings) obj;
    if (m_byteOrder != other.m_byteOrder) {
      return false;
    }
    if (m_colaAddressingMode != other.m_colaAddressingMode) {
      return false;
    }
    // Assumes m_clientID is not null. A null value throws NullPointerException here.
    if (!m_clientID.equals(other.m_clientID)) {
      return false;
    }
    if (m_timeout != other.m_timeout) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    return "AdressingMode=" + m_colaAddressingMode + "; ; ByteOrder=" + m_byteOrder + "; ClientID=" + m_clientID + "; Timeout=" + m_timeout + "; "
        + super.toString();
  }
  
  @Override
  public boolean isCola2Variant() {
    return true;
  }
  
  @Override
  public Cola2Settings toCola2Variant() {
    return this;
  }
  
  // Variant checks default to false here. Each toX returns null unless a subclass overrides the
  // pair, so check isX before calling toX.
  public boolean isCola2SerialVariant() {
    return false;
  }
  
  public Cola2SerialSettings toCola2SerialVariant() {
    return null;
  }
  
  public boolean isCola2USBVariant() {
    return false;
  }
  
  public Cola2USBSettings toCola2USBVariant() {
    return null;
  }
  
  public boolean isCola2TCPVariant() {
    return false;
  }
  
  public Cola2TCPSettings toCola2TCPVariant() {
    return null;
  }
  
  public boolean isCola2ByteVariant() {
    return false;
  }
  
  public Cola2ByteSettings toCola2ByteVariant() {
    return null;
  }
  
  public boolean isCola2CSBVariant() {
    return false;
  }
  
  public Cola2CSBSettings toCola2CSBVariant() {
    return null;
  }
}
