package de.galrivio.sopas.device.api;

/**
 * Provides helpful methods to work with static, fixed sized and flexible sized arrays in an easy way.
 */
public interface IDAFlexArrayHelper
{
	/**
	 * Access to the {@link IDANode} node.
	 * 
	 * @return instance of {@link IDANode} representing an array object.
	 */
	IDANode getIDANode();

	/**
	 * Creates a new array item first into this array. The array item replaces an existing array item.
	 * 
	 * @param useDefault
	 *            specifies, if the default value of array items shall be used.
	 * @return the created array item.
	 * @throws DAException
	 *             is thrown if an error occurs. E.g. if there isn't allowed insert operations into this
	 *             array.
	 */
	IDANode createFirst( boolean useDefault ) throws DAException;

	/**
	 * Creates a new array item last into this array.
	 * 
	 * @param useDefault
	 *            specifies, if the default value of array items shall be used.
	 * @return the created array item.
	 * @throws DAException
	 *             is thrown if an error occurs. E.g. if there isn't allowed insert operations into this
	 *             array.
	 */
	IDANode createLast( boolean useDefault ) throws DAException;

	/**
	 * Creates a new array item at {@code index} into this array.
	 * 
	 * @param index
	 *            specifies the position for inserting a new array item.
	 * @param useDefault
	 *            specifies, if the default value of array items shall be used.
	 * @return the created array item.
	 * @throws DAException
	 *             is thrown if an error occurs. E.g. if there isn't allowed insert operations into this
	 *             array.
	 */
	IDANode createAtIndex( int index, boolean useDefault ) throws DAException;

	/**
	 * Returns the maximum number of children in the array.
	 * 
	 * @return the maximum number of array items.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	int getMaxNumberOfChildren() throws DAException;

	/**
	 * Returns the actual number of children in the array.
	 * 
	 * @return the actual number of array items.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	int getNumberOfChildren() throws DAException;

	/**
	 * Removes all array items without replacement.
	 * 
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	void removeAll() throws DAException;

	/**
	 * Removes the first array item of this array.
	 * 
	 * @return instance of {@link IDANode} with the removed array item.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	IDANode removeFirst() throws DAException;

	/**
	 * Removes the array item at {@code index} from this array and compresses the array.
	 * 
	 * @param index
	 *            specifies the array item at {@code index} which has to be removed.
	 * @return instance of {@link IDANode} with the removed array item.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	IDANode removeIndex( int index ) throws DAException;

	/**
	 * Removes the last array item of this array.
	 * 
	 * @return instance of {@link IDANode} with the removed array item.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	IDANode removeLast() throws DAException;

	/**
	 * Swap the two array items at {@code indexA} and {@code indexB} in this array.
	 * 
	 * @param indexA
	 *            specifies the index of the first array item which has to be swapped.
	 * @param indexB
	 *            specifies the index of the second array item which has to be swapped.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	void swap( int indexA, int indexB ) throws DAException;
}
