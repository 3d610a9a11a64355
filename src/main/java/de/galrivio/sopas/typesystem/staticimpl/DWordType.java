/*
 * IDWordType whose content is the IXByteElement list collected by its builder.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDWordType;

import java.util.Collections;
import java.util.Map;

public final class DWordType extends AbstractXByteType implements IDWordType {

  private DWordType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends AbstractXByteType.Builder<DWordType, DWordType.Builder> {

    @Override
    public DWordType build() {
      // Swaps in an unmodifiable view, so element() called on this builder after build() throws
      // UnsupportedOperationException.
      getProperties().put("Elements", Collections.unmodifiableList(getElements()));
      return new DWordType(getProperties());
    }
  }
}
