package de.galrivio.sopas.typesystem.definition;

/**
 * Element type that wraps a single basic type
 */
public interface IBasicTypeType extends ITypeElement{

  /**
   * The wrapped basic type
   * @return basic type
   */
  public IBasicTypeElement getType();
}
