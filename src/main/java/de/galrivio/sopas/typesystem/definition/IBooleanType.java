package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Bool basic type
 */
public interface IBooleanType extends IBoolType, IBasicTypeElement{
}
