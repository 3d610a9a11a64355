package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the XByte basic type
 */
public interface IXByteType extends IAbstractXByteType{
}
