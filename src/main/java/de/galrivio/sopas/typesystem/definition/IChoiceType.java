package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for one named value of an enum
 */
public interface IChoiceType{

  public String getName();

  public int getValue();
}
