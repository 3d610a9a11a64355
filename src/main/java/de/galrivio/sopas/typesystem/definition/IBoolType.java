package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a boolean type element
 */
public interface IBoolType{

  /**
   * Default value as defined in the SDDL
   * @return boolean default value
   */
  public boolean getDefaultValue();
}
