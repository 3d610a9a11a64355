/*
 * Creates in-memory device items from the types the device description holds. Each create method
 * looks up its type by name and returns null when the description has none. One NodeFactory is
 * shared by all variables, events and methods it creates, and variables also share one serializer
 * whose transformer depends on the byte order given at construction. Block and bank creation
 * always throw, and conditions are never created.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.IDABank;
import de.galrivio.sopas.device.apiimpl.IDABlock;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;

/**
 * Factory for creating device items for in memory devices.
 */
public class InMemoryItemFactory implements IDAItemFactory {

	/**
	 * Shared by all variables, events and methods made by this factory.
	 */
	private final INodeFactory m_nodeFactory = new NodeFactory();
	private final ISerializer m_colaSerializer;
	private final IDeviceDescription m_deviceDescription;
	
	public InMemoryItemFactory( IDeviceDescription deviceDescription, ByteOrder order )
		throws IOException
	{
		m_deviceDescription = deviceDescription;
		
		TransformerFactory tFactory = new TransformerFactory();
		// Only LITTLE_ENDIAN selects the little-endian transformer; any other value, null
		// included, selects createColaBTransformer.
		IByteArrayTransformer transformer = ( order == ByteOrder.LITTLE_ENDIAN )
			? tFactory.createLittleEndianColaBTransformer()
			: tFactory.createColaBTransformer();
		// Single serializer passed to every variable this factory creates.
		m_colaSerializer = new Serializer( transformer );
	}

	@Override
	public IDAVariable createVariable( String name ) {
		IVariableType variableType = m_deviceDescription.getVariable( name );
		// An unknown name gives null rather than an exception; the other create methods follow the
		// same rule.
		if ( variableType == null )
			return null;

		// Variables are the only items that get the serializer as well as the node factory.
		return new InMemoryVariable( variableType, m_nodeFactory, m_colaSerializer );
	}

	@Override
	public IDAFile createFile( String name ) {
		IFileType fileType = m_deviceDescription.getFile( name );
		if ( fileType == null )
			return null;

		// Each call returns a new, empty file, so files created by separate calls do not share
		// contents.
		return new InMemoryFile( fileType );
	}

	@Override
	public IDAEvent createEvent( String name ) {
		IEventOutType eventType = m_deviceDescription.getEvent( name );
		if ( eventType == null )
			return null;

		return new InMemoryEvent( eventType, m_nodeFactory );
	}

	@Override
	public IDAMethod createMethod( String name ) {
		IMethodInType methodType = m_deviceDescription.getMethod( name );
		if ( methodType == null )
			return null;

		return new InMemoryMethod( methodType, m_nodeFactory );
	}

	@Override
	public IDABlock createBlock( String name ) {
		// Block and bank creation always throw UnsupportedOperationException.
		throw new UnsupportedOperationException( "BankSwitching feature not yet implemented for SCL" );
	}

	@Override
	public IDABank createBank( String name ) {
		throw new UnsupportedOperationException( "BankSwitching feature not yet implemented for SCL" );
	}

	@Override
	public IDACondition createCondition( String name ) {
		// No condition is ever created here, whatever the name.
		return null;
	}
}
