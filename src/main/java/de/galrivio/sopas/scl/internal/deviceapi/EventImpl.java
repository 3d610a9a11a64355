/*
 * Represents a device event described by an event-out type definition and turns refresh values
 * into listener notifications. Values pushed in through consumeRefreshValue go to
 * fireEventReceived, which reaches the listeners registered with addEventListener. The name, type
 * element and default value all come from the event-out type. getEventIdentifier builds the
 * identifier that addresses the event from its communication name and event index.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAEvent;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * This class represents an event of a device.
 */
final class EventImpl extends DAEvent implements IRefreshConsumer {

	private final INodeFactory m_nodeFactory = new NodeFactory();
	private final IEventOutType m_eventOutType;
	private final IDADevice m_device;

	public EventImpl(IEventOutType eventOutType, IDADevice device, IDARefreshInstructionListener refreshInstructionListener) {
		m_eventOutType = eventOutType;
		m_device = device;
		
		// Registers the given listener with the refresh calculator inherited from DAEvent.
		getRefreshCalculator().addRefreshInstructionListener(refreshInstructionListener);
	}

	@Override
	public void addEventListener(DAEventListener listener) {
		super.addEventListener(listener);
	}

	@Override
	public String getName() {
		return m_eventOutType.getName();
	}

	@Override
	public IDANode createValue() {
		try {
			// An event without a parameter has no value type, so no value can be created for it.
			if (m_eventOutType.getParameter() == null)
				throw new IllegalStateException("Event '" + this.getName() + "' has no parameters.");
			// When the parameter has a default value, the node is built from it; otherwise the
			// factory creates the node from the parameter struct alone.
			if (m_eventOutType.getParameter().hasDefaultValue()) {
				return m_nodeFactory.createNode(getTypeElement(), m_eventOutType.getParameter().getDefaultValue());
			}
			return m_nodeFactory.createNode(getTypeElement());
		} catch (DAException e) {
			throw new IllegalStateException("Can't create default value for variable " + getName(), e);
		}
	}

	@Override
	public void consumeRefreshValue(IDANode refreshValue) {
		this.fireEventReceived(refreshValue);
	}

	@Override
	public IDADevice getDevice() {
		return m_device;
	}

	@Override
	public ItemIdentifier getEventIdentifier() {
		return getIdentifier(m_eventOutType.getEventIndex());
	}

	/**
	 * Prefers the communication name and falls back to the plain name. An index of -1 gives a
	 * name-only identifier and any other index gives an index-plus-name one; for example, name "X"
	 * with index 3 gives createInstance(3, "X"). With no name at all, only the index is used.
	 */
	final ItemIdentifier getIdentifier(int eventIndex) {
		String commName = m_eventOutType.getCommunicationName();
		if (commName == null) {
			commName = m_eventOutType.getName();
		}
		if (commName != null) {
			if (eventIndex == -1) // no event index, identify by name only
				return ItemIdentifier.createInstance(commName);
			else
				return ItemIdentifier.createInstance(eventIndex, commName);
		} else
			return ItemIdentifier.createInstance(eventIndex);
	}

	@Override
	public ITypeElement getTypeElement() {

		// Events without a parameter have no type element and return null.
		if (m_eventOutType.hasParameter()) {
			return m_eventOutType.getParameter().getStruct();
		} else {
			return null;
		}
	}

	@Override
	public String getDefaultValue() {
		if (m_eventOutType.hasParameter()) {
			return m_eventOutType.getParameter().getDefaultValue();
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
