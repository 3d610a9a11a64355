package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Word basic type
 */
public interface IWordType extends IAbstractXByteType{
}
