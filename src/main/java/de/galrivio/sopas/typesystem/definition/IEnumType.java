package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Definition for a choice type element
 */
public interface IEnumType{

  /**
   * Default value as defined in the SDDL
   * @return the choice index
   */
  public int getDefaultValue();

  /**
   * List of SDDL defined choices for the enum value.
   * @return choice list
   */
  public List<IChoiceType> getChoices();

}
