package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for an eventOut type element
 */
public interface IEventOutType{

  /**
   * Name of the event
   */
  public String getName();

  /**
   * SOPAS register index for the Event
   */
  public abstract int getEventIndex();

  /**
   * A further name beside getName(); nothing here requires the two to be equal.
   */
  public String getCommunicationName();

  /**
   * Flag indicating if this event has a valid parameter
   * @return true if this event has a parameter
   */
  public abstract boolean hasParameter();

  /**
   * The Parameter Type of the event
   * @return parameter for the event described by a structure type
   */
  public abstract IParameterType getParameter();

}
