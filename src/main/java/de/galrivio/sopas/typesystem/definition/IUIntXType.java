package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a bit-level unsigned integer (UIntX) element
 */
public interface IUIntXType extends IIntegerNumberType, IXByteElement{
}
