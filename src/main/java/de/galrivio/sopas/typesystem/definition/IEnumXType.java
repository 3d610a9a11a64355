package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a bit-level enum (EnumX) element
 */
public interface IEnumXType extends IEnumType, IXByteElement{
}
