package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides some utility methods which are used internally.
 */
public final class DAUtils
{
	private static final Logger						LOG							= Logger.getLogger( DAUtils.class.getName() );
	private static final String						GET_MAJOR_VERSION_METHOD	= "getMajorVersion";
	private static final String						GET_MINOR_VERSION_METHOD	= "getMinorVersion";
	private static final String						GET_UPDATE_VERSION_METHOD	= "getUpdateVersion";
	private static final DecimalFormat				INTEGER_FORMAT_2			= new DecimalFormat( "00" );
	private static final DecimalFormat				INTEGER_FORMAT_4			= new DecimalFormat( "0000" );
	private static final String						VERSIONINFO_CLASSNAME		= "de.galrivio.sopas.framework.VersionInfo";
	static final String								KEY_BUILDINFO_BUILDNUMBER	= "BuildNumber";
	static final String								KEY_BUILDINFO_BUILDVERSION	= "BuildVersion";
	private static ClassLoader						ms_internalClassLoader		= DAUtils.class.getClassLoader();

	// Do not instantiate this class
	private DAUtils()
	{
	}

	/**
	 * Creates a deep copy of a source {@link IDANode} object and stores it in the {@code target} node.
	 * @param source
	 *            is the source node which shall be copied.
	 * @param target
	 *            a node whose type (e.g. array length etc.) correspond with the source node type.
	 *            It forms the basis for the target and take over values from the source node.
	 *            In case of arrays the target object is only resized depending on its type (e.g.
	 *            fixed length array) and the source objects as well
	 * @throws DAException
	 *             is thrown if an error occurs. E.g. if the types of the two objects don't fit.
	 */
	public static final void deepCopy( final IDANode source, final IDANode target ) throws DAException
	{
		// Numbers, choices and plain values are copied directly; arrays and structures recurse
		// until they reach these leaves.
		if( source.isBasicType() ) // including handling for number and choice
		{
			if( source.isNumber() )
			{
				// The target's current value decides the number type, so the target must already
				// hold a non-null value. For example, a Long source copied into a node holding an
				// Integer is range-checked as Integer by convertNumber.
				final Class< ? > c = target.getValue().getClass();
				target.setNumber( convertNumber( source.getNumber(), c ) );
			}
			else if( source.isChoice() )
			{
				// Choices are matched by integer value in the target's own enum. If that enum has
				// no such value, getChoice returns null, and null is what gets set.
				target.setChoice( target.getChoiceAttributes().getEnum().getChoice( source.getChoice().getValue() ) );
			}
			else
			{
				target.setValue( source.getValue() );
			}
		}
		else if( source.isArray() )
		{
			// An array source with a non-array target copies nothing and raises no error.
			if( target.isArray() )
			{
				// A dynamic target is resized to the source length, capped at its maximum. For
				// example, a source of 10 elements and a maximum of 8 gives 8, and the rest is
				// dropped. A fixed target keeps its length, and that length must equal the source
				// length.
				final int len = Math.min( target.getArrayAttributes().getMaxLength(), source.getArrayLength() );
				
				if( !target.getArrayAttributes().isFixedLength() )
				{
					target.setArrayLength( len );
				}
				else if( target.getArrayLength() != source.getArrayLength() )
				{
					throw new DAInvalidTypeException( "Arrays don't have same length" );
				}
				
				// Array children are addressed by their decimal index as name: "0", "1", and so
				// on.
				for( int i = 0; i < len; ++i )
				{
					final String childName = Integer.toString( i );
					deepCopy( source.getChild( childName ), target.getChild( childName ) );
				}
			}
		}
		else
		{
			// Structure members are matched by name, so the target needs a child for every source
			// child name.
			for( final IDANode child : source.getChildren() )
			{
				deepCopy( child, target.getChild( child.getName() ) );
			}
		}
	}
	
	/**
	 * Computes the mathematical round of x.
	 * 
	 * @param x
	 *            is a value that shall be rounded.
	 * @return the rounded value.
	 */
	public static double round( double x )
	{
		// Halves round away from zero: 2.5 gives 3.0, -2.5 gives -3.0 and 2.4 gives 2.0. Zero
		// takes the second branch and comes back as -0.0.
		return x > 0.0d ? Math.floor( x + 0.5d ) : -Math.floor( -x + 0.5d );
	}
	
	/**
	 * This method is used to convert between fixed point values as double and representation as long
	 * 
	 * @param src
	 *            is a value that shall be converted (can be a integer or floating point number)
	 * @param attr
	 *            are the number attributes
	 * @return converted long value
	 * @throws DAInvalidTypeException
	 *             If the number is not a fixed point type
	 * @throws DAInvalidValueException
	 *             If the converted value is out of the bounds of the number attributes
	 */
	public static Number convertToFixedPoint( Number src, DANumberAttributes attr ) throws DAInvalidTypeException,
			DAInvalidValueException
	{
		Long returnValue = 0l;
		
		// A positive fixed point position is required; zero or less is rejected as not fixed
		// point.
		if( attr.getFixedPointPosition().intValue() > 0 )
		{
			// Commas are accepted as decimal separators. The parsed double is used only by the
			// binary branch.
			String value = src.toString().replace( ',', '.' );
			Double valueDouble = Double.parseDouble( value );
			
			if( attr.getFixedPointBase() == DAFixedPointBase.DECIMAL )
			{
				// Decimal scaling works on the digit string and truncates rather than rounds. With
				// position 2, "3.14159" gives 314, "3.1" gives 310, "3" gives 300 and "-1.5" gives
				// -150.
				String tempValues[] = new BigDecimal( value ).toPlainString().split( "\\." );
				
				if( tempValues.length > 1 )
				{
					StringBuffer temp = new StringBuffer( tempValues[0] );
					
					if( tempValues[1].length() > attr.getFixedPointPosition().intValue() )
					{
						tempValues[1] = tempValues[1].substring( 0, attr.getFixedPointPosition().intValue() );
						temp.append( tempValues[1] );
					}
					else
					{
						temp.append( tempValues[1] );
						
						for( int i = tempValues[1].length(); i < attr.getFixedPointPosition().intValue(); i++ )
						{
							temp.append( "0" );
						}
					}
					returnValue = Long.parseLong( temp.toString() );
				}
				else
				{
					StringBuffer temp = new StringBuffer( tempValues[0] );
					
					for( int i = 0; i < attr.getFixedPointPosition().intValue(); i++ )
					{
						temp.append( "0" );
					}
					
					returnValue = Long.parseLong( temp.toString() );
				}
			}
			else
			// binary base
			{
				// Dividing by 2^-position multiplies by 2^position, and the result is rounded.
				// With position 4, 1.3 gives 20.8, which is stored as 21.
				Double resolution = 1d / Math.pow( 2, attr.getFixedPointPosition().intValue() );
				Double returnValueDouble = valueDouble / resolution;
				returnValue = Math.round( returnValueDouble );
			}
			
			// The bounds are compared in raw scaled units, so the attribute min and max are read
			// as scaled longs.
			if( returnValue > attr.getMaxValue().longValue() || returnValue < attr.getMinValue().longValue() )
			{
				throw new DAInvalidValueException( "Number out of Bounds" );
			}
		}
		else
		{
			throw new DAInvalidTypeException( "Number is not a fixed point type" );
		}
		
		return returnValue;
	}
	
	/**
	 * This method converts a normal Number into a floating point value
	 * 
	 * @param src
	 *            is a value that shall be converted (can be a integer or floating point number)
	 * @param attr
	 *            are the number attributes
	 * @return converted floating point number
	 * @throws DAInvalidTypeException
	 *             If the number is not a fixed point type
	 */
	public static Number convertFromFixedPoint( Number src, DANumberAttributes attr ) throws DAInvalidTypeException
	{
		// This is the inverse of convertToFixedPoint; a position of zero or less is rejected.
		if( attr.getFixedPointPosition().intValue() > 0 )
		{
			if( attr.getFixedPointBase() == DAFixedPointBase.DECIMAL )
			{
				String tempStr = src.toString();
				
				// The decimal point goes before the last position digits. With position 2, 314
				// gives 3.14 and -314 gives -3.14.
				if( tempStr.length() > attr.getFixedPointPosition().intValue() )
				{
					StringBuffer tempSb = new StringBuffer();
					
					for( int i = 0; i < tempStr.length(); i++ )
					{
						if( i == tempStr.length() - attr.getFixedPointPosition().intValue() )
						{
							tempSb.append( "." );
						}
						
						tempSb.append( tempStr.charAt( i ) );
					}
					
					return Double.parseDouble( tempSb.toString() );
				}
				else
				{
					// Short inputs are padded with zeros after "0.". With position 3, 5 gives
					// 0.005; with position 2, 14 gives 0.14.
					StringBuffer tempSb = new StringBuffer();
					final boolean negative = tempStr.startsWith( "-" );
					tempStr = negative ? tempStr.substring( 1 ) : tempStr;
					tempSb.append( negative ? "-0." : "0." );
					
					for( int i = attr.getFixedPointPosition().intValue(); i > tempStr.length(); i-- )
					{
						tempSb.append( "0" );
					}
					
					tempSb.append( tempStr );
					return Double.parseDouble( tempSb.toString() );
				}
			}
			else
			// Binary
			{
				// Any fractional part of src is dropped before scaling. With position 4, 21 gives
				// 21 / 16 = 1.3125.
				double temp = src.longValue();
				return temp * ( 1d / Math.pow( 2, attr.getFixedPointPosition().intValue() ) );
			}
		}
		else
		{
			throw new DAInvalidTypeException( "Number is not a fixed point type" );
		}
	}
	
	/**
	 * Converts the given Number to a Number of the desired class.
	 * @param number the number to be converted.
	 * @param targetClass is the class of the converted number as
	 *            returned by {@code convertedNumber.getClass()}.
	 * @return a Number object with the value of {@code number} converted to
	 *         the type identified by {@code targetClass}.
	 * @throws IllegalArgumentException if
	 * 		   <ul>
	 *         <li>{@code targetClass} does not denote a subclass of {@link Number}.</li>
	 *         <li>The conversion from {@code number.getClass()} to {@code targetClass} is not supported.</li>
	 *         </ul>
	 * @throws DAInvalidValueException is thrown in the following cases:
	 * <ul>
	 * <li>A {@link BigDecimal} or {@link BigInteger} value exceeds the value range of the target type.
	 * <li>The conversion from a normal double or float results in a value out of the target range. This is
	 *     possible for the conversion to short or byte because double and float values can be higher than Long.MAX or
	 *     lower than Long.MIN
	 * </ul>
	 * @see #convertFromFixedPoint(Number, DANumberAttributes) A converter for fixed point data types can be found here
	 */
	public static Number convertNumber( Number number, Class< ? > targetClass ) throws DAInvalidValueException
	{
		if( !Number.class.isAssignableFrom( targetClass ) )
		{
			throw new IllegalArgumentException( "TargetClass is not a Number." );
		}
		else if( number.getClass() == targetClass )
		{
			// A number of the same class is returned as the very same instance, with no range or
			// NaN check.
			return number;
		}
		else if( Byte.class == targetClass || Short.class == targetClass || Integer.class == targetClass
				|| Long.class == targetClass || BigInteger.class == targetClass )
		{
			// All integral targets go through a long, so a BigInteger result never exceeds the
			// long range.
			long value;
			
			if( number instanceof BigDecimal )
			{
				try
				{
					// BigDecimal rounds half up to an integer. longValueExact throws when the
					// result leaves the long range, and the sign picks the message.
					value = ( (BigDecimal)number ).setScale( 0, RoundingMode.HALF_UP ).longValueExact();
				}
				catch( ArithmeticException e )
				{
					throw new DAInvalidValueException( ( (BigDecimal)number ).signum() <= 0 ? "Value too low" : "Value too high" );
				}
			}
			else if( ( number.getClass() == Float.class ) || ( number.getClass() == Double.class ) )
			{
				// Float and Double use round() and then a check against the long range, which
				// rejects NaN. A value of exactly 2^63 passes, since that equals
				// (double)Long.MAX_VALUE, and the cast saturates it to Long.MAX_VALUE.
				double x = DAUtils.round( number.doubleValue() );
				rangeCheck( x, (double)Long.MIN_VALUE, (double)Long.MAX_VALUE );
				value = (long)x;
			}
			else if( number instanceof BigInteger )
			{
				final BigInteger i = (BigInteger)number;
				value = i.longValue(); // does not throw an exception on overflow
				
				// longValue keeps only the low 64 bits, so a round trip that changes the value
				// means overflow.
				if( !number.equals( BigInteger.valueOf( value ) ) ) // test for overflow
				{
					throw new DAInvalidValueException( i.signum() <= 0 ? "Value too low" : "Value too high" );
				}
			}
			else
			{
				// Other Number types, such as Byte, Short, Integer and Long, use longValue
				// directly.
				value = number.longValue();
			}
			
			// Check the range of the values
			if( Byte.class == targetClass )
			{
				// Narrow targets are range-checked before the cast. For example, 300 to Byte fails
				// as too high instead of wrapping to 44.
				rangeCheck( value, Byte.MIN_VALUE, Byte.MAX_VALUE );
				return Byte.valueOf( (byte)value );
			}
			else if( Short.class == targetClass )
			{
				rangeCheck( value, Short.MIN_VALUE, Short.MAX_VALUE );
				return Short.valueOf( (short)value );
			}
			else if( Integer.class == targetClass )
			{
				rangeCheck( value, Integer.MIN_VALUE, Integer.MAX_VALUE );
				return Integer.valueOf( (int)value );
			}
			else if( Long.class == targetClass )
			{
				rangeCheck( value, Long.MIN_VALUE, Long.MAX_VALUE );
				return Long.valueOf( value );
			}
			else if( BigInteger.class == targetClass )
			{
				return BigInteger.valueOf( value );
			}
			else
			{
				return value;
			}
		}
		else if( Float.class == targetClass || Double.class == targetClass )
		{
			final double value = number.doubleValue(); // double precision may be needed for Float
			
			if( Float.class == targetClass )
			{
				// Values beyond the float range become infinite on this cast and are then rejected
				// by the range check, as is NaN. Precision loss within range is accepted silently.
				final float result = (float)value;
				rangeCheck( result, -Float.MAX_VALUE, Float.MAX_VALUE );
				return Float.valueOf( result );
			}
			else
			// if(Double.class == targetClass)
			{
				rangeCheck( value, -Double.MAX_VALUE, Double.MAX_VALUE );
				return Double.valueOf( value );
			}
		}
		
		// Any other target ends here, such as AtomicLong, or BigDecimal from a non-BigDecimal
		// source.
		final String msg = "The Number type " + targetClass + " is not supported.";
		LOG.log( Level.WARNING, msg );
		throw new IllegalArgumentException( msg );
	}
	
	/**
	 * Determines the version of the underlying sopas framework.
	 * @return the sopas version in the format "xx.xx.xxxx" (major.minor.update) or {@code null}
	 * 		   in case of an error.
	 */
	public static String getSopasVersion()
	{
		String result = null;
		
		try
		{
			// The class is loaded by name through the replaceable class loader. Each getter must
			// be a public static no-argument method returning a numeric String.
			final Class< ? > vi = ms_internalClassLoader.loadClass( VERSIONINFO_CLASSNAME );
			final String major = invoke( GET_MAJOR_VERSION_METHOD, vi );
			final String minor = invoke( GET_MINOR_VERSION_METHOD, vi );
			final String upd = invoke( GET_UPDATE_VERSION_METHOD, vi );
			result = concatenateVersions( major, minor, upd );
		}
		catch( Throwable e ) // better catch anything than to let the exception propagate up!
		{
			LOG.log( Level.WARNING, "Can't obtain sopas version. Reason: " + e.getClass().getName() + " (" + e.getMessage()
					+ ")" );
		}
		
		// A null result covers any failure: a missing class or method, a non-String result, a
		// non-numeric string or an out-of-range part.
		return result;
	}
	
	private static String invoke( String methodName, Class< ? > vi ) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		final Method m = vi.getMethod( methodName );
		return (String)m.invoke( null );
	}
	
	private static String concatenateVersions( final String major, final String minor, final String upd )
	{
		// The parts are formatted as two, two and four digits: 3, 1 and 42 give "03.01.0042".
		final int iMajor = Integer.parseInt( major );
		final int iMinor = Integer.parseInt( minor );
		final int iUpd = Integer.parseInt( upd );		
		final StringBuffer buffer = new StringBuffer();
		
		buffer.append( INTEGER_FORMAT_2.format( iMajor ) );
		buffer.append( "." );
		buffer.append( INTEGER_FORMAT_2.format( iMinor ) );
		buffer.append( "." );
		buffer.append( INTEGER_FORMAT_4.format( iUpd ) );
		
		// The check runs after formatting so the message shows the formatted value. Negative parts
		// appear with a sign, for example -1 as "-01".
		if( ( iMajor < 0 || iMajor > 99 ) || ( iMinor < 0 || iMinor > 99 ) || ( iUpd < 0 || iUpd > 9999 ) )
		{
			throw new IllegalArgumentException( "Invalid value: " + buffer.toString() );
		}
		
		return buffer.toString();
	}
	
	private static void rangeCheck( double x, double lowest, double highest ) throws DAInvalidValueException
	{
		// NaN fails every comparison, so it gets past both bound tests and is caught by the last
		// one.
		if( x < lowest )
		{
			LOG.log( Level.INFO, "Value too low" );
			throw new DAInvalidValueException( "Value too low" );
		}
		else if( highest < x )
		{
			LOG.log( Level.INFO, "Value too high" );
			throw new DAInvalidValueException( "Value too high" );
		}
		else if( Double.isNaN( x ) )
		{
			LOG.log( Level.INFO, "Value not in range" );
			throw new DAInvalidValueException( "Value not in range" );
		}
	}
	
	/**
	 * These are the same checks in float; the float is widened for the NaN test.
	 */
	private static void rangeCheck( float x, float lowest, float highest ) throws DAInvalidValueException
	{
		if( x < lowest )
		{
			LOG.log( Level.INFO, "Value too low" );
			throw new DAInvalidValueException( "Value too low" );
		}
		else if( highest < x )
		{
			LOG.log( Level.INFO, "Value too high" );
			throw new DAInvalidValueException( "Value too high" );
		}
		else if( Double.isNaN( x ) )
		{
			LOG.log( Level.INFO, "Value not in range" );
			throw new DAInvalidValueException( "Value not in range" );
		}
	}
	
	private static void rangeCheck( long x, long lowest, long highest ) throws DAInvalidValueException
	{
		if( x < lowest )
		{
			LOG.log( Level.INFO, "Value too low" );
			throw new DAInvalidValueException( "Value too low" );
		}
		else if( highest < x )
		{
			LOG.log( Level.INFO, "Value too high" );
			throw new DAInvalidValueException( "Value too high" );
		}
	}
	
	/**
	 * This is package-private and replaces the loader used by getSopasVersion for all later calls.
	 */
	static void setInternalClassLoader( final ClassLoader cl )
	{
		ms_internalClassLoader = cl;
	}
}
