package de.galrivio.sopas.typesystem.definition;

/**
 * Base interface for Bit-level Information definitions in the type system (BoolXType, ...)
 */
public interface IXByteElement{

  /**
   * TypeUtil.getNumberClass maps IntX elements to Short and UIntX ones to Integer.
   */
  public String getName();

  public int getWidth();

}
