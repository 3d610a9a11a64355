package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Int basic type
 */
public interface IIntType extends IIntegerNumberType, IBasicTypeElement{
}
