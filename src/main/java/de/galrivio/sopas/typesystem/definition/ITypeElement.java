package de.galrivio.sopas.typesystem.definition;

/**
 * Generic basic interface for the SDDL derived type system
 */
public interface ITypeElement{

  public boolean isStruct();

  public boolean isArray();

  public boolean isBasicType();

  /**
   * Check the matching isX() first, as equalsIgnoreValue does before converting.
   */
  public IStructType toStruct();

  public IArrayType toArray();

  public IBasicTypeType toBasicType();

  public String getName();

}
