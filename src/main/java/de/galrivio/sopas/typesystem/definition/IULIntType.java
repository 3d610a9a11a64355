/*
 * Fixes the unsigned 64-bit value range for ULInt definitions.
 */
package de.galrivio.sopas.typesystem.definition;

import java.math.BigInteger;

/**
 * Definition for the ULInt basic type
 */
public interface IULIntType extends IIntegerNumberType, IBasicTypeElement{

  public static final BigInteger ULINT_MIN_VALUE = BigInteger.ZERO;
  /**
   * 2^64 - 1 = 18446744073709551615, beyond long, hence BigInteger.
   */
  public static final BigInteger ULINT_MAX_VALUE = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
}
