/*
 * Gives the transformers a DInt type whose default is 0 and whose bounds are the Integer extremes,
 * all returned as boxed Integer constants.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IDIntType;

/**
 * The DInt range is the 32-bit signed range.
 */
final class InternalDIntType extends InternalIntegerNumberType implements IDIntType {

	private static final Integer DEFAULT_VALUE = 0;
	/**
	 * The bounds are -2147483648 and 2147483647.
	 */
	private static final Integer MIN_VALUE = Integer.MIN_VALUE;
	private static final Integer MAX_VALUE = Integer.MAX_VALUE;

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
