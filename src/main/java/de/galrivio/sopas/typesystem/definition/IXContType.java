package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Base definition for the container types (SCont, Cont, DCont, LCont)
 */
public interface IXContType extends IBasicTypeElement{

  /**
   * Bit-level elements in the order of the SDDL
   * @return element list
   */
  public List<IXByteElement> getElements();
}
