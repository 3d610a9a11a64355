package de.galrivio.sopas.device.api;

/**
 * This class provides all listener methods of a variable. In order to save a
 * command, every method can be overridden selectively.
 */
public abstract class DAVariableListener extends DACidItemListener
{
	/**
	 * Every callback here has an empty body, so a subclass overrides only the notifications it
	 * cares about, and all others are dropped. valueChanged may receive a null oldValue when the
	 * variable was offline before the change.
	 */
	public DAVariableListener()
	{
		super();
	}
	
	/**
	 * This method is invoked if the value of the variable changes.
	 *
	 * @param variable
	 *            is the variable whose value has changed.
	 * @param oldValue
	 *            is the old value of the variable or {@code null} if the
	 *            variable was offline prior to its value change.
	 */
	public void valueChanged( IDAVariable variable, IDANode oldValue )
	{
	}

	/**
	 * This method is invoked if the variable is set modified or unmodified.
	 *
	 * @param variable
	 *            is the variable whose modified state has changed.
	 * @param modified
	 *            is {@code true} if the variable is set modified.
	 */
	public void modifiedChanged( IDAVariable variable, boolean modified )
	{
	}

	/**
	 * This method is invoked if the replay active state of the variable changes.
	 *
	 * @param variable
	 *            is the variable, the replay active state has been changed.
	 * @param replayActive
	 *            is {@code true} if the variable parameter is in replay active mode.
	 * @see IDAVariable#isReplayActive()
	 */
	public void replayActiveChanged( IDAVariable variable, boolean replayActive )
	{
	}

	/**
	 * This method is invoked if the synchron state of the variable changes.
	 *
	 * @param variable
	 *            is the variable whose synchron state has been changed.
	 * @param synchron
	 *            is {@code true} if the variable is set to synchron.
	 */
	public void synchronChanged( IDAVariable variable, boolean synchron )
	{
	}

	/**
	 * This method is invoked if the writable state of the variable changes.
	 *
	 * @param variable
	 *            is the variable whose writable state has changed.
	 * @param writable
	 *            is {@code true} if the variable is set writable.
	 */
	public void writableChanged( IDAVariable variable, boolean writable )
	{
	}

	/**
	 * This method is invoked if the consistent state of the variable changes.
	 *
	 * @param variable
	 *            is the variable whose consistency state has been changed.
	 * @param consistent
	 *            is {@code true} if the variable is set consistent.
	 */
	public void consistentChanged( IDAVariable variable, boolean consistent )
	{
	}
}
