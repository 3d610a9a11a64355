package de.galrivio.sopas.typesystem.definition;

/**
 * Marker for the basic types a basic type element (IBasicTypeType) wraps
 */
public interface IBasicTypeElement{
}
