/*
 * A ColaSettings variant that also carries a ByteConnection. Instances come only from the nested
 * Builder, which fills the private fields of a fresh object; build() then calls verify() once and
 * hands the product over. equals and hashCode extend the inherited ones with the connection.
 */
package de.galrivio.sopas.scl;

/**
 * Settings for byte based communication channels.
 *
 */
public final class ColaByteSettings extends ColaSettings {

  private ByteConnection m_byteConnection;

  private ColaByteSettings() {
    // no body;
  }

  /**
   * @return The byte connection settings.
   */
  public ByteConnection getByteConnection() {
    return m_byteConnection;
  }

  @Override
  public void verify() {
    super.verify();
    // Runs after the inherited checks, so a settings object without a connection is rejected when
    // build() is called.
    if (m_byteConnection == null) {
      throw new IllegalArgumentException("Byte Connection not specified.");
    }
  }

  @Override
  public int hashCode() {
    // Mixes the inherited hash with the connection's, e.g. inherited 2 and connection 5 give 2 *
    // 13 + 5 = 31.
    return super.hashCode() * 13 + m_byteConnection.hashCode();
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    // Differing hash codes reject early, before the inherited fields and the connection are
    // compared.
    if (o == null || !(o instanceof ColaByteSettings) || hashCode() != o.hashCode()) {
      return false;
    }
    boolean equ = super.equals(o);
    equ &= m_byteConnection.equals(((ColaByteSettings)o).m_byteConnection);
    return equ;
  }

  @Override
  public String toString() {
    return new StringBuilder("ByteConnection=").append(m_byteConnection).append("; ").append(super.toString())
        .toString();
  }

  @Override
  public boolean isColaByteVariant() {
    return true;
  }

  @Override
  public ColaByteSettings toColaByteVariant() {
    // Already the byte variant, so no conversion is needed.
    return this;
  }

  public static final class Builder extends ColaSettings.Builder<Builder, ColaByteSettings> {

    public Builder(final ByteConnection byteConnection, final ColaDialect colaDialect) {
      super(new ColaByteSettings(), colaDialect);
      getProduct().m_byteConnection = byteConnection;
    }

    /**
     * Copies the dialect, connection, byte order, addressing mode and duplex mode from the given
     * settings into a new product.
     */
    public Builder(final ColaByteSettings colaSettings) {
      super(new ColaByteSettings(), colaSettings.getColaDialect());
      getProduct().m_byteConnection = colaSettings.getByteConnection();
      getProduct().m_byteOrder = colaSettings.getByteOrder();
      getProduct().m_colaAddressingMode = colaSettings.getColaAddressingMode();
      getProduct().m_duplexMode = colaSettings.getDuplexMode();
    }

  }

}
