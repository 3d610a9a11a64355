package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the LReal basic type
 */
public interface ILRealType extends IRealNumberType, IBasicTypeElement{
}
