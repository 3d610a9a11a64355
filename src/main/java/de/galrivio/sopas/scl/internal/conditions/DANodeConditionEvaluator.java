package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConditionEvaluator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Condition-Evaluator that passes the nodes directly to the condition method.
 */
public final class DANodeConditionEvaluator extends ConditionEvaluator {
    private final Object m_conditionInstance;
    private final Method m_method;

    /**
     * Create function-block conditionEvaluator.
     * 
     * @param conditionInstance
     *            the class-instance of the enabler/evaluator
     * @param method
     *            The method in the conditionInstance to invoke
     */
    public DANodeConditionEvaluator ( final Object conditionInstance, final Method method ) {
        m_conditionInstance = conditionInstance;
        m_method = method;
    }

    @Override
    public boolean evaluate ( final Map< String, IDANode > nodes ) {
        try {
            // The method must take the node map plus a second map, here always empty. A wrong
            // signature throws and ends up as false.
            return (Boolean) m_method.invoke( m_conditionInstance, nodes, Collections.emptyMap() );
        } catch ( final Exception e ) {
            // Failures and a null or non-Boolean result all read as the condition not being met.
            return false;
        }
    }
}
