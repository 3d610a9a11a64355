/*
 * Gives the transformers an LReal type with default 0 and bounds at the largest finite double on
 * either side, with no physical unit.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ILRealType;

/**
 * The full LReal (double) range, without physical unit.
 */
final class InternalLRealType implements ILRealType {

	private static final Double DEFAULT_VALUE = 0d;
	/**
	 * This is -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double, so
	 * the range is symmetric around zero.
	 */
	private static final Double MIN_VALUE = -Double.MAX_VALUE;
	private static final Double MAX_VALUE = Double.MAX_VALUE;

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

	@Override
	public String getPhysicalUnit() {
		return null;
	}

	@Override
	public boolean hasPhysicalUnit() {
		return false;
	}

	@Override
	public double getPhysicalUnitFactor() {
		return 0;
	}
}
