package de.galrivio.sopas.message;

import java.util.Formatter;

/**
 * Implementation of {@link IMessage}.<br>
 * The object is immutable.
 *
 */
public final class Message implements IMessage {

  private final Enum<? extends IMessageDefinition> m_messageDefinition;
  private final Object[] m_args;

  /**
   * Create a message with the given message definition and with the objects as
   * arguments.
   * @param def The message definition for this message.
   * @param args The arguments for this message definition.
   */
  public Message(final Enum<? extends IMessageDefinition> def, final Object... args) {
    m_messageDefinition = def;
    IMessageDefinition eDef = (IMessageDefinition)m_messageDefinition;
    m_args = args;
    // Arguments are checked by position against the definition's types. A null argument fails with
    // a NullPointerException on getClass, and more arguments than types fail with an index error.
    for (int i = 0; i < m_args.length; i++) {
      if (!eDef.getArgTypes()[i].isAssignableFrom(m_args[i].getClass())) {
        // The formatter is closed in the finally block even when the exception is thrown.
        Formatter formatter = new Formatter();
        try {
          // The position is reported 1-based, e.g. index 0 reads "The 1. argument".
          formatter.format("The %d. argument must be of type %s but is a %s.", i + 1, eDef.getArgTypes()[i].getName(),
              m_args[i].getClass().getName());
          throw new IllegalArgumentException(formatter.toString());
        } finally {
          formatter.close();
        }
      }
    }
  }

  @Override
  public Enum<? extends IMessageDefinition> getValue() {
    return m_messageDefinition;
  }

  @Override
  public Class<?>[] getArgTypes() {
    return ((IMessageDefinition)m_messageDefinition).getArgTypes();
  }

  @Override
  public <T> T getArgument(final int index) {
    // Unchecked cast. A wrong T only fails where the caller assigns the result.
    return (T)m_args[index];
  }

  @Override
  public String format(final String stringDef) {
    Formatter formatter = new Formatter();
    try {
      formatter.format(stringDef, m_args);
      return formatter.toString();
    } finally {
      formatter.close();
    }
  }

}
