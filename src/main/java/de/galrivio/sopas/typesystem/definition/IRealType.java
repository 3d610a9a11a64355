package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Real basic type
 */
public interface IRealType extends IRealNumberType, IBasicTypeElement{
}
