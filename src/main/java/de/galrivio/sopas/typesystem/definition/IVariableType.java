package de.galrivio.sopas.typesystem.definition;

import java.util.Set;

/**
 * Definition for a variable type element
 */
public interface IVariableType{

  /**
   * Only two states: no provide event, or an unreliable one. There is no reliable variant for
   * callers to expect.
   */
  public static enum EventType{
    NO_EVENT, UNRELIABLE_EVENT;
  }

  /**
   * There is no input-only direction: a variable is either output only or both readable and
   * writable.
   */
  public static enum RWDirection{
    OUTPUT, BIDIRECTIONAL;
  }

  /**
   * Name of the variable
   */
  public String getName();

  /**
   * Type of the variable
   */
  public ITypeElement getType();

  /**
   * Default value for the variable (encoded as string)
   */
  public String getDefaultValue();

  /**
   * Full name of the variable
   */
  public String getFullName();

  /**
   * Identifies the index of the variable within the SOPAS register semantics of the device.
   * @return index of the variable
   */
  public abstract int getVariableIndex();

  /**
   * Flag indicating if this variable has a valid default value definition
   * @return true if this variable has a default value
   */
  public abstract boolean hasDefaultValue();

  /**
   * A further name beside getName() and getFullName(); nothing here requires them to be equal.
   */
  public String getCommunicationName();

  /**
   * Flag indicating if this variable uses hash synchronisation
   * @return true if the variable calculates a hash
   */
  public abstract boolean hasHashSync();

  /**
   * Flag indicating if this variable is relevant for synchronisation
   * @return true if the variable should be sync relevant (hashable)
   */
  public abstract boolean isSyncRelevant();

  /**
   * SOPAS register index for the provide Event
   */
  public abstract int getEventIndex();
  
  /**
   * Can be either none or an unreliable event.
   * @return whether this variable triggers an event
   */
  public EventType getProvideEvent();

  /**
   * Get the set of refresh variable definitions.
   * 
   * This contains the names of all variables to be refreshed along with this variable.
   * @return Set of refresh variable names as Strings to be described by a variable declaration
   */
  public Set<String> getRefreshList();

  /**
   * Direction in which this variable can be read or written.
   * @return whether the variable is only interesting as an output or whether it is read-write-able
   */
  public RWDirection getRWDirection();

  /**
   * Bitmask for viewing the variable.
   * @return the access rights
   */
  public abstract int getViewAccessRef();

  /**
   * Bitmask for writing the variable.
   * @return the access rights
   */
  public abstract int getWriteAccessRef();


}
