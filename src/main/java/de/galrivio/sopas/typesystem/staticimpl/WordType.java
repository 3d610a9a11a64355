/*
 * Describes a word type whose builder stores its collected elements as a read-only list under
 * PROP_ELEMENTS and then creates the instance.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IWordType;

import java.util.Collections;
import java.util.Map;

/**
 * @see IWordType
 */
public final class WordType extends AbstractXByteType implements IWordType {

    private WordType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends AbstractXByteType.Builder<WordType, Builder> {
        @Override
        public WordType build() {
            // Wrapping the list keeps holders of the built type from adding or removing elements
            // through it.
            getProperties().put(PROP_ELEMENTS, Collections.unmodifiableList(getElements()));
            return new WordType(getProperties());
        }
    }
}
