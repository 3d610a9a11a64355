/*
 * Wraps a parsed device model, its identity and an optional set of condition definitions into one
 * queryable device description. Every variable, method, event and file lookup or listing goes to a
 * single AdapterFactory built from the device's CID, together with this description's variant
 * filter. Conditions are read once, at construction. Each one is renamed according to its type
 * prefix, given an enum type, bound to an evaluator whose implementing class is loaded through the
 * supplied class loader, and stored under its new name. The condition map and the user-level
 * definition do not change after construction.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.ConditionDescription.Builder;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.internal.UserLevelDefinition;
import de.galrivio.sopas.scl.internal.conditions.ClassicConditionEvaluator;
import de.galrivio.sopas.scl.internal.conditions.DANodeConditionEvaluator;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions.Condition;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions.Condition.EvaluationTarget;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions.Condition.UsedVariable;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JaxbDeviceDescription objects holds the information of a device's description.
 */
final class JaxbDeviceDescription implements IDeviceDescription, IJaxbDeviceDescription
{
    /**
     * Local condition names have SPEC_LOCAL_PREFIX swapped for this prefix when stored, so
     * "bLocalCondition_Foo" is kept as "__LOCAL_CONDITION__Foo".
     */
    public static final String LOCAL_CONDITION_NAME_PREFIX = "__LOCAL_CONDITION__";
    public static final String SPEC_LOCAL_PREFIX = "bLocalCondition_";
    /**
     * Write condition names have SPEC_WRITE_PREFIX swapped for this prefix, so
     * "bWriteCondition_Foo" is kept as "__WRITE_CONDITION__Foo".
     */
    public static final String WRITE_CONDITION_NAME_PREFIX = "__WRITE_CONDITION__";
    /**
     * Removed from Validity condition names, so "bGlobalCondition_Foo" is stored simply as "Foo".
     */
    public static final String SPEC_GLOBAL_PREFIX = "bGlobalCondition_";
    public static final String SPEC_WRITE_PREFIX = "bWriteCondition_";

    /**
     * A condition whose calling convention equals this string gets a DANodeConditionEvaluator and
     * a method taking two Maps. Any other value, including null, gets the classic evaluator and a
     * method taking one Map.
     */
    private static final String CONDITION_CALLING_CONVENTION_DEVICEAPI = "DeviceAPI";
    private static final String CONDITION_TYPE_FRONTEND = "Frontend";
    private static final String CONDITION_TYPE_LOCAL = "Local";
    private static final String CONDITION_TYPE_VALIDITY = "Validity";
    private static final String CONDITION_TYPE_WRITE = "Write";

    /**
     * Prepended to the condition's name as declared, not the renamed one, to find its method; for
     * example "eval_bLocalCondition_Foo".
     */
    private static final String CONDITION_METHODNAME_PREFIX = "eval_";

    private final Device m_device;
    private final IAdapterFactory m_adapterFactory;
    private final IDeviceIdent m_deviceIdent;
    private final IVariantFilter m_variantFilter;
    /**
     * Keyed by the renamed condition name, not by the name written in the conditions data.
     */
    private final Map< String, ConditionDescription > m_conditions;
    private final IUserLevelDefinition m_userlevelDefinition;

    JaxbDeviceDescription( final Device device, final IDeviceIdent identification, final Conditions conditions,
            final ClassLoader classloader )
    {
        // A filter built with -1 accepts every request, so this constructor applies no variant
        // restriction.
        this( device, identification, conditions, classloader, new VariantFilter( -1 ) );
    }

    JaxbDeviceDescription( final Device device, final IDeviceIdent identification, final Conditions conditions,
            final ClassLoader classloader, final IVariantFilter variantFilter )
    {
        m_device = device;
        // Must be assigned before createConditions runs. Classic evaluators resolve their used
        // variables through getVariable, which reads this factory and m_variantFilter.
        m_adapterFactory = new AdapterFactory( device.getIFD().getCID() );
        m_deviceIdent = identification;
        m_variantFilter = variantFilter;
        // Building evaluators needs both the conditions and a class loader; if either is null, the
        // description has no conditions at all.
        if ( conditions != null && classloader != null )
        {
            m_conditions = createConditions( conditions, classloader );
        }
        else
        {
            m_conditions = Collections.emptyMap();
        }

        // A device without user-level data leaves getUserLevelDefinition returning null.
        if ( m_device.getUserLevel() != null )
        {
            m_userlevelDefinition = new UserLevelDefinition( m_device.getUserLevel() );
        }
        else
        {
            m_userlevelDefinition = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceIdent getDeviceIdent()
    {
        return m_deviceIdent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IVariableType getVariable( final String name )
    {
        return m_adapterFactory.createVariableAdapter( name, m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< String > listVariables()
    {
        return m_adapterFactory.listVariables( m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMethodInType getMethod( final String name )
    {
        return m_adapterFactory.createMethodAdapter( name, m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< String > listMethods()
    {
        return m_adapterFactory.listMethods( m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IEventOutType getEvent( final String name )
    {
        return m_adapterFactory.createEventAdapter( name, m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< String > listEvents()
    {
        return m_adapterFactory.listEvents( m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFileType getFile( final String name )
    {
        return m_adapterFactory.createFileAdapter( name, m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< String > listFiles()
    {
        return m_adapterFactory.listFiles( m_variantFilter );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConditionDescription getCondition( final String name )
    {
        // Expects the stored name, for example "Foo" for a global condition declared as
        // "bGlobalCondition_Foo". Unknown names give null.
        return m_conditions.get( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< String > listConditions()
    {
        // Read-only view over the live key set; callers cannot add or remove conditions through
        // it.
        return Collections.unmodifiableCollection( m_conditions.keySet() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IUserLevelDefinition getUserLevelDefinition()
    {
        return m_userlevelDefinition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IVariantFilter getVariantFilter()
    {
        return m_variantFilter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Device getJaxbDevice()
    {
        return m_device;
    }

    @Override
    public String toString()
    {
        // Depends on a non-null device ident; a null ident makes this throw NullPointerException.
        return m_deviceIdent.toString();
    }

    /**
     * Builds one ConditionDescription per declared condition; when two conditions end up with the
     * same stored name, the later one replaces the earlier. A condition with an unrecognised type
     * makes resolveType throw, which aborts the whole constructor.
     */
    private Map< String, ConditionDescription > createConditions( final Conditions conditions,
            final ClassLoader classloader )
    {
        final HashMap< String, ConditionDescription > result = new HashMap<>();
        for ( final Condition cond : conditions.getCondition() )
        {
            String name = cond.getName();
            // A prefix is handled only when both the type and the prefix match. For example, a
            // Local condition named "bGlobalCondition_X" keeps its name unchanged. String.replace
            // replaces every occurrence of the prefix, not only the leading one.
            if ( CONDITION_TYPE_VALIDITY.equals( cond.getType() ) && name.startsWith( SPEC_GLOBAL_PREFIX ) )
            {
                name = name.replace( SPEC_GLOBAL_PREFIX, "" );
            }
            else if ( CONDITION_TYPE_LOCAL.equals( cond.getType() ) && name.startsWith( SPEC_LOCAL_PREFIX ) )
            {
                name = name.replace( SPEC_LOCAL_PREFIX, LOCAL_CONDITION_NAME_PREFIX );
            }
            else if ( CONDITION_TYPE_WRITE.equals( cond.getType() ) && name.startsWith( SPEC_WRITE_PREFIX ) )
            {
                name = name.replace( SPEC_WRITE_PREFIX, WRITE_CONDITION_NAME_PREFIX );
            }
            else if ( !CONDITION_TYPE_FRONTEND.equals( cond.getType() ) )
            {
                // not conform...
            }

            // The evaluator is created from cond itself, so its method lookup uses the name as
            // declared rather than the renamed one.
            final Builder builder =
                    new ConditionDescription.Builder( name, resolveType( cond.getType() ), createEvaluator( cond,
                            classloader ) );
            // Only used variables and evaluation targets are recorded here; used conditions in the
            // same list are passed over.
            for ( final Object obj : cond.getUsedVariableOrUsedConditionOrEvaluationTarget() )
            {
                if ( obj instanceof UsedVariable )
                {
                    final UsedVariable used = (UsedVariable)obj;
                    builder.usedVariable( used.getName() );
                }
                else if ( obj instanceof EvaluationTarget )
                {
                    final EvaluationTarget evalTarget = (EvaluationTarget)obj;
                    builder.evaluationTarget( evalTarget.getName() );
                }
            }
            result.put( name, builder.build() );
        }
        return result;
    }

    /**
     * Maps the four known type strings to enum values; any other string, including null, throws
     * IllegalStateException.
     */
    private static ConditionDescription.Type resolveType( final String condType )
    {
        if ( CONDITION_TYPE_FRONTEND.equals( condType ) )
        {
            return ConditionDescription.Type.FRONTEND;
        }
        else if ( CONDITION_TYPE_LOCAL.equals( condType ) )
        {
            return ConditionDescription.Type.LOCAL;
        }
        else if ( CONDITION_TYPE_VALIDITY.equals( condType ) )
        {
            return ConditionDescription.Type.VALIDITY;
        }
        else if ( CONDITION_TYPE_WRITE.equals( condType ) )
        {
            return ConditionDescription.Type.WRITE;
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    // SERVICE PATTERN
    // As the implementing class is loaded via the classloader given to the parser
    private ConditionEvaluator createEvaluator( final Condition cond, final ClassLoader classloader )
    {
        // Null when loading or instantiation failed; in that case a warning has already been
        // logged.
        final Object impl = getConditionInstance( cond, classloader );

        if ( CONDITION_CALLING_CONVENTION_DEVICEAPI.equals( cond.getCallingConvention() ) )
        {
            return new DANodeConditionEvaluator( impl, getConditionMethod( cond, impl ) );
        }
        return new ClassicConditionEvaluator( impl, getConditionMethod( cond, impl ), getRelatedVariables( cond ) );
    }

    /**
     * Loads the named class through the given loader and creates it with its public no-argument
     * constructor. Any failure is logged at WARNING and yields null instead of propagating.
     */
    private static Object getConditionInstance( final Condition cond, final ClassLoader classloader )
    {
        try
        {
            final Class< ? > clazz = classloader.loadClass( cond.getImplementingClass() );
            return clazz.newInstance();
        }
        catch ( final Exception e )
        {
            Logger.getLogger( JaxbDeviceDescription.class.getName() ).log( Level.WARNING,
                    "Cannot load or instantiate condition class " + cond.getImplementingClass(), e );
            return null;
        }
    }

    /**
     * Looks up a public method named "eval_" plus the declared name. It takes two Maps for the
     * DeviceAPI convention and one Map otherwise. Any failure is absorbed and returns null without
     * logging, including a null instance whose getClass call throws.
     */
    private static Method getConditionMethod( final Condition cond, final Object instance )
    {
        try
        {
            final String methodName = CONDITION_METHODNAME_PREFIX + cond.getName();
            if ( CONDITION_CALLING_CONVENTION_DEVICEAPI.equals( cond.getCallingConvention() ) )
            {
                return instance.getClass().getMethod( methodName, new Class[]{Map.class, Map.class} );
            }
            return instance.getClass().getMethod( methodName, new Class[]{Map.class} );
        }
        catch ( final Exception e )
        {
            return null;
        }
    }

    /**
     * Maps each used variable's name, as declared, to the type of the variable found under its
     * simplified CID item name. Other entries in the list are ignored.
     */
    private Map< String, ITypeElement > getRelatedVariables( final Condition cond )
    {
        final HashMap< String, ITypeElement > vars = new HashMap<>();
        for ( final Object obj : cond.getUsedVariableOrUsedConditionOrEvaluationTarget() )
        {
            if ( obj instanceof UsedVariable )
            {
                final UsedVariable usedVariable = (UsedVariable)obj;
                String varName = usedVariable.getName();
                varName = de.galrivio.sopas.scl.internal.Util.simplifyCIDItemName( varName );
                vars.put( usedVariable.getName(), getVariable( varName ).getType() );
            }
        }
        return vars;
    }

    /**
     * Reads a request string as a row of flags indexed by variant number, where '1' marks that
     * variant as included.
     */
    static class VariantFilter implements IVariantFilter
    {
        private static final char VARIANT_TRUE = '1';
        private final int m_variant;

        VariantFilter( final int variant )
        {
            m_variant = variant;
        }

        @Override
        public boolean accept( final String request )
        {
            // -1 means no variant is selected and a null request means no restriction, so both
            // cases accept.
            if ( m_variant == -1 || request == null )
            {
                return true;
            }
            // A string too short to reach the index counts as not included. For example, with
            // variant 2, "01" is rejected, while "0010" is accepted because charAt(2) is '1'.
            if ( request.length() <= m_variant )
            {
                return false;
            }
            return request.charAt( m_variant ) == VARIANT_TRUE;
        }
    }
}
