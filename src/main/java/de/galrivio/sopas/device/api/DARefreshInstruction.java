package de.galrivio.sopas.device.api;

/**
 * Describes how input data changed on the device triggers a refresh of the
 * client.
 * 
 */
public class DARefreshInstruction {

	/** Special value to encode that update of a variable is updated by event */
	private static final int PERIOD_EVENT = -1;

	/** Update by event */
	public static final DARefreshInstruction EVENT = new DARefreshInstruction(PERIOD_EVENT);

	/**
	 * Holds either PERIOD_EVENT or a cyclic period of at least 1. The factory methods allow no
	 * other value.
	 */
	private final int m_period;

	/**
	 * Returns an instruction to refresh a variable cyclically.
	 * 
	 * @param period
	 *            cycle period (>0).
	 */
	public static DARefreshInstruction getCyclicInstance(final int period) {
		// Rejecting 0 and negative periods keeps -1 reserved for EVENT. Without this check,
		// getCyclicInstance(-1) would equal EVENT.
		if (period < 1) {
			throw new IllegalArgumentException("The update period for cyclic update must be >0, but is " + period
					+ ".");
		}
		return new DARefreshInstruction(period);
	}

	/**
	 * Creates an instruction with the given period.
	 * 
	 * @param period
	 *            cycle period, or {@link #PERIOD_EVENT} for event update.
	 */
	private DARefreshInstruction(final int period) {
		m_period = period;

	}

	/**
	 * Defines update mode.
	 * 
	 * @return event update (-1) or period to cyclic update
	 */
	public int getPeriod() {
		return m_period;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the period, which matches equals. For example, a period of 100
		// gives 31 + 100 = 131.
		final int prime = 31;
		int result = 1;
		result = prime * result + m_period;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DARefreshInstruction other = (DARefreshInstruction) obj;
		// Only the period is compared, so two getCyclicInstance(100) calls give equal instances.
		if (m_period != other.m_period)
			return false;
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DARefreshInstruction: ");
		builder.append(m_period == PERIOD_EVENT ? "Event" : ("Cyclic(" + m_period + ")"));
		return builder.toString();
	}

}
