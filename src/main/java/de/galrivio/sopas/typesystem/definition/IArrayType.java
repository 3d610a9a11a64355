package de.galrivio.sopas.typesystem.definition;

/**
 * Array type
 */
public interface IArrayType extends ITypeElement{

  public enum LengthBits {
    _16, _32;
    /**
     * Maps exactly "16" or "32" to the matching constant. Any other text, including null, empty or
     * padded input such as " 32", yields _16 instead of an error, so an unknown width silently
     * becomes 16 bits.
     */
    public static LengthBits fromString (final String number) {
      if("16".equals(number)){
        return _16;
      }else if("32".equals(number)){
        return _32;
      }else{
        return _16;
      }
    }
  }
  /**
   * Length prefix for variable arrays
   * @return number of bits for the array length, only _16 or _32
   */
  public abstract LengthBits getLengthBits();

  /**
   * Type of the array elements
   * @return element type
   */
  public abstract ITypeElement getChildType();

  /**
   * Maximum size of the array or exact size if fixed length
   * @return maximum number of array elements
   */
  public int getMaxLength();

  /**
   * Flag indicating if the array has fixed length (see {@link #getMaxLength()} for array size) or variable length
   * @return true for fixed length arrays, false for variable length arrays
   */
  public boolean isFixedLength();

  /**
   * Default value of the array, encoded as a string
   * @return array default value as defined in the SDDL
   */
  public String getDefaultValue();

}
