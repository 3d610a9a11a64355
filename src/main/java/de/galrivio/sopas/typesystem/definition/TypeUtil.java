/*
 * Classifies SOPAS basic type elements and bit-level elements by instanceof checks against the
 * type interfaces, maps numeric ones to boxed Java Number classes, and compares two type trees by
 * layout. equalsIgnoreValue recurses through arrays and structs down to basic types, uses the
 * classification predicates to pair them, and delegates to two private helpers that compare string
 * length settings and number bounds. Default values are not read anywhere in the comparison. The
 * class holds no state and offers only static methods.
 */
package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Class to determine the type of an element
 */
public final class TypeUtil{

  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private TypeUtil(){

  }

  public static boolean isByteType(final IBasicTypeElement element){
    return element instanceof ISIntType;
  }

  public static boolean isShortType(final IBasicTypeElement element){
    // Groups the two types that getNumberClass maps to Short, so equalsIgnoreValue also treats an
    // IUSIntType and an IIntType as the same category and goes on to compare their bounds.
    return element instanceof IUSIntType|| element instanceof IIntType;
  }

  public static boolean isIntType(final IBasicTypeElement element){
    // Groups the types mapped to Integer; equalsIgnoreValue pairs an IUIntType with an IDIntType
    // through this check.
    return element instanceof IUIntType|| element instanceof IDIntType;
  }

  public static boolean isLongType(final IBasicTypeElement element){
    return element instanceof IUDIntType|| element instanceof ILIntType;
  }

  public static boolean isBigIntegerType(final IBasicTypeElement element){
    // IULIntType is the only type here with no branch in getNumberClass, so getNumberClass throws
    // for it.
    return element instanceof IULIntType;
  }

  public static boolean isNumberType(final IBasicTypeElement element){
    // Covers only integer and real types, so enums, cont types and strings return false.
    return isIntegerType(element)|| isRealType(element);
  }
  
  public static boolean isSignedIntegerType(final IBasicTypeElement element){
    return element instanceof ISIntType|| element instanceof IIntType|| element instanceof IDIntType|| element instanceof ILIntType;
  }
  
  public static boolean isUnsignedIntegerType(final IBasicTypeElement element){
    return element instanceof IUSIntType|| element instanceof IUIntType|| element instanceof IUDIntType|| element instanceof IULIntType;
  }

  public static boolean isIntegerType(final IBasicTypeElement element){
    return isSignedIntegerType(element)|| isUnsignedIntegerType(element);
  }

  public static boolean isRealType(final IBasicTypeElement element){
    return isFloatType(element)|| isDoubleType(element);
  }

  public static boolean isFloatType(final IBasicTypeElement element){
    return element instanceof IRealType;
  }

  public static boolean isDoubleType(final IBasicTypeElement element){
    return element instanceof ILRealType;
  }

  public static boolean isBooleanType(final IBasicTypeElement element){
    return element instanceof IBooleanType;
  }

  public static boolean isEnumType(final IBasicTypeElement element){
    return isEnum8Type(element)|| isEnum16Type(element);
  }

  public static boolean isEnum8Type(final IBasicTypeElement element){
    return element instanceof IEnum8Type;
  }

  public static boolean isEnum16Type(final IBasicTypeElement element){
    return element instanceof IEnum16Type;
  }

  public static boolean isStringType(final IBasicTypeElement element){
    return element instanceof IStringType;
  }

  public static boolean isXByteType(final IBasicTypeElement element){
    return element instanceof IAbstractXByteType;
  }

  public static boolean isXContType(final IBasicTypeElement element){
    return element instanceof IXContType;
  }

  public static boolean isSContType(final IBasicTypeElement element){
    return element instanceof ISContType;
  }

  public static boolean isContType(final IBasicTypeElement element){
    return element instanceof IContType;
  }

  public static boolean isDContType(final IBasicTypeElement element){
    return element instanceof IDContType;
  }

  public static boolean isLContType(final IBasicTypeElement element){
    return element instanceof ILContType;
  }

  /**
   * These four checks take IXByteElement, the bit-level elements, which getNumberClass handles in
   * its second branch.
   */
  public static boolean isBoolX(final IXByteElement element){
    return element instanceof IBoolXType;
  }

  public static boolean isEnumX(final IXByteElement element){
    return element instanceof IEnumXType;
  }

  public static boolean isIntX(final IXByteElement element){
    return element instanceof IIntXType;
  }

  public static boolean isUIntX(final IXByteElement element){
    return element instanceof IUIntXType;
  }

  /**
   * Tries the basic-type checks first, in byte, short, int, long, float, double order, then the
   * bit-level checks. For example, an IIntXType gives Short and an IUIntXType gives Integer. An
   * IULIntType, an IBoolXType, a string or null matches no branch and falls through to the
   * exception.
   */
  public static Class<? extends Number> getNumberClass(final Object object){
    if(object instanceof IBasicTypeElement){
      final IBasicTypeElement baseType = (IBasicTypeElement) object;
      if (isByteType(baseType)){
        return Byte.class;
      }else if(isShortType(baseType)){
        return Short.class;
      }else if(isIntType(baseType)){
        return Integer.class;
      }else if(isLongType(baseType)){
        return Long.class;
      }else if(isFloatType(baseType)){
        return Float.class;
      }else if(isDoubleType(baseType)){
        return Double.class;
      }
    }else if (object instanceof IXByteElement){
      final IXByteElement bitType = (IXByteElement) object;
      if(isIntX(bitType)){
        return Short.class;
      }else if(isUIntX(bitType)){
        return Integer.class;
      }
    }
    // The message is String.valueOf(object), so a null argument yields the message "null".
    throw new IllegalArgumentException(String.valueOf(object));
  }
  
  /**
   * Compare two types element. 
   * Compare the layout of these elements and ignores their concrete values.
   * @param lhs Concept-element to compare
   * @param rhs Reality-element to compare
   * @return Returns true if the checked elements are equal otherwise false.
   */
  public static boolean equalsIgnoreValue(final ITypeElement lhs, final ITypeElement rhs){
    // Two null elements count as equal, and a single null never matches, which also covers
    // recursion into null child or struct elements.
    if(lhs == null && rhs == null){
      return true;
    }else if(lhs == null || rhs == null){
      return false;
    }else{
      // Both sides are unwrapped to their basic type element; a basic type against an array or
      // struct falls to the final else and returns false.
      if(lhs.isBasicType() && rhs.isBasicType()){
        final IBasicTypeElement lhsTypeBasic = lhs.toBasicType().getType();
        final IBasicTypeElement rhsTypeBasic = rhs.toBasicType().getType();
        // A pair matches only when both sides satisfy the same predicate. Booleans, bytes, enums,
        // cont types and xbyte types then match with no further checks. Strings compare their
        // length settings, and the other numeric groups compare min and max bounds. An ISIntType
        // against an IIntType fails every pairing and returns false.
        if(isBooleanType(lhsTypeBasic) && isBooleanType(rhsTypeBasic)){
          return true;
        }else if(isByteType(lhsTypeBasic) && isByteType(rhsTypeBasic)){
          return true;
        }else if(isStringType(lhsTypeBasic) && isStringType(rhsTypeBasic)){
          // The casts rely on the preceding predicate having confirmed the interface.
          return checkMaxFixedLength((IStringType) lhsTypeBasic, (IStringType) rhsTypeBasic);
        }else if(isBigIntegerType(lhsTypeBasic) && isBigIntegerType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isDoubleType(lhsTypeBasic) && isDoubleType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isFloatType(lhsTypeBasic) && isFloatType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isIntType(lhsTypeBasic) && isIntType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isLongType(lhsTypeBasic) && isLongType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isShortType(lhsTypeBasic) && isShortType(rhsTypeBasic)){
          return checkMinMaxValue((INumberType) lhsTypeBasic, (INumberType) rhsTypeBasic);
        }else if(isEnum8Type(lhsTypeBasic) && isEnum8Type(rhsTypeBasic)){
          return true;
        }else if(isEnum16Type(lhsTypeBasic) && isEnum16Type(rhsTypeBasic)){
          return true;
        }else if(isContType(lhsTypeBasic) && isContType(rhsTypeBasic)){
          return true;
        }else if(isDContType(lhsTypeBasic) && isDContType(rhsTypeBasic)){
          return true;
        }else if(isLContType(lhsTypeBasic) && isLContType(rhsTypeBasic)){
          return true;
        }else if(isSContType(lhsTypeBasic) && isSContType(rhsTypeBasic)){
          return true;
        }else if(isXContType(lhsTypeBasic) && isXContType(rhsTypeBasic)){
          return true;
        }else if(isXByteType(lhsTypeBasic) && isXByteType(rhsTypeBasic)){
          return true;
        }else{
          return false;
        }
      }else if(lhs.isArray() && rhs.isArray()){
        final IArrayType lhsArray = lhs.toArray();
        final IArrayType rhsArray = rhs.toArray();
        // Arrays must agree on the fixed-length flag and the maximum length before the element
        // types are compared recursively; getLengthBits is not compared.
        if(lhsArray.isFixedLength() != rhsArray.isFixedLength()){
          return false;
        }else if(lhsArray.getMaxLength() != rhsArray.getMaxLength()){
          return false;
        }else{
          if(equalsIgnoreValue(lhsArray.getChildType(), rhsArray.getChildType())){
            return true;
          }else{
            return false;
          }
        }
      }else if(lhs.isStruct() && rhs.isStruct()){
        final IStructType lhsStruct = lhs.toStruct();
        final IStructType rhsStruct = rhs.toStruct();
        // Struct elements are compared pairwise by position, so the same elements in a different
        // order do not match, and two empty structs are equal. Element names are not compared.
        if(lhsStruct.getElements().size() != rhsStruct.getElements().size()){
          return false;
        }else{
          final List<ITypeElement> lhsStructElements = lhsStruct.getElements();
          final List<ITypeElement> rhsStructElements = rhsStruct.getElements();
          for(int index = 0; index < lhsStructElements.size(); index++){
            if(equalsIgnoreValue(lhsStructElements.get(index), rhsStructElements.get(index))){
              continue;
            }else{
              return false;
            }
          }
          return true;
        }
      }else{
        // Reached when the two elements are of different kinds, for example an array against a
        // struct.
        return false;
      }
    }
  }

  /**
   * Compares only the maximum length and the fixed-length flag; encoding and length bits do not
   * affect the result.
   */
  private static boolean checkMaxFixedLength(final IStringType lhsElement, final IStringType rhsElement){
    if(lhsElement.getMaxLength() != rhsElement.getMaxLength()){
      return false;
    }else{
      return lhsElement.hasFixedLength() == rhsElement.hasFixedLength();
    }
  }

  /**
   * Each bound must be null on both sides or equal by Number.equals, which also requires the same
   * boxed class, so an Integer 5 does not equal a Long 5. For example, lhs min 0 and max 100
   * against rhs min 0 and max null returns false at the max null check.
   */
  private static boolean checkMinMaxValue(final INumberType lhsElement, final INumberType rhsElement){
    if(lhsElement.getMinValue() == null && rhsElement.getMinValue() != null){
      return false;
    }else if(lhsElement.getMinValue() != null && rhsElement.getMinValue() == null){
      return false;
    }else if(lhsElement.getMaxValue() == null && rhsElement.getMaxValue() != null){
      return false;
    }else if(lhsElement.getMaxValue() != null && rhsElement.getMaxValue() == null){
      return false;
    }else if(lhsElement.getMinValue() == null && rhsElement.getMinValue() == null && lhsElement.getMaxValue() == null && rhsElement.getMaxValue() == null){
      // With every bound absent there is nothing left to compare, so the types match.
      return true;
    }else if(lhsElement.getMinValue() != null && !lhsElement.getMinValue().equals(rhsElement.getMinValue())){
      // Only lhs needs a null check here, because the earlier branches ensure that rhs is null
      // exactly when lhs is.
      return false;
    }else if(lhsElement.getMaxValue() != null && !lhsElement.getMaxValue().equals(rhsElement.getMaxValue())){
      return false;
    }else{
      return true;
    }
  }

}
