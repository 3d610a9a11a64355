/*
 * Copies values between the numeric children of an array node and a Java primitive array. Each
 * public overload only picks a primitive class token and hands over to one of two shared loops,
 * one for reading and one for writing. Both loops start with checkBounds and then walk the node's
 * children in iteration order. The Object array parameter is cast by that token, so the element
 * type of the array must match the token its overload passes.
 */
package de.galrivio.sopas.device.api;

import java.util.Iterator;

final class DefaultArrayHelper implements IDAArrayHelper
{
	public DefaultArrayHelper()
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, byte[], int, int)
	 */
	public void getArrayValue( IDANode node, byte[] array, int offset, int length ) throws DAInvalidTypeException
	{
		// Passing Byte.TYPE makes the shared loop cast the array to byte[]; the other getter
		// overloads differ only in this token.
		getArrayValue0( node, array, offset, length, Byte.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, short[], int, int)
	 */
	public void getArrayValue( IDANode node, short[] array, int offset, int length ) throws DAInvalidTypeException
	{
		getArrayValue0( node, array, offset, length, Short.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, int[], int, int)
	 */
	public void getArrayValue( IDANode node, int[] array, int offset, int length ) throws DAInvalidTypeException
	{
		getArrayValue0( node, array, offset, length, Integer.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, long[], int, int)
	 */
	public void getArrayValue( IDANode node, long[] array, int offset, int length ) throws DAInvalidTypeException
	{
		getArrayValue0( node, array, offset, length, Long.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, float[], int, int)
	 */
	public void getArrayValue( IDANode node, float[] array, int offset, int length ) throws DAInvalidTypeException
	{
		getArrayValue0( node, array, offset, length, Float.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#getArrayValue(de.galrivio.sopas.device.api.IDANode, double[], int, int)
	 */
	public void getArrayValue( IDANode node, double[] array, int offset, int length ) throws DAInvalidTypeException
	{
		getArrayValue0( node, array, offset, length, Double.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(byte[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final byte[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		// Takes the array first and the node second; the overload below takes them the other way
		// round, and both reach the same write loop with identical arguments.
		setArrayValue0( node, values, offset, length, Byte.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(de.galrivio.sopas.device.api.IDANode, byte[], int, int)
	 */
	public void setArrayValue( final IDANode node, final byte[] values, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Byte.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(short[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final short[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Short.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(int[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final int[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Integer.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(long[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final long[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Long.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(float[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final float[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Float.TYPE );
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAArrayHelper#setArrayValue(double[], de.galrivio.sopas.device.api.IDANode, int, int)
	 */
	public void setArrayValue( final double[] values, final IDANode node, final int offset, final int length )
			throws DAInvalidTypeException, DAInvalidValueException
	{
		setArrayValue0( node, values, offset, length, Double.TYPE );
	}
	
	/**
	 * Fills array[offset .. offset+length-1] from the node's children: the first child goes to
	 * array[offset], the second to array[offset+1], and so on. The offset positions only the Java
	 * array, not the node. The loop stops after length elements or when the children run out,
	 * whichever comes first, so a node with fewer children leaves the rest of that range
	 * untouched.
	 */
	private void getArrayValue0( final IDANode node, final Object array, int offset, int length,
			final Class< ? > elemClass ) throws DAInvalidTypeException
	{
		// Rejects a non-array node, or a length greater than the node's array length, before any
		// element is written; offset plays no part in this check.
		checkBounds( node, length );
		
		Iterator< ? extends IDANode > i = node.getChildren().iterator();
		// from here on, length holds the last array index to be written
		length += offset - 1;
		
		// Example: offset 2 and length 3 give a last index of 4, so array[2], array[3] and
		// array[4] are written. With length 0 the last index is offset - 1 and the body never
		// runs.
		while( offset <= length && i.hasNext() )
		{
			final IDANode child = i.next();
			
			try
			{
				// Values narrow through Number's conversion methods without a range check, so an
				// Integer child of 300 read into a byte[] yields 44.
				final Number number = child.getNumber();
				
				if( Byte.TYPE.equals( elemClass ) )
				{
					( (byte[])array )[ offset ] = number.byteValue();
				}
				else if( Short.TYPE.equals( elemClass ) )
				{
					( (short[])array )[ offset ] = number.shortValue();
				}
				else if( Integer.TYPE.equals( elemClass ) )
				{
					( (int[])array )[ offset ] = number.intValue();
				}
				else if( Long.TYPE.equals( elemClass ) )
				{
					( (long[])array )[ offset ] = number.longValue();
				}
				else if( Float.TYPE.equals( elemClass ) )
				{
					( (float[])array )[ offset ] = number.floatValue();
				}
				else if( Double.TYPE.equals( elemClass ) )
				{
					( (double[])array )[ offset ] = number.doubleValue();
				}
				else
				{
					throw new IllegalArgumentException( "Unknown element class: " + elemClass );
				}
				
				// Advanced only after a successful store, so offset always holds the next Java
				// array index to fill.
				offset++;
			}
			catch( ClassCastException cce )
			{
				// A ClassCastException raised in this step surfaces as DAInvalidTypeException
				// naming the child.
				throw new DAInvalidTypeException( "Expected Number type for node: " + child );
			}
		}
	}
	
	/**
	 * Mirror of getArrayValue0 that reads array[offset .. offset+length-1] and writes the values
	 * into the node's children from the first child onward. It uses the same bounds check and
	 * stops early in the same way when the children run out.
	 */
	private void setArrayValue0( final IDANode node, final Object array, int offset, int length,
			final Class< ? > elemClass ) throws DAInvalidTypeException, DAInvalidValueException
	{
		checkBounds( node, length );
		Iterator< ? extends IDANode > i = node.getChildren().iterator();
		// from here on, length holds the last array index to be read
		length += offset - 1;
		
		while( offset <= length && i.hasNext() )
		{
			final IDANode child = i.next();
			
			try
			{
				if( Byte.TYPE.equals( elemClass ) )
				{
					// Each element is boxed in the wrapper type matching the array and passed to
					// setNumber. A DAInvalidValueException from setNumber propagates at once,
					// leaving children written earlier already changed.
					child.setNumber( new Byte( ( (byte[])array )[ offset ] ) );
				}
				else if( Short.TYPE.equals( elemClass ) )
				{
					child.setNumber( new Short( ( (short[])array )[ offset ] ) );
				}
				else if( Integer.TYPE.equals( elemClass ) )
				{
					child.setNumber( new Integer( ( (int[])array )[ offset ] ) );
				}
				else if( Long.TYPE.equals( elemClass ) )
				{
					child.setNumber( new Long( ( (long[])array )[ offset ] ) );
				}
				else if( Float.TYPE.equals( elemClass ) )
				{
					child.setNumber( new Float( ( (float[])array )[ offset ] ) );
				}
				else if( Double.TYPE.equals( elemClass ) )
				{
					child.setNumber( new Double( ( (double[])array )[ offset ] ) );
				}
				else
				{
					throw new IllegalArgumentException( "Unknown element class: " + elemClass );
				}
				
				offset++;
			}
			catch( ClassCastException cce )
			{
				throw new DAInvalidTypeException( "Expected Number type for node: " + child );
			}
		}
	}
	
	/**
	 * Checks only the node side; neither the Java array's size nor the offset is examined here.
	 */
	private static void checkBounds( final IDANode node, final int length ) throws DAInvalidTypeException
	{
		if( !node.isArray() )
		{
			throw new DAInvalidTypeException( "Can't work with non-array nodes" );
		}

		// Equal lengths pass, so length may cover every element of the node.
		if( length > node.getArrayLength() )
		{
			throw new DAInvalidTypeException( "Array too short." );
		}
	}
}
