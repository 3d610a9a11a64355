package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Holds an IO-Link command with its index, subindex and data; equality and hash cover all four
 * fields.
 */
public final class IOLinkTelegram extends Telegram {


  /**
   * The command
   */
  private final IOLinkCommand m_command;
  /**
   * The index and subindex for the operation
   */
  private final int m_index, m_subIndex;

  /**
   * The data to be written
   */
  private final ByteBuffer m_data;
  
  /**
   * C'tor
   */
  public IOLinkTelegram(IOLinkCommand command, int index, int subIndex, ByteBuffer data) {
    
    // Subindex must fit one byte (0 to 255) and index two bytes (0 to 65535); out-of-range values
    // throw before any field is set.
    if (subIndex < 0 || subIndex > 255) {
      throw new IllegalArgumentException("Subindex out of bounds");
    }
    
    if (index < 0 || index > 65535) {
      throw new IllegalArgumentException("Index out of bounds");
    }

    m_command = command;
    m_index = index;
    m_subIndex = subIndex;
    // The buffer is stored by reference, so changing it later changes equals() and hashCode() of
    // this telegram. Command and data may be null.
    m_data = data;
  }

  
  /**
   * Get the command
   * @return the command
   */
  public final IOLinkCommand getCommand() {
    return m_command;
  }

  /**
   * Returns the index
   * 
   * @return the index
   */
  public final int getIndex() {
    return m_index;
  }

  /**
   * Returns the subindex
   * 
   * @return the subindex
   */
  public final int getSubIndex() {
    return m_subIndex;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "IOLinkTelegram [m_command=" + m_command + ", m_index=" + m_index + ", m_subIndex=" + m_subIndex
        + ", m_data=" + m_data + "]";
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_command == null) ? 0 : m_command.hashCode());
    result = prime * result + ((m_data == null) ? 0 : m_data.hashCode());
    result = prime * result + m_index;
    result = prime * result + m_subIndex;

    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final IOLinkTelegram other = (IOLinkTelegram) obj;
    if (m_command == null) {
      if (other.m_command != null)
        return false;
    } else if (!m_command.equals(other.m_command))
      return false;
    if (m_data == null) {
      if (other.m_data != null)
        return false;
    } else if (!m_data.equals(other.m_data))
      return false;
    if (m_index != other.m_index)
      return false;
    if (m_subIndex != other.m_subIndex)
      return false;
    return true;
  }

  /**
   * Get the data to be written
   * @return the data
   */
  public final ByteBuffer getData() {
    return m_data;
  }


  /*
   *  (non-Javadoc)
   * @see de.galrivio.sopas.communication.cola.Telegram#isIOLink()
   */
  @Override
  public boolean isIOLink() {
    // Lets callers detect and convert an IO-Link telegram without an instanceof check.
    return true;
  }
  
  /*
   *  (non-Javadoc)
   * @see de.galrivio.sopas.communication.cola.Telegram#toIOLink()
   */
  @Override
  public IOLinkTelegram toIOLink() {
    return this;
  }
}
