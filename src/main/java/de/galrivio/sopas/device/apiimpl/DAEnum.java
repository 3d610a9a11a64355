package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;

/**
 * This class represents the enum value of a device variable.
 */
public class DAEnum implements IDAEnum
{
  /**
   * The choice values this object describes.
   */
  private IDAChoice[] m_choices;
  
  /**
   * Sets the choices described by this object.
   * @param aChoiceValues  the choice values being described, not <code>null</code>
   */
  public void setChoices(IDAChoice[] aChoiceValues)
  {
    // The array is kept as passed, not copied. It must be set before any other method is called,
    // since they all read m_choices.
    m_choices = aChoiceValues;
  }
  
  /**
   * Returns the choices supported by this variable.
   * @return a new array of choices, not <code>null</code>
   */
  public IDAChoice[] getChoices()
  {
    // The outer array is cloned, so callers can replace entries without affecting this object. The
    // choice objects themselves are shared.
    return m_choices.clone();
  }
  
  /**
   * Search for the choice with the given value.
   * @param value  the value to search for
   * @return the choice with the given value or <code>null</code> if no such choice exists
   */
  public IDAChoice getChoice(int value)
  {
    // Linear search; if several choices have the same value, the first one in array order is
    // returned.
    for (int i = 0; i < m_choices.length; i++)
    {
      if (m_choices[i].getValue() == value)
      {
        return m_choices[i];
      }
    }
    return null;
  }
  
  /**
   * Search for the choice with the given label.
   * @param label  the label to search for, not <code>null</code>
   * @return the choice with the given label or <code>null</code> if no such choice exists
   */
  public IDAChoice getChoice(String label)
  {
    for (int i = 0; i < m_choices.length; i++)
    {
      // Calling equals on the argument means a choice with a null label is simply skipped, but a
      // null argument throws NullPointerException.
      if (label.equals(m_choices[i].getLabel()))
      {
        return m_choices[i];
      }
    }
    return null;
  }
  
  /**
   * Dump the contents of this class (for debugging purposes).
   * @return a dump for this object
   */
  public String toString()
  {
    StringBuilder text = new StringBuilder("[DAEnum, ");
    for (int i = 0; i < m_choices.length; i++)
    {
      text.append(m_choices[i]);
      // The separator goes only between entries, e.g. three choices a, b, c give "[DAEnum, a, b,
      // c]".
      if (i < m_choices.length - 1)
      {
        text.append(", ");
      }
    }
    text.append("]");
    return text.toString();
  }
}
