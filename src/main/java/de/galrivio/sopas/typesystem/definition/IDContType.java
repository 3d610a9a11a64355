package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the DCont basic type
 */
public interface IDContType extends IXContType{
}
