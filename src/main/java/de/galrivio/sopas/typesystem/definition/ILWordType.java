package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the LWord basic type
 */
public interface ILWordType extends IAbstractXByteType{
}
