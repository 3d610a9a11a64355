/*
 * Converts JAXB-bound type descriptions into immutable ITypeElement objects built through the type
 * system's builders. The constructor indexes the supplied type definitions by name, and
 * createTypeElement then dispatches on the element's class. It recurses into struct members and
 * array element types, and resolves user-type references through that index. Basic types are built
 * from whichever variant is set, with bit-field members handled by createXByteElement and enum
 * items numbered by createChoices. Textual bounds, lengths, widths and defaults are parsed through
 * ValueReader against a type, so the order in which a builder is filled decides what each value is
 * parsed against.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import javax.xml.bind.JAXBElement;

import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.serializer.defvalue.ValueReader;
import de.galrivio.sopas.serializer.trafo.Constants;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ByteXByteType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.ContType;
import de.galrivio.sopas.typesystem.staticimpl.DContType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.Enum16Type;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.LContType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.LWordType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;
import de.galrivio.sopas.typesystem.staticimpl.XByteType;
import de.galrivio.sopas.udd.jaxb.cid.StEncoding;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TArrayTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBasicType;
import de.galrivio.sopas.udd.jaxb.cid.TBasicTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBool;
import de.galrivio.sopas.udd.jaxb.cid.TBoolX;
import de.galrivio.sopas.udd.jaxb.cid.TCont;
import de.galrivio.sopas.udd.jaxb.cid.TEnum;
import de.galrivio.sopas.udd.jaxb.cid.TEnumItem;
import de.galrivio.sopas.udd.jaxb.cid.TEnumX;
import de.galrivio.sopas.udd.jaxb.cid.TNumeric;
import de.galrivio.sopas.udd.jaxb.cid.TNumericX;
import de.galrivio.sopas.udd.jaxb.cid.TString;
import de.galrivio.sopas.udd.jaxb.cid.TStruct;
import de.galrivio.sopas.udd.jaxb.cid.TStructTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TTypeDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReference;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReferenceNamed;
import de.galrivio.sopas.udd.jaxb.cid.TXByte;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * The only instance state is the user-type map, which is written in the constructor and only read
 * afterwards, so one factory can convert any number of elements against the same definition set.
 */
public class TypeElementFactory {

	/**
	 * Used for a Bool whose default attribute is absent.
	 */
	private static final boolean BOOLEAN_DEFAULT_VALUE = false;

	/**
	 * These default-built types carry no custom bounds and serve only as parse targets for
	 * ValueReader.parseNumber: min and max texts for each numeric variant, plus lengths, widths
	 * and pre-allocations parsed as DInt.
	 */
	private static final SIntType SINT_TYPE = new SIntType.Builder().build();
	private static final IntType INT_TYPE = new IntType.Builder().build();
	private static final DIntType DINT_TYPE = new DIntType.Builder().build();
	private static final LIntType LINT_TYPE = new LIntType.Builder().build();
	private static final USIntType USINT_TYPE = new USIntType.Builder().build();
	private static final UIntType UINT_TYPE = new UIntType.Builder().build();
	private static final UDIntType UDINT_TYPE = new UDIntType.Builder().build();
	private static final ULIntType ULINT_TYPE = new ULIntType.Builder().build();
	private static final RealType REAL_TYPE = new RealType.Builder().build();
	private static final LRealType LREAL_TYPE = new LRealType.Builder().build();

	/**
	 * Array length texts are parsed as UInt for a 16-bit length prefix and as UDInt for 32-bit or
	 * fixed-length arrays; these aliases share the instances above.
	 */
	private static final UIntType LENGTH_16_TYPE = UINT_TYPE;
	private static final UDIntType LENGTH_32_TYPE = UDINT_TYPE;

	/**
	 * Sentinel for a basic type with no recognised variant. It is compared by identity (==) in
	 * createStruct and createArray, so it must stay one shared instance.
	 */
	private static final IBasicTypeElement GAP = new IBasicTypeElement() {
	};

	/**
	 * Keyed by the definition's name and looked up by the type name in createUserType.
	 */
	private final Map<String, TTypeDefinition> m_userTypes = new HashMap<>();

	public TypeElementFactory(List<TTypeDefinition> typeDefinitions) {
		// Iterating as Object with an instanceof test skips null entries in the list.
		for (Object definition : typeDefinitions)
			if (definition instanceof TTypeDefinition) {
				TTypeDefinition typeDefinition = (TTypeDefinition) definition;
				// With duplicate names the later definition replaces the earlier one.
				m_userTypes.put(typeDefinition.getName(), typeDefinition);
			}
	}

	/**
	 * No default name is passed, so the result is unnamed unless the element is one of the named
	 * JAXB variants.
	 */
	public ITypeElement createTypeElement(Object object) throws ParseException {

		return createTypeElement(object, null);
	}

	/**
	 * The defaultName is used only when the element carries no name of its own; for a named
	 * user-type reference, the reference's name replaces it inside createUserType.
	 */
	public ITypeElement createTypeElement(Object typeElement, String defaultName) throws ParseException {

		if (typeElement instanceof TBasicType)
			return createBasicType((TBasicType) typeElement, defaultName);
		else if (typeElement instanceof TArray)
			return createArray((TArray) typeElement, defaultName);
		else if (typeElement instanceof TStruct)
			return createStruct((TStruct) typeElement, defaultName);
		else if (typeElement instanceof TUserTypeReference)
			return createUserType((TUserTypeReference) typeElement, defaultName);

		// A null argument also ends here, because instanceof is false for null, and the message
		// then shows "null".
		throw new RuntimeException(String.format("Cannot create TypeElement for unknown type %s.", typeElement));
	}

	private IStructType createStruct(TStruct struct, String defaultName) throws ParseException {

		StructType.Builder structBuilder = new StructType.Builder();
		// A named struct keeps its own name; otherwise the caller's default name applies.
		structBuilder.name((struct instanceof TStructTypeNamed) ? ((TStructTypeNamed) struct).getName() : defaultName);

		for (Object typeElement : struct.getBasicTypeOrStructOrArray()) {
			// Members are converted without a default name, so each member is named only by its
			// own named JAXB variant.
			ITypeElement subStructTypeElement = createTypeElement(typeElement);
			// GAP members are dropped rather than kept as placeholders: a struct listing an Int,
			// an empty basic type and a Bool yields a struct with two elements.
			if (subStructTypeElement.isBasicType() && subStructTypeElement.toBasicType().getType() == GAP) {
				continue;
			}
			structBuilder.element(subStructTypeElement);
		}

		return structBuilder.build();
	}

	/**
	 * Maps the declared length width to the number type used to parse the length text; any other
	 * LengthBits value throws IllegalArgumentException.
	 */
	private INumberType getLengthType(IArrayType.LengthBits lengthBitSize) {
		switch (lengthBitSize) {
		case _16:
			return LENGTH_16_TYPE;
		case _32:
			return LENGTH_32_TYPE;
		default:
			throw new IllegalArgumentException(String.format("Unknown bit size for length: %s", lengthBitSize));
		}
	}

	private ITypeElement createArray(TArray array, String defaultName) throws ParseException {

		// The width is read even for fixed-length arrays, because it is also passed to the builder
		// below.
		IArrayType.LengthBits lengthBits = IArrayType.LengthBits.fromString(array.getLengthWidth());
		// Fixed length forces a 32-bit parse type whatever the declared width. For example,
		// fixedLength TRUE with width 16 parses the length as UDInt, while lengthBits stays 16.
		INumberType lengthType = (array.getFixedLength() == StSopasBoolean.TRUE) ? LENGTH_32_TYPE : getLengthType(lengthBits);
		int length = toNumber(array.getLength(), lengthType).intValue();
		ITypeElement arrayType = null;

		// Only the first set child is used, in the order basic type, array, struct, user type;
		// element types get no default name.
		if (array.getBasicType() != null)
			arrayType = createTypeElement(array.getBasicType());
		else if (array.getArray() != null)
			arrayType = createTypeElement(array.getArray());
		else if (array.getStruct() != null)
			arrayType = createTypeElement(array.getStruct());
		else if (array.getUserType() != null)
			arrayType = createTypeElement(array.getUserType());

		// Reached when none of the four children is set.
		if (arrayType == null)
			throw new IllegalArgumentException("Array element type must not be null.");
		// Unlike structs, which skip GAP members, an array whose element type resolves to a GAP is
		// rejected.
		if (arrayType.isBasicType() && arrayType.toBasicType().getType() == GAP)
			throw new IllegalArgumentException("GAP is not allowed as array element type.");

		ArrayType.Builder arrayBuilder = new ArrayType.Builder(length, arrayType);
		arrayBuilder.lengthBits(lengthBits);
		arrayBuilder.fixedLength(array.getFixedLength() == StSopasBoolean.TRUE);
		// The default value is handed to the builder as raw text and is not parsed here.
		arrayBuilder.defaultValue(array.getDefaultValue());
		arrayBuilder.name((array instanceof TArrayTypeNamed) ? ((TArrayTypeNamed) array).getName() : defaultName);

		return arrayBuilder.build();
	}

	/**
	 * Passes no default name; a named reference still supplies its own.
	 */
	public ITypeElement createUserType(TUserTypeReference userTypeReference) throws ParseException {

		return createUserType(userTypeReference, null);
	}

	/**
	 * The name given at the reference wins over the caller's default name. The definition's own
	 * name is not used as the element name; a named inner variant can still override through its
	 * own check in createBasicType, createArray or createStruct.
	 */
	public ITypeElement createUserType(TUserTypeReference userTypeReference, String defaultName) throws ParseException {

		if (userTypeReference instanceof TUserTypeReferenceNamed)
			defaultName = ((TUserTypeReferenceNamed) userTypeReference).getName();

		String typeName = userTypeReference.getTypeName();
		// References are resolved only against the definitions given to the constructor; an
		// unknown name throws IllegalArgumentException below.
		TTypeDefinition typeDefinition = m_userTypes.get(typeName);

		if (typeDefinition == null)
			throw new IllegalArgumentException(String.format("%s is an undefined UserType.", typeName));

		// Variants are tried in the order basic type, array, struct, and the first one set defines
		// the referenced type.
		if (typeDefinition.getBasicType() != null)
			return createBasicType(typeDefinition.getBasicType(), defaultName);

		if (typeDefinition.getArray() != null)
			return createArray(typeDefinition.getArray(), defaultName);

		if (typeDefinition.getStruct() != null)
			return createStruct(typeDefinition.getStruct(), defaultName);

		throw new IllegalArgumentException(String.format("TypeDefinition for UserType %s does not contain a known type", typeName));
	}


	/**
	 * Creates the element for a basic type; a basic type without a known content becomes a GAP.
	 */
	private ITypeElement createBasicType(TBasicType typeElement, String defaultName) throws ParseException {

		IBasicTypeElement typeElementType = null;

		// Exactly one branch of this chain is taken: the first variant whose getter is non-null,
		// in the order Bool, the integer variants, Real, LReal, Enum8, Enum16, String, the
		// containers and the bit lists. If none is set, the element becomes GAP.
		TBool typeBool = typeElement.getBool();
		if (typeBool != null) {
			BooleanType.Builder builder = new BooleanType.Builder();

			// An absent default gives false; a present one is true only when it equals
			// StSopasBoolean.TRUE.
			builder.defaultValue(typeBool.getDefaultValue() != null ? typeBool.getDefaultValue() == StSopasBoolean.TRUE : BOOLEAN_DEFAULT_VALUE);
			typeElementType = builder.build();

		} else if (typeElement.getSInt() != null) {
			TNumeric numType = typeElement.getSInt();
			SIntType.Builder builder = new SIntType.Builder();
			// Bounds are skipped only when null, not when empty, and are parsed against the plain
			// SInt type because no custom type exists yet.
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, SINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, SINT_TYPE));
			value = numType.getDefaultValue();
			// The default is parsed against builder.build(), a type that already carries the
			// bounds set above. Moving this step before the bounds would parse the default against
			// an unbounded type; with min "0" and max "10", the default "5" is parsed against a
			// type holding those bounds.
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			// Integer.parseInt throws NumberFormatException when the position text is null or not
			// numeric, so integer variants need this attribute to be present and numeric.
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			// A factor of 0.0 is treated as unset, leaving the builder's own default factor in
			// place.
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}

			typeElementType = builder.build();

		} else if (typeElement.getInt() != null) {
			// Same steps as the SInt branch, with INT_TYPE as the parse target for the bounds.
			TNumeric numType = typeElement.getInt();
			IntType.Builder builder = new IntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, INT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, INT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}
			typeElementType = builder.build();

		} else if (typeElement.getDInt() != null) {
			// Same steps as the SInt branch, with DINT_TYPE as the bound parse target.
			TNumeric numType = typeElement.getDInt();
			DIntType.Builder builder = new DIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, DINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, DINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}

			typeElementType = builder.build();

		} else if (typeElement.getLInt() != null) {
			// Same steps as the SInt branch, with LINT_TYPE as the bound parse target.
			TNumeric numType = typeElement.getLInt();
			LIntType.Builder builder = new LIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, LINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, LINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}
			typeElementType = builder.build();

		} else if (typeElement.getUSInt() != null) {
			// Unsigned variants follow the same steps; bounds are parsed against the unsigned
			// default types.
			TNumeric numType = typeElement.getUSInt();
			USIntType.Builder builder = new USIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, USINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, USINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}
			typeElementType = builder.build();

		} else if (typeElement.getUInt() != null) {
			TNumeric numType = typeElement.getUInt();
			UIntType.Builder builder = new UIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, UINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, UINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}
			typeElementType = builder.build();

		} else if (typeElement.getUDInt() != null) {
			TNumeric numType = typeElement.getUDInt();
			UDIntType.Builder builder = new UDIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, UDINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, UDINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null) {
				builder.fixedPointPosition(fixedPointPosition);
			}
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) {
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			}
			if (numType.getPhysicalUnit() != null) {
				builder.physicalUnit(numType.getPhysicalUnit());
			}
			typeElementType = builder.build();

		} else if (typeElement.getULInt() != null) {
			// Same steps as the other integer variants, with ULINT_TYPE as the bound parse target.
			TNumeric numType = typeElement.getULInt();
			ULIntType.Builder builder = new ULIntType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, ULINT_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, ULINT_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			value = numType.getFixedPointBase();
			if (value != null && !value.isEmpty())
				builder.fixedPointBase(value);
			Integer fixedPointPosition = Integer.parseInt(numType.getFixedPointPos());
			if (fixedPointPosition != null)
				builder.fixedPointPosition(fixedPointPosition);
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0)
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			if (numType.getPhysicalUnit() != null)
				builder.physicalUnit(numType.getPhysicalUnit());
			typeElementType = builder.build();

		} else if (typeElement.getReal() != null) {
			// Floating-point variants read no fixed-point base or position, so the
			// Integer.parseInt requirement above does not apply to them.
			TNumeric numType = typeElement.getReal();
			RealType.Builder builder = new RealType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, REAL_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, REAL_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) 
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			if (numType.getPhysicalUnit() != null) 
				builder.physicalUnit(numType.getPhysicalUnit());
			
			typeElementType = builder.build();

		} else if (typeElement.getLReal() != null) {
			// Same steps as the Real branch, with LREAL_TYPE as the bound parse target.
			TNumeric numType = typeElement.getLReal();
			LRealType.Builder builder = new LRealType.Builder();
			String value = numType.getMinValue();
			if (value != null)
				builder.minValue(toNumber(value, LREAL_TYPE));
			value = numType.getMaxValue();
			if (value != null)
				builder.maxValue(toNumber(value, LREAL_TYPE));
			value = numType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(toNumber(value, builder.build()));
			if (numType.getPhysicalUnitFactor() != null && numType.getPhysicalUnitFactor().doubleValue() != 0.0) 
				builder.physicalUnitFactor(numType.getPhysicalUnitFactor());
			if (numType.getPhysicalUnit() != null) 
				builder.physicalUnit(numType.getPhysicalUnit());

			typeElementType = builder.build();

		} else if (typeElement.getEnum8() != null) {
			TEnum enumType = typeElement.getEnum8();
			Enum8Type.Builder builder = new Enum8Type.Builder();
			// Choices are added before the default is parsed, so ValueReader.parseChoice can
			// resolve the default text against them.
			for (IChoiceType choice : createChoices(enumType.getChoice()))
				builder.choice(choice);
			String value = enumType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(ValueReader.parseChoice(value, builder.build()).getValue());
			typeElementType = builder.build();

		} else if (typeElement.getEnum16() != null) {
			TEnum enumType = typeElement.getEnum16();
			Enum16Type.Builder builder = new Enum16Type.Builder();
			// Same steps as Enum8, applied to the 16-bit enum builder.
			for (IChoiceType choice : createChoices(enumType.getChoice()))
				builder.choice(choice);
			String value = enumType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(ValueReader.parseChoice(value, builder.build()).getValue());
			typeElementType = builder.build();

		} else if (typeElement.getString() != null) {
			TString stringType = typeElement.getString();
			// The maximum length is parsed as DInt and narrowed with intValue before constructing
			// the builder.
			int length = toNumber(stringType.getLength(), DINT_TYPE).intValue();
			StringType.Builder builder = new StringType.Builder(length);
			String value = stringType.getDefaultValue();
			if (value != null && !value.isEmpty())
				builder.defaultValue(ValueReader.parseString(value, builder.build()));
			builder.fixedLength(stringType.getFixedLength() == StSopasBoolean.TRUE);
			// The length width is read whether or not the string has a fixed length.
			builder.lengthBits(IArrayType.LengthBits.fromString(stringType.getLengthWidth()));

			StEncoding encoding = stringType.getEncoding();

			// A missing encoding falls back to Constants.DEFAULT_CHARSET; any encoding constant
			// other than ISO-8859-15 and UTF-8 throws UnsupportedOperationException.
			if (encoding == null)
				builder.encoding(Constants.DEFAULT_CHARSET);
			else if (encoding.equals(StEncoding.ISO_8859_15))
				builder.encoding(Constants.ISO_8859_15);
			else if (encoding.equals(StEncoding.UTF_8))
				builder.encoding(Constants.UTF_8);
			else
				throw new UnsupportedOperationException("Unknown encoding: " + encoding);

			typeElementType = builder.build();

		}

		// Container *****************************************************************************************************************************************
		else if (typeElement.getSCont() != null) {
			TCont cont = typeElement.getSCont();
			SContType.Builder builder = new SContType.Builder();

			// Each member goes through createXByteElement in document order, so the builder
			// receives members in the sequence they are declared.
			for (JAXBElement<?> element : cont.getBoolXOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getCont() != null) {
			TCont cont = typeElement.getCont();
			// The other container sizes repeat the same member loop with their own builder.
			ContType.Builder builder = new ContType.Builder();

			for (JAXBElement<?> element : cont.getBoolXOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getDCont() != null) {
			TCont cont = typeElement.getDCont();
			DContType.Builder builder = new DContType.Builder();

			for (JAXBElement<?> element : cont.getBoolXOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getLCont() != null) {
			TCont cont = typeElement.getLCont();
			LContType.Builder builder = new LContType.Builder();

			for (JAXBElement<?> element : cont.getBoolXOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		}

		// BitLists
		else if (typeElement.getByte() != null) {
			// Bit lists use the same member conversion as containers, reading the
			// BoolOrIntXOrUIntX list instead.
			TXByte byteType = typeElement.getByte();
			ByteXByteType.Builder builder = new ByteXByteType.Builder();

			for (JAXBElement<?> element : byteType.getBoolOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getWord() != null) {
			TXByte wordType = typeElement.getWord();
			WordType.Builder builder = new WordType.Builder();

			for (JAXBElement<?> element : wordType.getBoolOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getDWord() != null) {
			TXByte dWordType = typeElement.getDWord();
			DWordType.Builder builder = new DWordType.Builder();

			for (JAXBElement<?> element : dWordType.getBoolOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getLWord() != null) {
			TXByte lWordType = typeElement.getLWord();
			LWordType.Builder builder = new LWordType.Builder();

			for (JAXBElement<?> element : lWordType.getBoolOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else if (typeElement.getXByte() != null) {
			TXByte xByteType = typeElement.getXByte();
			// XByte uses the same member loop as the fixed-size bit lists.
			XByteType.Builder builder = new XByteType.Builder();

			for (JAXBElement<?> element : xByteType.getBoolOrIntXOrUIntX())
				builder.element(createXByteElement(element));
			typeElementType = builder.build();
		} else
			typeElementType = GAP;

		// Every branch, GAP included, is wrapped in a BasicTypeType; a named basic type keeps its
		// own name, and otherwise the default name is used.
		BasicTypeType.Builder builder = new BasicTypeType.Builder(typeElementType);
		builder.name((typeElement instanceof TBasicTypeNamed) ? ((TBasicTypeNamed) typeElement).getName() : defaultName);

		return builder.build();
	}

	/**
	 * Accepts Object, but only a JAXBElement is handled and anything else throws. BoolX and EnumX
	 * are recognised by declared type alone, while IntX and UIntX share TNumericX and are told
	 * apart by the element name.
	 */
	private IXByteElement createXByteElement(Object typeElement) throws ParseException {
		if (typeElement instanceof JAXBElement<?>) {
			JAXBElement<?> element = (JAXBElement<?>) typeElement;
			Class<?> elementType = element.getDeclaredType();
			QName name = element.getName();
			Object element_value = element.getValue();

			if (elementType == TBoolX.class) {
				TBoolX boolXType = (TBoolX) element_value;
				BoolXType.Builder builder = new BoolXType.Builder(boolXType.getName());
				// As with Bool, an absent default gives false, and only StSopasBoolean.TRUE gives
				// true.
				builder.defaultValue(boolXType.getDefaultValue() != null ? boolXType.getDefaultValue() == StSopasBoolean.TRUE : false);
				return builder.build();
			}
			else if (((elementType == TNumericX.class)) && QName.valueOf("IntX").equals(name)) {
				TNumericX intXType = (TNumericX) element_value;
				// The bit width is parsed as DInt. The first build, holding only name and width,
				// serves as the parse target for the bounds.
				int width = toNumber(intXType.getWidth(), DINT_TYPE).intValue();
				IntXType.Builder builder = new IntXType.Builder(intXType.getName(), width);
				IntXType intX = builder.build();
				String minValue = intXType.getMinValue();
				if (minValue != null)
					builder.minValue(toNumber(minValue, intX));
				String maxValue = intXType.getMaxValue();
				if (maxValue != null)
					builder.maxValue(toNumber(maxValue, intX));
				String defaultValue = intXType.getDefaultValue();
				// The default is parsed against a type that already holds the bounds. Unlike basic
				// types, an empty default text is not skipped here.
				if (defaultValue != null)
					builder.defaultValue(toNumber(defaultValue, builder.build()));
				String fixedPointBase = intXType.getFixedPointBase();
				if (fixedPointBase != null && !fixedPointBase.isEmpty())
					builder.fixedPointBase(fixedPointBase);
				// As for basic integers, Integer.parseInt requires a numeric position text and
				// throws NumberFormatException otherwise.
				Integer fixedPointPosition = Integer.parseInt(intXType.getFixedPointPos());
				if (fixedPointPosition != null)
					builder.fixedPointPosition(fixedPointPosition);
				return builder.build();
			}
			else if ((elementType == TNumericX.class) && QName.valueOf("UIntX").equals(name)) {
				TNumericX uIntXType = (TNumericX) element_value;
				// Same steps as IntX, with the unsigned builder and its own width-only type as the
				// bound parse target.
				int width = toNumber(uIntXType.getWidth(), DINT_TYPE).intValue();
				UIntXType.Builder builder = new UIntXType.Builder(uIntXType.getName(), width);
				UIntXType uIntX = builder.build();
				String minValue = uIntXType.getMinValue();
				if (minValue != null)
					builder.minValue(toNumber(minValue, uIntX));
				String maxValue = uIntXType.getMaxValue();
				if (maxValue != null)
					builder.maxValue(toNumber(maxValue, uIntX));
				String defaultValue = uIntXType.getDefaultValue();
				if (defaultValue != null)
					builder.defaultValue(toNumber(defaultValue, builder.build()));
				String fixedPointBase = uIntXType.getFixedPointBase();
				if (fixedPointBase != null && !fixedPointBase.isEmpty())
					builder.fixedPointBase(fixedPointBase);
				Integer fixedPointPosition = Integer.parseInt(uIntXType.getFixedPointPos());
				if (fixedPointPosition != null)
					builder.fixedPointPosition(fixedPointPosition);
				return builder.build();
			}
			else if (elementType == TEnumX.class ) {
				TEnumX enumXType = (TEnumX) element_value;
				// Choices are added before the default is parsed so that parseChoice can resolve
				// the default by name; the default is parsed whenever it is non-null.
				int width = toNumber(enumXType.getWidth(), DINT_TYPE).intValue();
				EnumXType.Builder builder = new EnumXType.Builder(enumXType.getName(), width);
				for (IChoiceType choice : createChoices(enumXType.getChoice()))
					builder.choice(choice);
				String value = enumXType.getDefaultValue();
				if (value != null )
					builder.defaultValue(ValueReader.parseChoice(value, builder.build()).getValue());
				return builder.build();
			}
			// Reached for a JAXBElement whose declared type or name matches none of the cases
			// above, such as TNumericX under a name other than IntX or UIntX.
			throw new IllegalArgumentException(String.format("Unknown XByte/Cont element type: %s.", element_value));
		}
		throw new IllegalArgumentException(String.format("Unknown XByte/Cont element."));
	}

	/**
	 * Numbers enum items by running a counter: an item with a pre-allocation takes that value, and
	 * any other item takes the previous value plus one. Items A, B with pre-allocation 5, and C
	 * get 0, 5 and 6.
	 */
	private List<IChoiceType> createChoices(List<TEnumItem> enumItems) throws ParseException {
		List<IChoiceType> choices = new ArrayList<>(enumItems.size());
		Set<Integer> prealloactedValues = new HashSet<>();
		// The first item without a pre-allocation gets 0.
		int prealloactedValue = 0;
		for (TEnumItem enumItem : enumItems) {
			String name = enumItem.getName();
			String preAllocation = enumItem.getPreAllocation();
			if (preAllocation != null)
				prealloactedValue = toNumber(preAllocation, DINT_TYPE).intValue();

			// A value used twice throws, whether it is explicit or counted. For example, A with
			// pre-allocation 1, then B, then C with pre-allocation 2 give 1, 2 and 2, and C is
			// rejected.
			if (prealloactedValues.contains(prealloactedValue)) {
				throw new IllegalArgumentException(String.format("The PreAllocation %d is already in use.", prealloactedValue));
			}

			choices.add(new ChoiceType.Builder(name, prealloactedValue).build());
			prealloactedValues.add(prealloactedValue);
			prealloactedValue++;
		}
		return choices;
	}

	@SuppressWarnings("unchecked")
	private <T extends Number> T toNumber(String value, INumberType numberType) throws ParseException {
		return (T) ValueReader.parseNumber(value, numberType);
	}

}
