package de.galrivio.sopas.typesystem.definition;

import java.nio.charset.Charset;

/**
 * Definition for a string type element
 */
public interface IStringType extends IBasicTypeElement{

  /**
   * Length prefix for non fixed strings
   * @return Number of bits for the string length
   */
  public IArrayType.LengthBits getLengthBits();

  /**
   * Default value for the string as defined by the SDDL
   * @return string default value
   */
  public String getDefaultValue();

  /**
   * Maximum allowed length of the string
   * @return maximum allowed length of the string 
   */
  public int getMaxLength();

  /**
   * String encoding
   * @return string encoding
   */
  public Charset getEncoding();

  /**
   * Check if the strings should be exactly of max length.
   * @return true if the string should use all its allocated memory, false if variable length
   */
  public boolean hasFixedLength();

}
