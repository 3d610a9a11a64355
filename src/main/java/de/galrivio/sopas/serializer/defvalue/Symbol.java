package de.galrivio.sopas.serializer.defvalue;

/**
 * Represents a Symbol for the Type parser.
 */
public class Symbol
{
  /** The type of the symbol. */
  private final int m_type;
  /** The value of the symbol. */
  private final Object m_value;


  /** Sets a symbol of the given type and with value null. */
  public Symbol(int type)
  {
    m_type = type;
    m_value = null;
  }

  /** Sets a symbol of the given type and with the given value. */
  public Symbol(int type, Object value)
  {
    m_type = type;
    m_value = value;
  }

  /**
   * Returns the symbol type.
   *
   * @return the symbol type.
   */
  public int getType()
  {
    // Both fields are final, so a Symbol never changes after construction. The value may be null.
    return m_type;
  }

  /**
   * Returns the object.
   *
   * @return the object/value.
   */
  public Object getValue()
  {
    return m_value;
  }

  /**
   * Returns a string representatin of this symbol showing
   * the Type and value. Very helpful for code debugging.
   *
   * @return a String representation of this object.
   */
  @Override
  public String toString()
  {
    return "Symbol: " +
           "Type " + getSymbolName() +
           " Value: " + getValue();
  }


  /**
   * Readable access to names of tokens.
   *
   * @param type The symbol type constant from ISymbols
   * @return The readable name of the given type.
   */
  public static String getSymbolName(int type)
  {
    // type must be a valid index into ISymbols.SYMBOL_NAMES. Any other value throws
    // ArrayIndexOutOfBoundsException, and that also propagates out of toString.
    return ISymbols.SYMBOL_NAMES[type];
  }


  /**
   * @see #getSymbolName(int)
   * @return the name of the type encoded in the symbol.
   */
  public String getSymbolName()
  {
    return getSymbolName(getType());
  }

}
