package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a bit-level signed integer (IntX) element
 */
public interface IIntXType extends IIntegerNumberType, IXByteElement{
}
