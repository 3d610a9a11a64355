package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Base definition for the XByte types (Byte, Word, DWord, LWord, XByte)
 */
public interface IAbstractXByteType extends IBasicTypeElement{

  /**
   * Bit-level elements in the order of the SDDL
   * @return element list
   */
  public List<IXByteElement> getElements();
}
