package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the USInt basic type
 */
public interface IUSIntType extends IIntegerNumberType, IBasicTypeElement{
}
