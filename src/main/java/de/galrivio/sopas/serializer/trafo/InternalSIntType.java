/*
 * Gives the transformers an SInt type with default 0 and the Byte extremes as bounds, each
 * returned as a boxed Byte constant.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ISIntType;

/**
 * The SInt range is -128..127.
 */
final class InternalSIntType extends InternalIntegerNumberType implements ISIntType {

	/**
	 * With the cast, the default is a Byte like both bounds.
	 */
	private static final Byte DEFAULT_VALUE = (byte)0;
	private static final Byte MIN_VALUE = Byte.MIN_VALUE;
	private static final Byte MAX_VALUE = Byte.MAX_VALUE;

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
