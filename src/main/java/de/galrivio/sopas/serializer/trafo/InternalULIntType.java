/*
 * Gives the transformers a ULInt type whose default and bounds are BigInteger values, since 2^64-1
 * does not fit a long.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.math.BigInteger;

/**
 * The ULInt range is 0..2^64-1, kept as BigInteger.
 */
final class InternalULIntType extends InternalIntegerNumberType implements IULIntType {

	private static final BigInteger DEFAULT_VALUE = BigInteger.ZERO;
	/**
	 * Both bounds reuse the ULINT constants inherited from a supertype.
	 */
	private static final BigInteger MIN_VALUE = ULINT_MIN_VALUE;
	private static final BigInteger MAX_VALUE = ULINT_MAX_VALUE;

	@Override
	public Number getDefaultValue() {
		return DEFAULT_VALUE;
	}

	@Override
	public Number getMaxValue() {
		return MAX_VALUE;
	}

	@Override
	public Number getMinValue() {
		return MIN_VALUE;
	}
}
