/*
 * Translates configuration strings into the package's connection enums: CoLa dialect, addressing
 * mode, byte order and serial line parameters. Each method is a standalone static lookup.
 * Unmatched input throws IllegalArgumentException, except for addressing mode and byte order,
 * which fall back to a default.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;

final class Util
{

	private Util()
	{
	}


	/**
	 * Matches the two names case-sensitively against the CoLa A and B names: A/A gives COLA_A, B/A
	 * gives COLA_AB and B/B gives COLA_B. Any other pair, including A/B or a null, throws.
	 */
	static ColaDialect extractColaDialect( final String fmaj, final String fmin )
	{
		if ( CoLaDialect.COLA_A.getName().equals( fmaj )
				&& CoLaDialect.COLA_A.getName().equals( fmin ) )
		{
			return ColaDialect.COLA_A;
		}

		else if ( CoLaDialect.COLA_B.getName().equals( fmaj )
				&& CoLaDialect.COLA_A.getName().equals( fmin ) )
		{
			return ColaDialect.COLA_AB;
		}

		else if ( CoLaDialect.COLA_B.getName().equals( fmaj )
				&& CoLaDialect.COLA_B.getName().equals( fmin ) )
		{
			return ColaDialect.COLA_B;
		}

		else
		{
			throw new IllegalArgumentException();
		}
	}


	/**
	 * The comparison ignores case, and any other value, null included, selects BY_INDEX.
	 */
	static ColaAddressingMode resolveAddressingMode( final String f )
	{
		if ( AddressingMode.BY_NAME.getName().equalsIgnoreCase( f ) )
		{
			return ColaAddressingMode.BY_NAME;
		}

		else
		{
			return ColaAddressingMode.BY_INDEX;
		}
	}


	/**
	 * Anything that findInstance does not map to little endian becomes BIG_ENDIAN, so unknown
	 * strings do not fail.
	 */
	static ByteOrder resolveByteOrder( final String f )
	{
		if ( de.galrivio.sopas.communication.cola.ByteOrder.findInstance( f ) == de.galrivio.sopas.communication.cola.ByteOrder.LITTLE_ENDIAN )
		{
			return ByteOrder.LITTLE_ENDIAN;
		}

		else
		{
			return ByteOrder.BIG_ENDIAN;
		}
	}


	/**
	 * Only the exact decimal strings listed are accepted; "9600 " with a trailing space, or "9k6",
	 * throws.
	 */
	static Baudrate resolveBaudrate( final String f )
	{
		if ( "1200".equals( f ) )
		{
			return Baudrate._1200;
		}

		else if ( "2400".equals( f ) )
		{
			return Baudrate._2400;
		}

		else if ( "4800".equals( f ) )
		{
			return Baudrate._4800;
		}

		else if ( "9600".equals( f ) )
		{
			return Baudrate._9600;
		}

		else if ( "19200".equals( f ) )
		{
			return Baudrate._19200;
		}

		else if ( "38400".equals( f ) )
		{
			return Baudrate._38400;
		}

		else if ( "57600".equals( f ) )
		{
			return Baudrate._57600;
		}

		else if ( "115200".equals( f ) )
		{
			return Baudrate._115200;
		}

		else if ( "230400".equals( f ) )
		{
			return Baudrate._230400;
		}

		else if ( "460800".equals( f ) )
		{
			return Baudrate._460800;
		}

		else if ( "921600".equals( f ) )
		{
			return Baudrate._921600;
		}

		else
		{
			throw new IllegalArgumentException();
		}

	}


	static Databits resolveDatabits( final String f )
	{
		if ( "5".equals( f ) )
		{
			return Databits._5;
		}

		else if ( "6".equals( f ) )
		{
			return Databits._6;
		}

		else if ( "7".equals( f ) )
		{
			return Databits._7;
		}

		else if ( "8".equals( f ) )
		{
			return Databits._8;
		}

		else
		{
			throw new IllegalArgumentException();
		}
	}


	/**
	 * The comparison ignores case, so "EVEN" and "even" both give EVEN.
	 */
	static Parity resolveParity( final String f )
	{
		if ( "none".equalsIgnoreCase( f ) )
		{
			return Parity.NONE;
		}

		else if ( "even".equalsIgnoreCase( f ) )
		{
			return Parity.EVEN;
		}

		else if ( "odd".equalsIgnoreCase( f ) )
		{
			return Parity.ODD;
		}

		else
		{
			throw new IllegalArgumentException();
		}
	}


	static Stopbits resolveStopbits( final String f )
	{
		if ( "1".equalsIgnoreCase( f ) )
		{
			return Stopbits._1;
		}

		else if ( "2".equalsIgnoreCase( f ) )
		{
			return Stopbits._2;
		}

		else
		{
			throw new IllegalArgumentException();
		}
	}
}
