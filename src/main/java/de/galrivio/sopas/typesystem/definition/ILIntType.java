package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the LInt basic type
 */
public interface ILIntType extends IIntegerNumberType, IBasicTypeElement{
}
