package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a floating point number type element
 */
public interface IRealNumberType extends INumberType{
}
