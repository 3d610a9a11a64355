/*
 * Describes an unsigned 8-bit integer type with default and minimum 0 and maximum 0xFF. The values
 * are boxed as Short, since 255 fits in a short, and getName returns null.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUSIntType;

final class InternalUSIntType extends InternalIntegerNumberType implements IUSIntType {

	private static final Short DEFAULT_VALUE = 0;
	private static final Short MIN_VALUE = DEFAULT_VALUE;
	private static final Short MAX_VALUE = (short)0xFF;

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

	public String getName() {
		return null;
	}

}
