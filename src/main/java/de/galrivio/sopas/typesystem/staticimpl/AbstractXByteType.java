/*
 * Base for types whose content is an ordered list of IXByteElement entries, kept in the property
 * map under "Elements". The nested builder seeds that key with an empty mutable list and appends
 * to it through element(). Concrete builders decide in build() which list the finished type
 * exposes, and getElements() on the type reads the same key back.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractXByteType extends TypeBase implements IAbstractXByteType {

  protected AbstractXByteType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final List<IXByteElement> getElements() {
    // Unchecked cast of whatever the builder left under "Elements", so element order is the order
    // of the element() calls.
    return (List<IXByteElement>)getProperties().get("Elements");
  }

  public static abstract class Builder<P extends AbstractXByteType, B extends AbstractXByteType.Builder<?, ?>>
      extends TypeBase.Builder<AbstractXByteType, AbstractXByteType.Builder<?, ?>> {

    Builder() {
      super(TypeBase.createDefaultProperties());
      getProperties().put("Elements", new ArrayList<IXByteElement>());
    }

    @SuppressWarnings("unchecked")
    public final B element(final IXByteElement element) {
      // Appends in call order; duplicates and nulls go into the ArrayList unchanged.
      getElements().add(element);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    protected final List<IXByteElement> getElements() {
      return (List<IXByteElement>)getProperties().get("Elements");
    }
  }
}
