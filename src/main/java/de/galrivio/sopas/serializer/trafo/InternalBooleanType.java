package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBooleanType;

/**
 * The Bool type the transformers use internally; its default is false.
 */
final class InternalBooleanType implements IBooleanType {

	@Override
	public boolean getDefaultValue() {
		return false;
	}
}
