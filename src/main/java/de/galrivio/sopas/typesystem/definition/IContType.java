package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the Cont basic type
 */
public interface IContType extends IXContType{
}
