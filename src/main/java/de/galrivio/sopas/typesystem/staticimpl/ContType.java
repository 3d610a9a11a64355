/*
 * IContType whose content is the IXByteElement list collected by its builder.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IContType;

import java.util.Collections;
import java.util.Map;

public final class ContType extends AbstractXContType implements IContType {

  private ContType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends AbstractXContType.Builder<ContType, ContType.Builder> {

    @Override
    public ContType build() {
      // Swaps in an unmodifiable view, so element() called on this builder after build() throws
      // UnsupportedOperationException.
      getProperties().put("Elements", Collections.unmodifiableList(getElements()));
      return new ContType(getProperties());
    }
  }
}
