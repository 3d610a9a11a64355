/*
 * IDContType whose content is the IXByteElement list collected by its builder.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDContType;

import java.util.Collections;
import java.util.Map;

public final class DContType extends AbstractXContType implements IDContType {

  private DContType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends AbstractXContType.Builder<DContType, DContType.Builder> {

    @Override
    public DContType build() {
      // Swaps in an unmodifiable view, so element() called on this builder after build() throws
      // UnsupportedOperationException.
      getProperties().put("Elements", Collections.unmodifiableList(getElements()));
      return new DContType(getProperties());
    }
  }
}
