package de.galrivio.sopas.scl;

/**
 * Direction of the Communication (Send or Receive).
 * 
 */
public enum CommDirection
{
  /** Sending from the PC / SOPAS ET to the device. */
  SEND(">>"),

  /** Receiving at the PC / SOPAS ET received from the device. */
  RECEIVE("<<");

  private final String m_symbol;

  private CommDirection(String symbol)
  {
    m_symbol = symbol;
  }

  /**
   * Returns the symbol which represents the communication direction.
   * 
   * @return the symbol
   */
  public Object getSymbol()
  {
    // Always ">>" or "<<", although the return type is Object.
    return m_symbol;
  }
}
