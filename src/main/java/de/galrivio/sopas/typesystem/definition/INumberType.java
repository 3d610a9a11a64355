package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a number type element
 */
public interface INumberType{

  /**
   * Default value as defined in the SDDL
   * @return number type default value
   */
  public Number getDefaultValue();

  /**
   * Maximum value for the number
   * @return Number type maximum value
   */
  public Number getMaxValue();

  /**
   * Minimum value for the number
   * @return Number type minimum value
   */
  public Number getMinValue();

  /**
   * Physical unit for the number
   * @return Number type physical unit
   */
  public String getPhysicalUnit();

  /** 
   * Flag indicating if this number has a physical unit definition
   * @return true if this number has a physical unit annotation
   */
  public boolean hasPhysicalUnit();

  /** 
   * Physical unit factor for the number
   * @return Number type physical unit factor
   */
  public double getPhysicalUnitFactor();

}
