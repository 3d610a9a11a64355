package de.galrivio.sopas.typesystem.staticimpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Type-Base-Class from which all current active type-classes of the typesystem-pattern have to be derived.
 *
 * @see VariableType
 * @see BasicType, StructType and ArrayType
 */
abstract class TypeBase {
    // basic types

    static final String PROP_NUMBER = "Number";

    /**
     * Variablenname
     *
     * @see IVariableType
     */
    static final String PROP_NAME = "Name";

    /**
     * Vollständiger Variablenname
     *
     * @see IVariableType
     */
    static final String PROP_FULL_NAME = "FullName";

    /**
     * Variablenname im Telegramm
     *
     * @see IVariableType
     */
    static final String PROP_COMMUNICATION_NAME = "CommunicationName";

    /**
     * Data-type of a variable (according to BasicType, StructType, ArrayType).
     *
     * @see IVariableType
     */
    static final String PROP_TYPE = "Type";
    
    /**
     * Interner Variablenindex
     *
     * @see IVariableType
     */
    static final String PROP_VARIABLE_INDEX = "VariableIndex";

    /**
     * Optional
     * Variablendefaultwert
     */
    static final String PROP_DEFAULTVALUE = "DefaultValue";

    /**
     * Optional
     *
     * @see IVariableType
     */
    static final String PROP_MINVALUE = "MinValue";

    /**
     * Optional
     *
     * @see IVariableType
     */
    static final String PROP_MAXVALUE = "MaxValue";

    /**
     * Interner Index für Events
     *
     * @see IVariableType
     */
    static final String PROP_EVENT_INDEX = "EventIndex";

    /**
     * Present/Absent of Event-Messaging.
     *
     * @see IVariableType
     */
    static final String PROP_PROVIDE_EVENT = "ProvideEvent";

    /**
     * Access reference required for writing.
     *
     * @see IVariableType
     */
    static final String PROP_WRITE_ACCESS_REF = "WriteAccessRef";

    /**
     * Access reference required for viewing.
     *
     * @see IVariableType
     */
    static final String PROP_VIEW_ACCESS_REF = "ViewAccessRef";

    /**
     * [Bool] (default = true)
     * Defines, if variable will be in hash calculation.
     *
     * @see IVariableType
     */
    static final String PROP_SYNC_RELEVANT = "SyncRelevant";

    /**
     * Name der Konfigurationsdatei
     */
    static final String PROP_FILENAME = "FileName";

    /**
     * [Bool] (default = false)
     * Hash synchronisation flag.
     *
     * @see IVariableType
     */
    static final String PROP_HASH_SYNC = "HashSync";

    /**
     * These strings are keys into one property map per type, so each value must stay distinct; two
     * constants with the same text would overwrite each other's entries.
     */
    static final String PROP_DEFAULTTYPE = "DefaultType";

    static final String PROP_VALUE = "Value";

    /**
     * An array always consists of elements of one and the same type.
     */
    static final String PROP_CHILD_TYPE = "ChildType";

    static final String PROP_FIXEDPOINT_BASE = "FixedPointBase";

    static final String PROP_FIXEDPOINT_POSITION = "FixedPointPosition";

    /**
     * Whether the element has a fixed length.
     */
    static final String PROP_FIXED_LENGTH = "HasFixedLength";

    /**
     * The physical unit of a value.
     */
    public static final String PROP_PHYSICAL_UNIT = "PhysicalUnit";

    /**
     * The factor in relation to the SI unit
     */
    public static final String PROP_PHYSICAL_UNIT_FACTOR = "PhysicalUnitFactor";

    /**
     * Länge des Elements in Bits
     */
    static final String PROP_LENGTH_BITS = "LengthBits";

    /**
     * Breite des Elements in Bits
     */
    static final String PROP_WIDTH = "Width";

    /**
     * Stringlänge
     */
    static final String PROP_MAX_LENGTH = "MaxLength";

    /**
     * @see IBasicTypeType#getEncoding()
     */
    static final String PROP_ENCODING = "Encoding";


    static final String PROP_ASYNCHRONOUS = "Asynchronous";

    static final String PROP_EXECUTION_TIMEOUT = "ExecutionTimeout";

    static final String PROP_INVOCATION_ACCESS_REF = "InvocationAccessRef";

    // mapping types

    /**
     * Elements of a composite type.
     */
    static final String PROP_ELEMENTS = "Elements";

    static final String PROP_PARAMETER = "Parameter";

    static final String PROP_RETURN_VALUE = "ReturnValue";

    /**
     * Type of a method.
     */
    static final String PROP_METHOD_TYPE = "MethodType";

    /**
     *
     * @see IMethodType#getMethodIndex()
     */
    static final String PROP_METHOD_INDEX = "MethodIndex";

    /**
     * Read/write direction of a variable.
     *
     * @see IVariableType
     */
    static final String PROP_RW_DIRECTION = "RwDirection";

    /**
     * Names of the variables in the refresh list.
     */
    static final String PROP_REFRESH_LIST = "RefreshList";

    static final String PROP_STRUCT = "Struct";

    /**
     * A read-only view over the builder's map. Values are stored as Object and cast back by each
     * getter, so a value of the wrong type only fails when it is read.
     */
    private final Map<String, ? super Object> m_properties;

    TypeBase (final Map<String, ? super Object> properties){
        // unmodifiableMap wraps rather than copies. Later puts through the builder that owns this
        // map stay visible here, and only writes through this reference are rejected.
        m_properties = Collections.unmodifiableMap(properties);
    }

    final Map<String, ? super Object> getProperties() {
        // Any put on the returned map throws UnsupportedOperationException. Mutable values held in
        // it, such as sets, can still be changed.
        return m_properties;
    }

    /**
     * Derived classes declare their own default properties.
     *
     * @return a {@code Map}
     */
    static Map<String, ? super Object> createDefaultProperties() {
        // Returns a fresh HashMap on every call, so each builder gets its own map. These static
        // methods are hidden, not overridden, so callers must name the class whose defaults they
        // want.
        return new HashMap<>();
    }

    /**
     * P is the type produced and B is the concrete builder, so setters declared in a superclass
     * can return the subclass builder for chaining.
     */
    static abstract class Builder<P extends TypeBase, B extends Builder<?, ?>> {
        private final Map<String, ? super Object> m_properties;

        Builder(final Map<String, ? super Object> properties) {
            // The map is kept as given, not copied. Every setter writes into this same map, which
            // build() later hands to the product.
            m_properties = properties;
        }

        final Map<String, ? super Object> getProperties() {
            return m_properties;
        }

        abstract P build();
    }
}
