/*
 * Answers the Run standard method with a fixed true reply, ignoring whatever arguments arrive.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Standard method implementation for CID.Run.
 */
final class MthRun implements IStandardMethod {

  private static final ByteBuffer RET_TRUE = new ByteBuffer().append("True".getBytes());

  /**
   * {@inheritDoc}
   */
  @Override
  public ByteBuffer invoke(ByteBuffer args) {
    // Every call returns the same shared buffer.
    return RET_TRUE;
  }

}
