package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the LCont basic type
 */
public interface ILContType extends IXContType{
}
