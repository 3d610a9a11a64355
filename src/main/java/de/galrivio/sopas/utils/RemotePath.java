package de.galrivio.sopas.utils;

/**
 * Remote path object. It knows all remote addresses to reach the sensor
 */
public class RemotePath {

  private int m_portIDHighWord;
  private short[] m_address;

  /**
   * @param portIDHW
   *          Port ID High word
   * @param address
   *          Remote address
   */
  public RemotePath(final int portIDHW, final short[] address) {
    super();
    m_portIDHighWord = portIDHW;
    m_address = address;
  }

  /**
   * @return Returns the portIDHW.
   */
  public int getPortIDHighWord() {
    return m_portIDHighWord;
  }

  /**
   * @return Returns the address.
   */
  public short[] getAddress() {
    return m_address;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("HighWord: ");
    sb.append(m_portIDHighWord);
    sb.append(" / Address: ");
    for (int i = 0; i < m_address.length; i++) {
      if (i < m_address.length - 1) {
        sb.append(m_address[i]).append(".");
      } else {
        sb.append(m_address[i]);
      }
    }
    return sb.toString();
  }

}
