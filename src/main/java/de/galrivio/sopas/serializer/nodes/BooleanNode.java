/*
 * Holds a single boolean value that starts at the default from its boolean attributes. setValue
 * accepts only a Boolean and hands off to setBoolean, which stores the value and notifies
 * listeners. The node reports itself as a basic boolean type.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDABooleanAttributes;

/**
 * IDANode implementation that covers basic boolean type.
 *
 */
final class BooleanNode extends NodeAdapter {
  private final IDABooleanAttributes m_attributes;
  private boolean m_value;

  /**
   * root level node
   * @param attributes
   */
  BooleanNode(final IDABooleanAttributes attributes) {
    m_attributes = attributes;
    // The initial value comes from the attributes' default, in both constructors.
    m_value = attributes.getDefaultValue();
  }

  /**
   * @param attributes
   * @param parent
   * @param name
   */
  BooleanNode(final IDABooleanAttributes attributes, final IInternalNode parent, final String name) {
    super(parent,name);
    m_attributes = attributes;
    m_value = attributes.getDefaultValue();
  }

  @Override
  public Object getValue() throws DAInvalidTypeException {
    return getBoolean();
  }

  @Override
  public boolean getBoolean() throws DAInvalidTypeException {
    return m_value;
  }

  @Override
  public void setValue(final Object o) throws DAInvalidTypeException, DAInvalidValueException {
    checkType(Boolean.class, o);
    // The object is unboxed after checkType has accepted it as a Boolean.
    setBoolean((Boolean)o);
  }

  @Override
  public void setBoolean(final boolean bool) throws DAInvalidTypeException {
    m_value = bool;
    // Listeners are notified on every call, even when the new value equals the old one.
    getListenerSupport().valueChanged(this);
  }

  @Override
  public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }

  @Override
  public boolean isBasicType() {
    return true;
  }

  @Override
  public boolean isBoolean() {
    return true;
  }
}
