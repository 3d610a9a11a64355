/*
 * Condition for in-memory devices whose truth value comes from a ConditionEvaluator applied to the
 * values of its related variables. Values passed in as changed are used as given, and every other
 * related variable is read from the device. State is tracked as FALSE, TRUE or UNDEFINED, and
 * listeners are notified only when it changes, so the first evaluation always notifies. Evaluation
 * and notification each run while holding a token from the shared lock manager. The nested
 * variable listener re-evaluates on each variable change unless the lock manager reports a lock.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class InMemoryConditionImpl extends DACondition implements ISCLCondition {

	private static final Logger LOG = Logger.getLogger(InMemoryConditionImpl.class.getName());
	private final VariableListener m_variableListener = new VariableListener();
	private final String m_name;
	private final Collection<String> m_relatedVariables;
	private final ConditionEvaluator m_evaluator;
	private final IDADevice m_device;
	private final IConditionLockManager m_lockManager;
	/**
	 * Starts as UNDEFINED, which differs from both results, so the first setState always fires.
	 */
	private State m_state;
	
	InMemoryConditionImpl( String name, IDADevice device, Collection<String> relatedVariables, ConditionEvaluator evaluator, IConditionLockManager lockManager ) {
		m_name             = name;
		m_device           = device;
		m_relatedVariables = relatedVariables;
		m_evaluator        = evaluator;
		m_lockManager      = lockManager;
		m_state            = State.UNDEFINED;
	}

	@Override
	public boolean getState() {
		// Every call reads all related variables again and may fire a state-change notification as
		// a side effect.
		setState( evaluate( Collections.<String, IDANode>emptyMap() ) );
		return m_state == State.TRUE;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void hasListenerChanged( boolean hasListener ) {
		//ignore
	}
	
	@Override
	public String toString() {
		return getName() + ": " + m_state;
	}

	public DAVariableListener getVariableListener() {
		return m_variableListener;
	}
	
	@Override
	public boolean evaluate( Map<String, IDANode> changedValues ) {
		Object token = m_lockManager.obtainLock();
		try {
			// Copied so the caller's map is left unchanged; supplied values take precedence over
			// device reads.
			Map<String, IDANode> values = new HashMap<String, IDANode>( changedValues );
			for ( String variableName : m_relatedVariables ) {
				if ( !values.containsKey( variableName ) )
					values.put( variableName, m_device.getVariable( variableName ).read() );
			}
			return m_evaluator.evaluate( values );
		} catch ( DAException ex ) {
			LOG.log( Level.WARNING, "Error during evaluation: " + ex );
			return false;
		} finally {
			m_lockManager.releaseLock( token );
		}
	}

	private void setState( boolean value ) {
		State newState = value ? State.TRUE : State.FALSE;
		// Repeating the current value does nothing; only a real transition is stored and fired.
		if ( newState != m_state ) {
			m_state = newState;
			Object token = m_lockManager.obtainLock();
			try {
				fireStateChanged( value );
			} finally {
				m_lockManager.releaseLock( token );
			}
		}
	}
	
	private enum State  { FALSE, TRUE, UNDEFINED }

	private final class VariableListener extends DAVariableListener {

		@Override
		public void valueChanged( IDAVariable variable, IDANode node ) {
			// While the lock manager reports a lock, the change is dropped without any
			// re-evaluation.
			if ( !m_lockManager.isLocked() )
				setState( evaluate( Collections.singletonMap( variable.getName(), node ) ) );
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
