package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Default implementation of {@link IDANumberAttributes}
 *
 */
public final class DANumberAttributes implements IDANumberAttributes
{
	/**
	 * All values are kept exactly as passed and any of them may be null; nothing here checks that
	 * min, default and max are in order.
	 */
	private final Number			m_minValue;
	private final Number			m_maxValue;
	private final Number			m_defaultValue;
	private final String			m_physicalUnit;
	private final DAFixedPointBase	m_fixedPointBase;
	private final Integer			m_fixedPointPosition;

	/**
	 * Creates a new instance.
	 * 
	 * @param minValue
	 *            minimum allowed value
	 * @param maxValue
	 *            maximum allowed value
	 * @param defaultValue
	 *            default value of the variable
	 * @param physicalUnit
	 *            physical unit or <code>null</code>
	 * @param fixPointBase
	 *            base of fix point numbers or <code>null</code>
	 * @param fixPointPosition
	 *            position of fix point or <code>null</code>
	 */
	public DANumberAttributes( final Number minValue, final Number maxValue, final Number defaultValue, final String physicalUnit, final DAFixedPointBase fixPointBase, final Integer fixPointPosition )
	{
		m_minValue = minValue;
		m_maxValue = maxValue;
		m_defaultValue = defaultValue;
		m_physicalUnit = physicalUnit;
		m_fixedPointBase = fixPointBase;
		m_fixedPointPosition = fixPointPosition;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getMinValue()
	 */
	public Number getMinValue()
	{
		return m_minValue;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getMaxValue()
	 */
	public Number getMaxValue()
	{
		return m_maxValue;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getDefaultValue()
	 */
	public Number getDefaultValue()
	{
		return m_defaultValue;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getPhysicalUnit()
	 */
	public String getPhysicalUnit()
	{
		return m_physicalUnit;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#isFixedPointNumber()
	 */
	public boolean isFixedPointNumber()
	{
		// A base alone does not make a fixed point number: the position must be set and positive.
		// Position 2 gives true; null, 0 or -1 give false, whatever the base.
		return ( m_fixedPointPosition != null && m_fixedPointPosition.intValue() > 0 );
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getFixedPointBase()
	 */
	public DAFixedPointBase getFixedPointBase()
	{
		return m_fixedPointBase;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDANumberAttributes#getFixedPointPosition()
	 */
	public Integer getFixedPointPosition()
	{
		return m_fixedPointPosition;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "MinVal=" ).append( m_minValue );
		sb.append( ", MaxVal=" ).append( m_maxValue );
		sb.append( ", DefVal=" ).append( m_defaultValue );
		sb.append( ", FixedPointPosition=" ).append( m_fixedPointPosition );
		sb.append( ", FixedPOintBase=" ).append( m_fixedPointBase );
		// Null limits and fixed point fields print as "null", but the unit is left out entirely
		// when it is null.
		if ( m_physicalUnit != null )
		{
			sb.append( ", PhyUnit=" ).append( m_physicalUnit );
		}

		return sb.toString();
	}
}
