/*
 * Hands out boxed Integer and Byte objects, keeping one lazily created object per small
 * non-negative value so that repeated requests for the same number share that object. The single
 * NumberCache comes from getInstance, and each getter checks its range, fills an empty slot on
 * first use and returns the stored object, or returns a new object for values outside the cached
 * range.
 */
package de.galrivio.sopas.scl.internal.communication;

public class NumberCache
{

	/**
	 * Slot i holds the shared Integer for value i once it has been requested, and is null until
	 * then.
	 */
	private final Integer[] m_positiveIntegerContent = new Integer[POSITIVE_INTEGER_LIMIT]; 
	private final Integer[] m_negativeIntegerContent = new Integer[NEGATIVE_INTEGER_LIMIT];
	private final Byte[] m_positiveByteContent = new Byte[POSITIVE_BYTE_LIMIT]; 
	private final Byte[] m_negativeByteContent = new Byte[NEGATIVE_BYTE_LIMIT]; 
	
	/**
	 * Integers 0 through 255 are cached: getInteger(255) fills and reuses slot 255, while
	 * getInteger(256) returns a new object on every call.
	 */
	private static final int POSITIVE_INTEGER_LIMIT = 256;
	private static final int NEGATIVE_INTEGER_LIMIT = 0;
	private static final int POSITIVE_BYTE_LIMIT = 127; //Java Byte are one byte less positive than negative
	private static final int NEGATIVE_BYTE_LIMIT = 128;
	private static NumberCache ms_instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static NumberCache  getInstance()
	{
		if(ms_instance == null)
		{
			ms_instance = new NumberCache();
		}
		return ms_instance;
	}
	
	private NumberCache()
	{
		
	}
	
	/**
	 * An in-range value indexes the array directly, so the first call stores a new Integer and
	 * later calls return that exact object, and == holds between them.
	 */
	public Integer getInteger( int i_value )
	{
		if ( i_value >= 0 && i_value < POSITIVE_INTEGER_LIMIT )
		{
			if ( m_positiveIntegerContent[i_value] == null )
			{
				m_positiveIntegerContent[i_value] = new Integer( i_value );
			}
			return m_positiveIntegerContent[i_value];
		}
		else if ( i_value < 0 && i_value > NEGATIVE_INTEGER_LIMIT )
		{
			if ( m_negativeIntegerContent[-i_value] == null )
			{
				m_negativeIntegerContent[-i_value] = new Integer( i_value );
			}
			return m_negativeIntegerContent[-i_value];
		}
		else
		{
			return new Integer( i_value );
		}
	}
	
	/**
	 * Bytes 0 through 126 are cached by direct index as in getInteger; 126 is reused from slot
	 * 126, while 127 gets a new Byte each call.
	 */
	public Byte getByte( byte i_value )
	{
		if ( i_value >= 0 && i_value < POSITIVE_BYTE_LIMIT )
		{
			if ( m_positiveByteContent[i_value] == null )
			{
				m_positiveByteContent[i_value] = new Byte( i_value );
			}
			return m_positiveByteContent[i_value];
		}
		else if ( i_value < 0 && i_value > NEGATIVE_BYTE_LIMIT )
		{
			if ( m_negativeByteContent[-i_value] == null )
			{
				m_negativeByteContent[-i_value] = new Byte( i_value );
			}
			return m_negativeByteContent[-i_value];
		}
		else
		{
			return new Byte( i_value );
		}
	}
	
}
