package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a return value type element
 */
public interface IReturnValueType{

  /**
   * Flag indicating if this return value has a default value definition
   */
  public boolean hasDefaultValue();

  /**
   * Default value as defined by the SDDL
   * @return default value for the return value structure
   */
  public String getDefaultValue();

  /**
   * Struct that is defining the return value of the method response
   * @return Struct type for the return value
   */
  public IStructType getStruct();

}
