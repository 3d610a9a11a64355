package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Definition for a struct type element
 */
public interface IStructType extends ITypeElement{

  /**
   * Struct members in the order of the SDDL
   * @return member list
   */
  public List<ITypeElement> getElements();
}
