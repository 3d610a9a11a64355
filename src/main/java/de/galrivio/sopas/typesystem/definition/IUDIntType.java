package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the UDInt basic type
 */
public interface IUDIntType extends IIntegerNumberType, IBasicTypeElement{
}
