package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Byte basic type
 */
public interface IByteType extends IAbstractXByteType{
}
