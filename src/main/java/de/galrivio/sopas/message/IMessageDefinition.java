package de.galrivio.sopas.message;

/**
 * Implemented by the enums that define messages: the types of the arguments a message takes.
 */
public interface IMessageDefinition {

  Class<?>[] getArgTypes();
}
