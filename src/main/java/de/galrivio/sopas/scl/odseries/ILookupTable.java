package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Lookup table for standard variables and methods.
 */
public interface ILookupTable {
  
  /**
   * Verifies whether particular variable is a standard variable.
   *
   * @param variableIdentifier Identifier of variable to verify.
   * @return True if the variable is standard variable.
   */
  boolean isStandardVariable(ItemIdentifier variableIdentifier);

  /**
   * Obtains static value for specified standard variable.
   *
   * @param variableIdentifier Identifier of standard variable to query for value.
   * @return Retrieved static value, null if such value doesn't exist.
   */
  ByteBuffer getStandardVariable(ItemIdentifier variableIdentifier);

  /**
   * Verifies whether particular method is a standard method.
   *
   * @param methodIdentifier Identifier of method to verify.
   * @return True if the method is standard method.
   */
  boolean isStandardMethod(ItemIdentifier methodIdentifier);

  /**
   * Obtains value implementation for specified standard method.
   *
   * @param methodIdentifier Identifier of standard method to query for object.
   * @return Retrieved value, null if such value doesn't exist.
   */
  IStandardMethod getStandardMethod(ItemIdentifier methodIdentifier);
  
}
