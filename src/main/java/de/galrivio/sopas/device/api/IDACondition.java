package de.galrivio.sopas.device.api;

/**
 * Conditions are read-only objects and can't be written. They can't be created locally so a condition
 * can just be accessed from a {@link IDADevice} which contains it. The device has only access to those
 * conditions which are defined in the CID of the device.
 */
public interface IDACondition extends IDACidItem
{
	/**
	 * Returns the state of the condition.
	 * 
	 * @return the state of the condition.
	 */
	boolean getState();

	/**
	 * Adds a {@link DAConditionListener} to this condition.
	 * 
	 * @param conditionListener
	 *            to be added to condition.
	 */
	void addConditionListener( DAConditionListener conditionListener );

	/**
	 * Removes a given {@link DAConditionListener} from this condition.
	 * 
	 * @param conditionListener
	 *            to be removed from condition.
	 */
	void removeConditionListener( DAConditionListener conditionListener );
}
