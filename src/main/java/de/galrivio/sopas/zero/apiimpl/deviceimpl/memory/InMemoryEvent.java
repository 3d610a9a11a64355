/*
 * In-memory event that can build a default parameter node from its event type but takes no
 * listeners.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;

/**
 * Event implementation for in memory devices.
 */
public class InMemoryEvent implements IDAEvent {

	private final IEventOutType m_eventType;
	private final INodeFactory  m_nodeFactory;

	public InMemoryEvent( IEventOutType eventType, INodeFactory nodeFactory ) {
		m_eventType  = eventType;
		m_nodeFactory = nodeFactory;
	}

	@Override
	public String getName() {
		return m_eventType.getName();
	}

	@Override
	public IDANode createValue() {
		try {
			// Events without a parameter have no value, so null is returned.
			if ( m_eventType.hasParameter() )
				return m_nodeFactory.createNode( m_eventType.getParameter().getStruct(), m_eventType.getParameter().getDefaultValue() );
			
			return null;
		} catch ( DAException ex ) {
			// The checked DAException is turned into an unchecked exception because createValue
			// declares none.
			throw new IllegalStateException( "Can't create default value for event " + getName(), ex );
		}
	}

	@Override
	public void addEventListener( DAEventListener listener ) {
		// no async support in memory
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void removeEventListener( DAEventListener listener ) {
		// no async support in memory
	}
}
