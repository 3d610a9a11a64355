/*
 * Describes an unsigned 32-bit integer type with default and minimum 0 and maximum 0xFFFFFFFF. The
 * values are boxed as Long because that maximum is beyond int range, and getName returns null.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUDIntType;

final class InternalUDIntType extends InternalIntegerNumberType implements IUDIntType {

	private static final Long DEFAULT_VALUE = 0L;
	private static final Long MIN_VALUE = DEFAULT_VALUE;
	private static final Long MAX_VALUE = 0xFFFFFFFFL;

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
