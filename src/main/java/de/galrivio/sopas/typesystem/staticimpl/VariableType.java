/*
 * Describes a variable, holding its name, index and element type plus naming, default value,
 * event, access, sync and refresh settings in one property map. The builder's constructor writes
 * the three required values on top of the defaults from createDefaultProperties, its fluent
 * setters overwrite single keys, and build hands the map to the private constructor, which wraps
 * it read-only. Each getter casts the value under its key back to the declared type.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Diese Class entspricht dem Data-Element "Variablen"
 *
 * @see IVariableType
 */
public final class VariableType extends TypeBase implements IVariableType {

    /**
     * Name, variable index and type are absent here because the builder constructor always writes
     * them; every other key gets a value so unboxing getters such as getEventIndex never meet a
     * missing key and throw NullPointerException.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        defaultProperties.put(PROP_FULL_NAME,         null);
        defaultProperties.put(PROP_COMMUNICATION_NAME,null);

        defaultProperties.put(PROP_DEFAULTVALUE,      null);

        // An event index of -1 is the default, set together with NO_EVENT and kept until
        // eventIndex overwrites it.
        defaultProperties.put(PROP_EVENT_INDEX,       -1);
        defaultProperties.put(PROP_PROVIDE_EVENT,     IVariableType.EventType.NO_EVENT);
        defaultProperties.put(PROP_RW_DIRECTION,      IVariableType.RWDirection.BIDIRECTIONAL);
        defaultProperties.put(PROP_VIEW_ACCESS_REF,   0);
        defaultProperties.put(PROP_WRITE_ACCESS_REF,  0);

        defaultProperties.put(PROP_SYNC_RELEVANT,     true);
        defaultProperties.put(PROP_HASH_SYNC,         false);

        // Each call creates a new HashSet, so variables from separate builders never share a
        // refresh set; the read-only map wrapper does not make this set itself read-only.
        defaultProperties.put(PROP_REFRESH_LIST,      new HashSet<String>());

        return defaultProperties;
    }

    private VariableType(final Map<String, ? super Object> properties) {
        super(properties);
    }


    /** {@inheritDoc} */
    @Override
    public String getName() {
        return (String) getProperties().get(PROP_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public String getFullName() {
        return (String) getProperties().get(PROP_FULL_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public String getCommunicationName() {
        return (String) getProperties().get(PROP_COMMUNICATION_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public int getVariableIndex() {
        return (int) getProperties().get(PROP_VARIABLE_INDEX);
    }

    /** {@inheritDoc} */
    @Override
    public ITypeElement getType() {
        return (ITypeElement) getProperties().get(PROP_TYPE);
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultValue() {
        // The value is returned as the text given to defaultValue, not converted to the element
        // type.
        return (String)getProperties().get(PROP_DEFAULTVALUE);
    }

    /** {@inheritDoc} */
    @Override
    public int getEventIndex() {
        return (int) getProperties().get(PROP_EVENT_INDEX);
    }

    /** {@inheritDoc} */
    @Override
    public EventType getProvideEvent() {
        return (EventType)getProperties().get(PROP_PROVIDE_EVENT);
    }

    /** {@inheritDoc} */
    @Override
    public RWDirection getRWDirection() {
        return (RWDirection)getProperties().get(PROP_RW_DIRECTION);
    }

    /** {@inheritDoc} */
    @Override
    public int getViewAccessRef() {
        return (int)getProperties().get(PROP_VIEW_ACCESS_REF);
    }

    /** {@inheritDoc} */
    @Override
    public int getWriteAccessRef() {
        return (int) getProperties().get(PROP_WRITE_ACCESS_REF);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDefaultValue() {
        // the key is always present (null by default), so check the value
        return getProperties().get(PROP_DEFAULTVALUE) != null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasHashSync() {
        // Unboxing cannot meet null: the default is false and the setter takes a primitive
        // boolean.
        return (boolean)getProperties().get(PROP_HASH_SYNC);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSyncRelevant() {
        return (boolean)getProperties().get(PROP_SYNC_RELEVANT);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getRefreshList() {
        // Returns the stored set itself, not a copy; a null passed to refreshList comes back as
        // null.
        return (Set<String>)getProperties().get(PROP_REFRESH_LIST);
    }


    public final static class Builder extends TypeBase.Builder<VariableType, Builder> {
        /**
         * The three arguments are the values without defaults and are written after the defaults,
         * so every built variable has a name, index and type key, though name or type is null if
         * passed as null.
         */
        public Builder(final String name, final int variableIndex, final ITypeElement type) {
            super(createDefaultProperties());

            getProperties().put(PROP_NAME,         name);
            getProperties().put(PROP_VARIABLE_INDEX, variableIndex);
            getProperties().put(PROP_TYPE,         type);
        }

        /**
         * Each setter overwrites one key in the builder's map and returns the same builder, so
         * calls chain and a repeated call keeps only the last value.
         */
        public final Builder fullName(final String fullName) {
            getProperties().put(PROP_FULL_NAME, fullName);
            return this;
        }

        public final Builder communicationName(final String communicationName) {
            getProperties().put(PROP_COMMUNICATION_NAME, communicationName);
            return this;
        }

        public final Builder defaultValue(final String defaultValue) {
            getProperties().put(PROP_DEFAULTVALUE, defaultValue);
            return this;
        }

        public final Builder eventIndex(final int eventIndex) {
            getProperties().put(PROP_EVENT_INDEX, eventIndex);
            return this;
        }

        public final Builder provideEvent(final EventType type) {
            getProperties().put(PROP_PROVIDE_EVENT, type);
            return this;
        }

        public final Builder rwDirection(final RWDirection rwDirection) {
            getProperties().put(PROP_RW_DIRECTION, rwDirection);
            return this;
        }

        public final Builder viewAccessRef(final int viewAccessRef) {
            getProperties().put(PROP_VIEW_ACCESS_REF, viewAccessRef);
            return this;
        }

        public final Builder writeAccessRef(final int writeAccessRef) {
            getProperties().put(PROP_WRITE_ACCESS_REF, writeAccessRef);
            return this;
        }

        /**
         * The given set is stored by reference, replacing the default empty set, so later changes
         * the caller makes to it show through getRefreshList.
         */
        public final Builder refreshList(final Set<String> refreshList) {
            getProperties().put(PROP_REFRESH_LIST, refreshList);
            return this;
        }

        public final Builder hashSync(final boolean hashSync) {
            getProperties().put(PROP_HASH_SYNC, hashSync);
            return this;
        }

        public final Builder syncRelevant(final boolean syncRelevant) {
            getProperties().put(PROP_SYNC_RELEVANT, syncRelevant);
            return this;
        }

        @Override
        public VariableType build(){
            return new VariableType(getProperties());
        }
    }
}
