package de.galrivio.sopas.device.api;

/**
 * Provides fast access to the numeric leaves of arrays.
 * The methods of this class behave as if set up as wrapper methods for IDANode:
 * <pre>
 * void setArrayValue( final double[] values, final IDANode node, final int offset, final int length )
 * {
 * 	   for( int index = offset; index < length; index++ )
 * 	   {
 * 	   		final String nodeIndex = Integer.toString( index );
 * 	   		node.getChild( nodeIndex ).setNumber( values[ index ] );
 * 	   }
 * }
 * </pre>
 * However, the actual implementations may optimize these methods.
 * <p>
 * The default implementation of this interface will delegate each single array element
 * to IDANode set/getNumber(), respectively.
 */
public interface IDAArrayHelper
{
	/**
	 * Sets array elements from an array of byte values.
	 * @param values       values to be set.
	 * @param node         the array node which is to be modified.
	 * @param offset       the offset of the first array element to be set.
	 * @param length       the number of elements to be set.
	 * @throws IllegalArgumentException if {@code values == null}, {@code values.length < length}
	 * 		   or {@code node == null}.
	 * @throws DAInvalidValueException if any value is out of the range of the array elements. The array will be
	 *         in an undefined state if this occurs.
	 * @throws DAInvalidTypeException if {@code node} is not an array or an array with invalid element type.
	 */
	void setArrayValue(
			byte[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;

	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			IDANode node, byte[] values, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;

	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			short[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;

	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			int[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;
	
	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			long[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;
	
	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			float[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;
	
	/** @see #setArrayValue(byte[], IDANode, int, int) */
	void setArrayValue(
			double[] values, IDANode node, int offset, int length) throws DAInvalidTypeException, DAInvalidValueException;
	
	
	/**
	 * Retrieves array element values by writing them to a user supplied array.
	 * @param node   the array node whose values are to be retrieved.
	 * @param array  the array to hold the retrieved values.
	 * @param offset the offset of the first array element to be retrieved.
	 * @param length the number of elements to be retrieved.
	 * @throws IllegalArgumentException if {@code null == array}, {@code array.length < length}, or 
	 *         {@code node == null}.
	 * @throws DAInvalidTypeException if {@code node} is not an array or an array with invalid element type.
	 */
	void getArrayValue( IDANode node, byte[] array, int offset, int length ) throws DAInvalidTypeException;
	
	/** @see #getArrayValue(IDANode, byte[], int, int) */
	void getArrayValue( IDANode node, short[] array, int offset, int length ) throws DAInvalidTypeException;

	/** @see #getArrayValue(IDANode, byte[], int, int) */
	void getArrayValue( IDANode node, int[] array, int offset, int length ) throws DAInvalidTypeException;
	
	/** @see #getArrayValue(IDANode, byte[], int, int) */
	void getArrayValue( IDANode node, long[] array, int offset, int length ) throws DAInvalidTypeException;
	
	/** @see #getArrayValue(IDANode, byte[], int, int) */
	void getArrayValue( IDANode node, float[] array, int offset, int length ) throws DAInvalidTypeException;
	
	/** @see #getArrayValue(IDANode, byte[], int, int) */
	void getArrayValue( IDANode node, double[] array, int offset, int length ) throws DAInvalidTypeException;
}
