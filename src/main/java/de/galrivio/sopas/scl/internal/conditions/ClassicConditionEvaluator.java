package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A legacy evaluator.
 * This class evaluates conditions written for legacy function blocks: the nodes are converted
 * to objects using the known type-definitions and passed as a map to the condition method.
 */
public final class ClassicConditionEvaluator extends ConditionEvaluator {
    private final NodeConverter m_nodeConverter = new NodeConverter();
    private final Object m_conditionInstance;
    private final Method m_method;
    private final Map< String, ITypeElement > m_types;

    /**
     * Create classic conditionEvaluator.
     * 
     * @param conditionInstance
     *            the class-instance of the enabler/evaluator
     * @param method
     *            The method in the conditionInstance to invoke
     * @param types
     *            the type-definitions to convert the nodes with
     */
    public ClassicConditionEvaluator(
            final Object conditionInstance,
            final Method method,
            final Map< String, ITypeElement > types ) {
        m_conditionInstance = conditionInstance;
        m_method = method;
        m_types = types;
    }

    @Override
    public boolean evaluate ( final Map< String, IDANode > nodes ) {
        try {
            final Map< String, Object > values = new HashMap< String, Object >();
            // Only names that have a type definition are passed on, and nodes without one are
            // dropped. A name with no matching node still hands null to the converter.
            for ( final String s : m_types.keySet() ) {
                IDANode node = nodes.get( s );
                // Fall back to the simplified name, but keep the full name as the key handed to
                // the method.
                if ( node == null ) {
                    node = nodes.get( Util.simplifyCIDItemName( s ) );
                }
                values.put( s, m_nodeConverter.node2object( node, m_types.get( s ) ) );
            }
            return (Boolean) m_method.invoke( m_conditionInstance, values );
        } catch ( final Exception e ) {
            // Any failure in conversion, in invocation or in the Boolean cast, including a null
            // result, counts as the condition not being met.
            return false;
        }
    }
}
