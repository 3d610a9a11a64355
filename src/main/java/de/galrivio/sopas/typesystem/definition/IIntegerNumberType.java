package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for an integer number type element
 */
public interface IIntegerNumberType extends INumberType{

  /**
   * Position of the fixed point
   * @return fixed point position
   */
  public Integer getFixedPointPosition();

  /**
   * (Binary|Decimal) base for the fixed point number 
   */
  public String getFixedPointBase();

}
