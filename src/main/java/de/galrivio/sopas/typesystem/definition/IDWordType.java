package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the DWord basic type
 */
public interface IDWordType extends IAbstractXByteType{
}
