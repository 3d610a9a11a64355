package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for the SCont basic type
 */
public interface ISContType extends IXContType{
}
