/*
 * Gives the transformers an LInt type with default 0 and the Long extremes as bounds, each
 * returned as a boxed Long constant.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ILIntType;

/**
 * The LInt range is the 64-bit signed range.
 */
final class InternalLIntType extends InternalIntegerNumberType implements ILIntType {

	/**
	 * All three getters therefore return Long instances.
	 */
	private static final Long DEFAULT_VALUE = 0L;
	private static final Long MIN_VALUE = Long.MIN_VALUE;
	private static final Long MAX_VALUE = Long.MAX_VALUE;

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
