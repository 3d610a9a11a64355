package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a bit-level boolean (BoolX) element
 */
public interface IBoolXType extends IBoolType, IXByteElement{
}
