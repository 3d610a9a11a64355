package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;

/**
 * Base of the integer types the transformers use internally: no fixed point and no physical unit.
 * Subclasses supply default, minimum and maximum.
 */
abstract class InternalIntegerNumberType implements IIntegerNumberType {

	InternalIntegerNumberType() {
	}

	@Override
	public Integer getFixedPointPosition() {
		return 0;
	}

	@Override
	public String getFixedPointBase() {
		return "";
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
