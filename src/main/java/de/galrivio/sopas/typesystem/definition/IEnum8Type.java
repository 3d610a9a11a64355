package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Enum8 basic type
 */
public interface IEnum8Type extends IEnumType, IBasicTypeElement{
}
