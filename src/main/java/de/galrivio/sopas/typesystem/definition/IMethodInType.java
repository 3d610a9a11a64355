package de.galrivio.sopas.typesystem.definition;

import java.util.Set;

/**
 * Definition for a methodIn type element
 */
public interface IMethodInType{

  /**
   * Type of the method call (normal methods or resets)
   */
  public static enum MethodType{
    /**
     * Exactly two kinds, reported by getMethodType(); adding a constant means every caller
     * branching on this enum needs a case for it.
     */
    NORMAL, DEVICE_RESET;
  }

  /**
   * Name of the method
   */
  public String getName();

  /**
   * SOPAS register address for this method.
   * @return register address of the method call
   */
  public abstract int getMethodIndex();

  /**
   * A further name beside getName(); nothing here requires the two to be equal.
   */
  public String getCommunicationName();

  /**
   * Bitmask for the method invocation.
   * @return logical access rights for this method
   */
  public abstract int getInvocationAccessRef();

  /**
   * Flag indicating if this method call has a valid parameter
   * @return true if this method call has a parameter
   */
  public abstract boolean hasParameter();

  /**
   * The Parameter Type of the method
   * @return parameter for the method call described by a structure type
   */
  public abstract IParameterType getParameter();

  /**
   * Specifies the type of this method invocation (normal or device reset)
   * @return type of the method
   */
  public abstract MethodType getMethodType();

  /**
   * Whether the method is synchronous or asynchronous.
   */
  public boolean isAsynchronous();

  /**
   * Get the set of refresh variable definitions.
   * 
   * This contains definitions of all variables that are refreshed upon successful method invocation.
   * @return Set of refresh variable names as Strings to be described by a variable declaration
   */
  public Set<String> getRefreshList();

  /**
   * Get the return value declaration of this method
   * @return The return value declaration
   */
  public IReturnValueType getReturnValue();

  /**
   * Flag indicating if this method call has a return value
   * @return true if this method call has a return value type otherwise false
   */
  public boolean hasReturnValue();

  /**
   * Flag indicating if an execution timeout is defined.
   * @return whether the execution timeout has been defined.
   */
  public abstract boolean hasExecutionTimeout();

  /**
   * The execution timeout of the method.
   * @return the execution timeout for the method
   */
  public int getExecutionTimeout();

}
