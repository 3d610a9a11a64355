package de.galrivio.sopas.scl.odseries;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.StringTokenizer;

/**
 * Convenience class representing one OD message.
 */
public final class Command {
  
  /**
   * Splits a CID-like name such as "Obj:Cmd" into command1 "Obj" and command2 "Cmd".
   */
  private static final String CID_COMMAND_DELIMITER = ":";

  /**
   * Gives type of command.
   */
  public enum Type { READ_VARIABLE_REQUEST, WRITE_VARIABLE_REQUEST, INVOKE_METHOD_REQUEST }

  private final Type m_type;
  private final ItemIdentifier m_identifier;
  private final ByteBuffer m_command3;
  private final String m_command2;
  private final String m_command1;
  
  /**
   * Constructs new instance of command. The command has to always have
   * CID-like identifier.
   *
   * @param type Type of command to build.
   * @param identifier Identifier of method or variable that is subject of the command.
   */
  public Command(Type type, ItemIdentifier identifier) {
    this(type, identifier, null);
  }

  /**
   * Constructs new instance of command. The command has to always have
   * CID-like identifier.
   *
   * @param type Type of command to build.
   * @param identifier Identifier of method or variable that is subject of the command.
   * @param value Method invocation argument or variable value.
   */
  public Command(Type type, ItemIdentifier identifier, ByteBuffer value) {
    if (identifier == null || type == null) {
      throw new IllegalArgumentException();
    }
    m_type = type;
    m_identifier = identifier;
    // StringTokenizer skips empty tokens and only the first two are kept, so "A:B:C" gives "A" and
    // "B".
    StringTokenizer tokenizer = new StringTokenizer(identifier.getName(), CID_COMMAND_DELIMITER);
    if (tokenizer.countTokens() >= 2) {
      m_command1 = tokenizer.nextToken();
      m_command2 = tokenizer.nextToken();
    } else {
      throw new IllegalArgumentException("Invalid item name: " + identifier);
    }
    if (value != null) {
      // The value is appended into a buffer owned by the command rather than keeping the caller's
      // buffer.
      m_command3 = new ByteBuffer().append(value);
    } else {
      m_command3 = null;
    }
  }

  /**
   * Obtains type of this command.
   *
   * @return Type of command.
   */
  public final Type getType() {
    return m_type;
  }

  /**
   * Obtains identifier of method or variable that is subject of this command
   * in CID-like identifier format.
   *
   * @return Method or variable identifier.
   */
  public final ItemIdentifier getIdentifier() {
    return m_identifier;
  }

  /**
   * Obtains first part (before the colon) of command identifier.
   *
   * @return First part of identifier.
   */
  public final String getCommand1() {
    return m_command1;
  }

  /**
   * Obtains second part (after the colon) of command identifier.
   *
   * @return Second part of identifier.
   */
  public final String getCommand2() {
    return m_command2;
  }

  /**
   * Checks whether the command has optional argument(s) or variable value.
   *
   * @return True if the command has additional data.
   */
  public final boolean hasCommand3() {
    // An empty value counts as no value, both here and in toString(), hashCode() and equals().
    return m_command3 != null && m_command3.getSize() > 0;
  }

  /**
   * Obtains argument of the method or value of the variable on this command.
   *
   * @param arg Buffer to append attribute data to.
   */
  public final void getCommand3Into(ByteBuffer arg) {
    if (hasCommand3()) {
      arg.append(m_command3);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append(m_command1);
    result.append(" ");
    result.append(m_command2);
    if (hasCommand3()) {
      result.append(" ");
      result.append(m_command3);
    }
    return result.toString();
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    // Uses the same parts as equals(), so equal commands always share a hash code.
    int result = m_command1.hashCode() * 29 + m_command2.hashCode();
    if (hasCommand3()) {
      result = result * 17 + m_command3.hashCode();
    }
    return result;
  }

  /**
   * Verifies whether two objects are same and represent identical command.
   *
   * @param obj Object to compare to this command.
   * @return True if the objects are same. Two commands are assumed to be same
   * if they have same identifier parts and same data.
   */
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // The hash code check is only a quick reject; the parts are still compared below.
    if (obj != null && obj instanceof Command && obj.hashCode() == hashCode()) {
      Command other = (Command) obj;
      if (other.getCommand1().equals(getCommand1()) && other.getCommand2().equals(getCommand2())) {
        // The command type and any name parts after the second are ignored, so a read and a write
        // with the same parts compare equal.
        return (!other.hasCommand3() && !hasCommand3()) || (other.hasCommand3() && hasCommand3() && other.m_command3.equals(m_command3));
      }
    }
    return false;
  }
  
}
