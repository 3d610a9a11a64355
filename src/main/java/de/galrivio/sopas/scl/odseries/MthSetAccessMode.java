/*
 * Decides a standard access-mode call by comparing its raw argument bytes against two precomputed
 * encodings and replying with an encoded true or false. The static initializer serializes all four
 * buffers once with the OD transformer, reusing one context whose buffer, value and type are reset
 * before each serialize call.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerContext;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Standard method implementation for CID.SetAccessMode. Accepts the
 * maintenance and service access arguments.
 */
final class MthSetAccessMode implements IStandardMethod {
  private static final long SERVICE_PASSWORD_HASH = 0x00000000L; // placeholder
  private static final ByteBuffer ARGS_SERVICE;
  private static final ByteBuffer ARGS_MAINTENANCE;
  private static final ByteBuffer RET_TRUE;
  private static final ByteBuffer RET_FALSE;
  static {
    IByteArrayTransformer transformer = new TransformerFactory().createODTransformer();
    TransformerContext context = new TransformerContext();
    SIntType sInt = new SIntType.Builder().build();
    UDIntType udInt = new UDIntType.Builder().build();
    BooleanType bool = new BooleanType.Builder().build();
    // Each argument buffer holds an SInt byte followed by a UDInt: 2 and 0 for maintenance, 4 and
    // SERVICE_PASSWORD_HASH for service.
    ARGS_MAINTENANCE = new ByteBuffer();
    // Point the context at the target buffer before setting values; serialize writes into
    // whichever buffer the context holds, so switching buffers keeps the four encodings apart.
    context.setBuffer(ARGS_MAINTENANCE);
    context.setByteValue((byte) 2);
    context.setType(sInt);
    transformer.serialize(context);
    context.setLongValue(0);
    context.setType(udInt);
    transformer.serialize(context);
    ARGS_SERVICE = new ByteBuffer();
    context.setBuffer(ARGS_SERVICE);
    context.setByteValue((byte) 4);
    context.setType(sInt);
    transformer.serialize(context);
    context.setLongValue(SERVICE_PASSWORD_HASH);
    context.setType(udInt);
    transformer.serialize(context);
    RET_FALSE = new ByteBuffer();
    context.setBuffer(RET_FALSE);
    context.setBooleanValue(false);
    context.setType(bool);
    transformer.serialize(context);
    RET_TRUE = new ByteBuffer();
    context.setBuffer(RET_TRUE);
    context.setBooleanValue(true);
    context.setType(bool);
    transformer.serialize(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ByteBuffer invoke(ByteBuffer args) {
    // The comparison covers the whole encoded argument, so any extra or differing byte yields
    // RET_FALSE; a null args throws NullPointerException.
    if (args.equals(ARGS_MAINTENANCE) || args.equals(ARGS_SERVICE)) {
      return RET_TRUE;
    } else {
      return RET_FALSE;
    }
  }

}
