/*
 * Gives the transformers a Real type with default 0 and bounds at the largest finite float on
 * either side, with no physical unit.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IRealType;

/**
 * The full Real (float) range, without physical unit.
 */
final class InternalRealType implements IRealType {

	private static final Float DEFAULT_VALUE = 0f;
	/**
	 * This is -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float, so the
	 * range is symmetric around zero.
	 */
	private static final Float MIN_VALUE = -Float.MAX_VALUE;
	private static final Float MAX_VALUE = Float.MAX_VALUE;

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
