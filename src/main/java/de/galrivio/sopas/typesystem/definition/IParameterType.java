package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a parameter type element
 */
public interface IParameterType{

  /**
   * Flag indicating if this parameter has a default value definition
   */
  public boolean hasDefaultValue();

  /**
   * Default value as defined by the SDDL
   * @return default value for a parameter structure
   */
  public String getDefaultValue();

  /**
   * Struct that is defining the parameter
   * @return Struct type for the parameter
   */
  public IStructType getStruct();

}
