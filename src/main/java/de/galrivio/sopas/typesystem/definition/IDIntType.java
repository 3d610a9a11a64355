package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the DInt basic type
 */
public interface IDIntType extends IIntegerNumberType, IBasicTypeElement{
}
