package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a method that can be called on a device.
 */
public final class MethodInType extends TypeBase implements IMethodInType
{

    /**
     * Defaults for every optional method property. Name and MethodIndex have none; only the
     * Builder constructor sets them.
     */
    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        properties.put("CommunicationName", null);
        properties.put("ExecutionTimeout", 5000);
        properties.put("InvocationAccessRef", 0);
        properties.put("Parameter", null);
        properties.put("ReturnValue", null);
        properties.put("Asynchronous", false);
        properties.put("MethodType", IMethodInType.MethodType.NORMAL);
        // A fresh set is created per call, so builders never share the default refresh list.
        properties.put("RefreshList", new HashSet<String>());

        return properties;
    }

    private MethodInType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public int getMethodIndex()
    {
        // Unboxes the value. MethodIndex is always present for instances made by the Builder,
        // whose constructor sets it.
        return (Integer)getProperties().get("MethodIndex");
    }

    @Override
    public String getName()
    {
        return (String)getProperties().get("Name");
    }

    @Override
    public String getCommunicationName()
    {
        return (String)getProperties().get("CommunicationName");
    }

    @Override
    public int getExecutionTimeout()
    {
        // ExecutionTimeout defaults to 5000 and its setter takes a primitive, so this unboxing
        // never sees null.
        return (Integer)getProperties().get("ExecutionTimeout");
    }

    @Override
    public int getInvocationAccessRef()
    {
        return (Integer)getProperties().get("InvocationAccessRef");
    }

    @Override
    public IParameterType getParameter()
    {
        return (IParameterType)getProperties().get("Parameter");
    }

    @Override
    public IReturnValueType getReturnValue()
    {
        return (IReturnValueType)getProperties().get("ReturnValue");
    }

    @Override
    public boolean hasParameter()
    {
        // A null Parameter, which is the default, means the method has no parameter.
        return getParameter() != null;
    }

    @Override
    public boolean hasReturnValue()
    {
        // In the same way, a null ReturnValue, the default, means there is no return value.
        return getReturnValue() != null;
    }

    @Override
    public boolean isAsynchronous()
    {
        return (Boolean)getProperties().get("Asynchronous");
    }

    @Override
    public IMethodInType.MethodType getMethodType()
    {
        return (IMethodInType.MethodType)getProperties().get("MethodType");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getRefreshList()
    {
        return (Set<String>)getProperties().get("RefreshList");
    }

    @Override
    public boolean hasExecutionTimeout()
    {
        // Always true, because ExecutionTimeout has a default and its setter cannot store null.
        return true;
    }

    /**
     * Builder for the MethodInType.
     * <p>
     * The following properties have default values:
     * <ul>
     * <li>communicationName: null</li>
     * <li>executionTimeout: 5000</li>
     * <li>invocationAccessRef: 0</li>
     * <li>parameter: null</li>
     * <li>returnValue: null</li>
     * <li>asynchronous: false</li>
     * <li>methodType: NORMAL</li>
     * <li>refreshList: empty set (&#123;&#125;)</li>
     * </ul>
     * </p>
     */
    public static final class Builder extends TypeBase.Builder<MethodInType, Builder>
    {

        /**
         * Name and methodIndex are required here; they are the only properties without a default.
         */
        public Builder(final String name, final int methodIndex)
        {
            super(MethodInType.createDefaultProperties());

            getProperties().put("Name", name);
            getProperties().put("MethodIndex", methodIndex);
        }

        /**
         * Sets the communication name for this object.
         *
         * @param communicationName communication name
         * @return this builder, for easy command chaining
         */
        public final Builder communicationName(final String communicationName)
        {
            // Null is accepted and matches the default.
            getProperties().put("CommunicationName", communicationName);

            return this;
        }

        /**
         * Sets the execution timeout for this object.
         *
         * @param executionTimeout execution timeout
         * @return this builder, for easy command chaining
         */
        public final Builder executionTimeout(final int executionTimeout)
        {
            // Any int is stored unchecked, including zero or a negative value.
            getProperties().put("ExecutionTimeout", executionTimeout);

            return this;
        }

        /**
         * Sets the invocation access reference for this object.
         *
         * @param invocationAccessRef invocation access reference
         * @return this builder, for easy command chaining
         */
        public final Builder invocationAccessRef(final int invocationAccessRef)
        {
            getProperties().put("InvocationAccessRef", invocationAccessRef);

            return this;
        }

        /**
         * Sets the asynchronous status for this object.
         *
         * @param asynchronous asynchronous status
         * @return this builder, for easy command chaining
         */
        public final Builder asynchronous(final boolean asynchronous)
        {
            getProperties().put("Asynchronous", asynchronous);

            return this;
        }

        /**
         * Sets the parameter type for this object.
         *
         * @param parameter parameter type
         * @return this builder, for easy command chaining
         */
        public final Builder parameter(final IParameterType parameter)
        {
            getProperties().put("Parameter", parameter);

            return this;
        }

        /**
         * Sets the return value type for this object.
         *
         * @param returnValue return value type
         * @return this builder, for easy command chaining
         */
        public final Builder returnValue(final IReturnValueType returnValue)
        {
            getProperties().put("ReturnValue", returnValue);

            return this;
        }

        /**
         * Sets the method type for this object.
         *
         * @param methodType method type
         * @return this builder, for easy command chaining
         */
        public final Builder methodType(final IMethodInType.MethodType methodType)
        {
            getProperties().put("MethodType", methodType);

            return this;
        }

        /**
         * Sets the refresh list for this object.
         *
         * @param refreshList refresh list
         * @return this builder, for easy command chaining
         */
        public final Builder refreshList(final Set<String> refreshList)
        {
            // Replaces the default empty set. Passing null makes getRefreshList return null.
            getProperties().put("RefreshList", refreshList);

            return this;
        }

        @Override
        public MethodInType build()
        {
            return new MethodInType(getProperties());
        }
    }
}
