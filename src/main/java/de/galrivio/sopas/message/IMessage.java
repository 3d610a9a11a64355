package de.galrivio.sopas.message;

/**
 * Interface for all messages.
 *
 */
public interface IMessage {

  /**
   * Return the enum value representing this message.
   * @return The value of the message.
   */
  Enum<? extends IMessageDefinition> getValue();

  /**
   * Return the list of argument types in right order. The array is index based
   * like the arguments returned by {@link #getArgument(int)}.
   * @return The list of argument types in right order.
   * @see #getValue()
   */
  Class<?>[] getArgTypes();

  /**
   * Return the arguments of this message.
   * @param <T> The type of the argument to retrieve.
   * @param index The (0 based) index of the argument to retrieve.
   * @return The argument as object.
   */
  <T> T getArgument(int index);

  /**
   * Format this message into a string by formatting the message definition with
   * the arguments of this message.<br>
   * E.g. a message definition of <b>The device has the IP adress "%s".</b>
   * followed by an argument with the value <b>192.168.5.1</b> will return the
   * string <b>The device has the IP adress "192.168.5.1".</b>
   * @param stringDef The string definition to format.
   * @return The formated message of the given message definition.
   * @see java.util.Formatter#format(String, Object...)
   */
  String format(String stringDef);

}
