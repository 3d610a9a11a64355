package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the SInt basic type
 */
public interface ISIntType extends IIntegerNumberType, IBasicTypeElement{
}
