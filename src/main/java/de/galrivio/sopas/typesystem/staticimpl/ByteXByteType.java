/*
 * IByteType whose content is the IXByteElement list collected by its builder.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IByteType;

import java.util.Collections;
import java.util.Map;

public final class ByteXByteType extends AbstractXByteType implements IByteType {

  private ByteXByteType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends AbstractXByteType.Builder<ByteXByteType, ByteXByteType.Builder> {

    @Override
    public ByteXByteType build() {
      // Freezes the list before construction; the builder's map then holds the unmodifiable view,
      // so a later element() call throws UnsupportedOperationException.
      getProperties().put("Elements", Collections.unmodifiableList(getElements()));
      return new ByteXByteType(getProperties());
    }
  }
}
