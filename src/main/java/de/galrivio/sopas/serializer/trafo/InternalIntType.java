/*
 * Gives the transformers an Int type with default 0 and the Short extremes as bounds, each
 * returned as a boxed Short constant.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IIntType;

/**
 * The Int range is -32768..32767.
 */
final class InternalIntType extends InternalIntegerNumberType implements IIntType {

	/**
	 * With the cast, the default is a Short like both bounds.
	 */
	private static final Short DEFAULT_VALUE = (short)0;
	private static final Short MIN_VALUE = Short.MIN_VALUE;
	private static final Short MAX_VALUE = Short.MAX_VALUE;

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
