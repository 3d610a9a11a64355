/*
 * Represents a boolean condition over device variables. Its state is recomputed either on demand
 * through getState or when a watched variable changes, through the inner listener. Evaluation
 * fills in any related variables the caller did not supply by reading them from the device, then
 * delegates to the ConditionEvaluator while holding a lock from the lock manager. State-change
 * events fire only when the computed TRUE/FALSE state differs from the stored one.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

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

final class ConditionImpl extends DACondition implements ISCLCondition {
	/**
	 * UNDEFINED holds only until the first evaluation. Since TRUE and FALSE both differ from it,
	 * that first setState always fires an event.
	 */
	private enum State {
		FALSE,
		TRUE,
		UNDEFINED;
	}

	private static final Logger LOG = Logger.getLogger(ConditionImpl.class.getName());

	private final VariableListener m_variableListener;
	private final String m_name;
	private final IDADevice m_device;
	private final Collection<String> m_relatedVariables;
	private final ConditionEvaluator m_evaluator;
	private final IConditionLockManager m_lockManager;
	private State m_state;

	ConditionImpl(final String name, final IDADevice device, final Collection<String> relatedVariables, final ConditionEvaluator evaluator, final IConditionLockManager lockManager) {
		m_variableListener = new VariableListener();
		m_name = name;
		m_device = device;
		m_relatedVariables = relatedVariables;
		m_evaluator = evaluator;
		m_lockManager = lockManager;

		m_state = State.UNDEFINED;
	}

	@Override
	public boolean getState() {
		// With an empty map, every related variable is read fresh from the device.
		setState(evaluate(Collections.<String, IDANode> emptyMap()));
		return m_state == State.TRUE;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return getName() + ": " + m_state;
	}

	public DAVariableListener getVariableListener() {
		return m_variableListener;
	}

	@Override
	public boolean evaluate(Map<String, IDANode> variables) {
		final Object lock = m_lockManager.obtainLock();
		try {
			// The caller's map is copied so the device reads do not alter it, and supplied values
			// take precedence. For example, the listener passes the changed variable's new value,
			// so only the other related variables are read.
			final Map<String, IDANode> vars = new HashMap<String, IDANode>(variables);
			for (String var: m_relatedVariables) if (!vars.containsKey(var)) vars.put(var, m_device.getVariable(var).read());
			return m_evaluator.evaluate(vars);
		} catch (DAException ex) {
			LOG.log(Level.WARNING, "Error during evaluation: " + ex);
			// A read failure evaluates as false, so the state then moves to FALSE.
			return false;
		} finally {
			m_lockManager.releaseLock(lock);
		}
	}

	private void setState(final boolean state) {
		final State newState = state ? State.TRUE : State.FALSE;
		if (newState != m_state) {
			m_state = newState;
			final Object lock = m_lockManager.obtainLock();
			try {
				fireStateChanged(state);
			} finally {
				m_lockManager.releaseLock(lock);
			}
		}
	}

	@Override
	public void hasListenerChanged(boolean hasListener) {
		// Ignore
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	private final class VariableListener extends DAVariableListener {

		@Override
		public void valueChanged(final IDAVariable variable, final IDANode value) {
			// Changes that arrive while the lock manager reports locked are dropped, not queued.
			// The state refreshes only on a later change or a getState call.
			if (!m_lockManager.isLocked()) {
				setState(evaluate(Collections.singletonMap(variable.getName(), value)));
			}
		}
	}
}
