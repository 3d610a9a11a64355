package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Enumeration to define the addressing mode.
 */
public final class AddressingMode extends EnumerationBase
  {
  /**
   * The addressing mode by name.
   */
  public static final AddressingMode BY_NAME = new AddressingMode("by name");

  /**
   * The addressing mode by index.
   */
  public static final AddressingMode BY_INDEX = new AddressingMode("by index");

  private AddressingMode(String name)
    {
    super(name);
    }

  /**
   * Matches the exact display name of a constant. Any other name throws IllegalArgumentException,
   * and a null name throws NullPointerException.
   */
  static AddressingMode findInstance(String m_name)
    {
    if (m_name.equals(BY_NAME.m_name))
      {
      return BY_NAME;
      }
    if (m_name.equals(BY_INDEX.m_name))
      {
      return BY_INDEX;
      }
    throw new IllegalArgumentException("Unknown Identifier for Addressing mode: "+m_name);
    }
  }
