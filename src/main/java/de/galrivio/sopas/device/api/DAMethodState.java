package de.galrivio.sopas.device.api;

/**
 * The private constructor limits this type to the two constants. Since equals is not overridden,
 * comparisons rely on identity.
 */
public class DAMethodState {
	// values
	public static final DAMethodState RUNNING = new DAMethodState("Running");
	public static final DAMethodState NOT_RUNNING = new DAMethodState("NotRunning");

	// Attributes
	private final String m_label;

	/**
	 * Creates a new value.
	 * 
	 * @param label
	 *            state label
	 */
	private DAMethodState(final String label) {
		 m_label = label;
	}
	
	@Override
	public String toString() {
		return "[MethodState Label='" + m_label + "']";
	}
}
