package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Enum16 basic type
 */
public interface IEnum16Type extends IEnumType, IBasicTypeElement{
}
