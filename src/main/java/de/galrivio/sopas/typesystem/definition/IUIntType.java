package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the UInt basic type
 */
public interface IUIntType extends IIntegerNumberType, IBasicTypeElement{
}
