/*
 * Fixed set of command codes, each an ASCII character narrowed to one byte. The private
 * constructor limits the instances to these eight. getByte supplies the code, for example
 * SET_BAUDRATE's 'B' as the function field of the set-baudrate message.
 */
package de.galrivio.sopas.communication.cola;

public final class CSBCommand
  {
  public static final CSBCommand COLA             = new CSBCommand('C');
  public static final CSBCommand FIND_ME          = new CSBCommand('F');
  public static final CSBCommand HELLO            = new CSBCommand('H');
  public static final CSBCommand HELLO_FOLLOWUP   = new CSBCommand('h');
  public static final CSBCommand SET_BAUDRATE     = new CSBCommand('B');
  public static final CSBCommand DEVICE_ANSWER    = new CSBCommand('D');
  public static final CSBCommand SET_ADDRESS      = new CSBCommand('A');
  public static final CSBCommand RESET            = new CSBCommand('I');

  private final byte             m_byte;

  private CSBCommand(char b)
    {
    m_byte = (byte) b;
    }

  public byte getByte()
    {
    return m_byte;
    }

  }
