/*
 * Holds one choice from an enumeration given by choice attributes, starting at the attributes'
 * default choice. setChoice and setValue accept a choice only if the enumeration has one with the
 * same number and label. They store the enumeration's own choice object and notify listeners.
 * setChoiceValue sets the choice by number alone and does not call the listeners.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.apiimpl.DAChoice;

final class EnumNode extends NodeAdapter {

  private final IDAChoiceAttributes m_attributes;
  private IDAChoice m_value;

  EnumNode(final IDAChoiceAttributes attributes) {
    m_attributes = attributes;
    m_value = m_attributes.getDefaultValue();
  }

  EnumNode(final IDAChoiceAttributes attributes, final IInternalNode parent, final String name) {
    super(parent, name);
    m_attributes = attributes;
    m_value = m_attributes.getDefaultValue();
  }

  @Override
  public IDAChoice getChoice() throws DAInvalidTypeException {
    return m_value;
  }

  @Override
  public Object getValue() throws DAInvalidTypeException {
    return getChoice();
  }

  @Override
  public void setChoice(final IDAChoice value) throws DAInvalidTypeException, DAInvalidValueException {

    // value must not be null, because its number is read for the lookup; a value numbered 2 whose
    // label differs from the enumeration's choice 2 fails the label test and changes nothing.
    final IDAChoice choice = m_attributes.getEnum().getChoice(value.getValue());
    if ((choice == null) || (choice.getValue() != value.getValue()) || !choice.getLabel().equals(value.getLabel())) {
      throw new DAInvalidValueException("Value not in range");
    }
    // The enumeration's instance is kept, not the caller's, so getChoice returns an object taken
    // from the attributes.
    m_value = choice;
    this.getListenerSupport().valueChanged(this);
  }

  @Override
  public void setValue(final Object value) throws DAInvalidTypeException, DAInvalidValueException {
    // The cast needs a DAChoice, while setChoice itself takes any IDAChoice.
    checkType(DAChoice.class, value);
    setChoice((DAChoice) value);
  }

  int getChoiceValue() {
    return m_value.getValue();
  }

  void setChoiceValue(final int choiceValue) throws DAInvalidValueException {

    // An unknown number throws and keeps the old choice.
    final IDAChoice choice = m_attributes.getEnum().getChoice(choiceValue);
    if (choice == null) {
      throw new DAInvalidValueException("Value not in range");
    }
    m_value = choice;
  }

  @Override
  public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }

  /**
   * FileValueParser's choice branch writes this node as the choice's number and reads it back with
   * Integer.parseInt.
   */
  @Override
  public boolean isBasicType() {
    return true;
  }

  @Override
  public boolean isChoice() {
    return true;
  }
}
