/*
 * Base for IXContType implementations whose content is an ordered list of IXByteElement entries
 * under the "Elements" key. The builder starts that key with an empty mutable list and appends
 * through element(). The concrete build() methods replace the list before construction, and
 * getElements() reads the same key back.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractXContType extends TypeBase implements IXContType {

  protected AbstractXContType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final List<IXByteElement> getElements() {
    return (List<IXByteElement>)getProperties().get("Elements");
  }

  public static abstract class Builder<P extends AbstractXContType, B extends AbstractXContType.Builder<?, ?>>
      extends TypeBase.Builder<AbstractXContType, AbstractXContType.Builder<?, ?>> {

    Builder() {
      super(TypeBase.createDefaultProperties());
      getProperties().put("Elements", new ArrayList<IXByteElement>());
    }

    @SuppressWarnings("unchecked")
    public final B element(final IXByteElement element) {
      // Appends in call order; duplicate elements are kept, and each call returns the builder for
      // chaining.
      getElements().add(element);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    protected final List<IXByteElement> getElements() {
      return (List<IXByteElement>)getProperties().get("Elements");
    }
  }
}
