/*
 * Describes an unsigned 16-bit integer type with default and minimum 0 and maximum 0xFFFF. The
 * values are boxed as Integer, the minimum reuses the default constant, and getName returns null.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUIntType;

final class InternalUIntType extends InternalIntegerNumberType implements IUIntType {

	private static final Integer DEFAULT_VALUE = 0;
	private static final Integer MIN_VALUE = DEFAULT_VALUE;
	private static final Integer MAX_VALUE = 0xFFFF;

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
