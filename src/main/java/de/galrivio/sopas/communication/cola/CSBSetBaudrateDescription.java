/*
 * Produces the byte form of the set-baudrate message. Static type objects describe a struct made
 * of an unsigned slave address, an unsigned function code and an 8-bit enum baudrate.
 * getSerializedSetBaudrateCommand creates a node tree from that struct, fills each child by name
 * and serializes the tree through a CoLa-2 transformer into a new array. The CSBBaudrate constants
 * are translated to the numeric choice values declared in BAUDRATE_TYPE, so the switch and the
 * type must list the same numbers.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Serializes the SetBaudrate command.
 * This serialization uses the type description present below.
 * 
 * <pre>
 * {@code
 * <SICKData Version="1.0" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"> 
 *   <Interface Description=""> 
 *     <TypeDefinition>
 *       <Type xsi:type="StructType" Name="CSBSetBaudrateNode"> 
 *         <Element xsi:type="USIntType" Name="SlaveAddress"/>
 *         <Element xsi:type="USIntType" Name="Function"/>
 *         <Element xsi:type="Enum8Type" Name="Baudrate">
 *           <Choice Name="115k2" Value="1" /> 
 *           <Choice Name="57k6" Value="2" /> 
 *           <Choice Name="38k4" Value="3" /> 
 *           <Choice Name="19k2" Value="6" /> 
 *         </Element>
 *       </Type>
 *   </TypeDefinition>
 *   </Interface>
 * </SICKData>}
 * </pre>
 *
 */
public final class CSBSetBaudrateDescription
  {
  /**
   * These names serve both as element names in the type and as the keys passed to getChild, so
   * renaming only one side breaks the lookups.
   */
  private static final String SET_BAUDRATE_NODE_NAME    = "CSBSetBaudrateNode";
  private static final String SLAVE_ADDRESS_NAME        = "SlaveAddress";
  private static final String FUNCTION_NAME             = "Function";
  private static final String BAUDRATE_NAME             = "Baudrate";

  private static final String _115K2                    = "115k2";
  private static final String _57K6                     = "57k6";
  private static final String _38K4                     = "38k4";
  private static final String _19K2                     = "19k2";

  static final BasicTypeType SLAVE_ADDRESS_TYPE         = new BasicTypeType.Builder(
                                                          new USIntType.Builder().build()).name(
                                                          SLAVE_ADDRESS_NAME).build();

  static final BasicTypeType FUNCTION_TYPE              = new BasicTypeType.Builder(
                                                          new USIntType.Builder().build()).name(
                                                          FUNCTION_NAME).build();

  /**
   * The choice values 1, 2, 3 and 6 are the numbers the switch below hands to getChoice; the
   * switch can only select values declared here.
   */
  static final BasicTypeType BAUDRATE_TYPE              = new BasicTypeType.Builder(
                                                          new Enum8Type.Builder()
                                                              .choice(
                                                                new ChoiceType.Builder(
                                                                  _115K2,
                                                                  1).build()).choice(
                                                                  new ChoiceType.Builder(
                                                                    _57K6,
                                                                    2).build()).choice(
                                                                    new ChoiceType.Builder(
                                                                      _38K4,
                                                                      3).build()).choice(
                                                                      new ChoiceType.Builder(
                                                                        _19K2,
                                                                        6).build()).build()).name(
                                                          BAUDRATE_NAME).build();

  /**
   * Elements are added in the order slave address, function, baudrate, matching the type
   * description in the class comment.
   */
  static final StructType   COMPLETE_NODE_TYPE  = new StructType.Builder()
                                                    .element(SLAVE_ADDRESS_TYPE)
                                                    .element(FUNCTION_TYPE)
                                                    .element(BAUDRATE_TYPE)
                                                    .name(SET_BAUDRATE_NODE_NAME)
                                                    .build();

  private static final NodeFactory NODE_FACTORY = new NodeFactory();

  /**
   * Returns the serialized octet string that represents the SetBaudrate command
   * with the given <code>slaveAddress</code> and <code>baudrate</code>.
   * 
   * @param slaveAddress
   *          the slave address value
   * @param baudrate
   *          the baudrate command.
   * @return the serialized octet string
   */
  public static byte[] getSerializedSetBaudrateCommand(short slaveAddress,
      CSBBaudrate baudrate)
    {
    // The transformer and serializer are created on each call; only the type objects and the node
    // factory are shared between calls.
    IByteArrayTransformer trans = new TransformerFactory().createCola2Transformer();
    Serializer serializer = new Serializer(trans);
    try
      {
      // The node built from the struct type has one child per element, reached through the names
      // above.
      IDANode node = NODE_FACTORY.createNode(COMPLETE_NODE_TYPE);
      IDANode child = node.getChild(SLAVE_ADDRESS_NAME);
      child.setNumber(slaveAddress);
      child = node.getChild(FUNCTION_NAME);
      // The function field carries the byte of CSBCommand.SET_BAUDRATE, the character 'B', stored
      // as a number.
      child.setNumber(CSBCommand.SET_BAUDRATE.getByte());

      child = node.getChild(BAUDRATE_NAME);
      int choiceVal;
      // Example: _57k6 maps to choice value 2 and _19k2 to 6. A null baudrate throws
      // NullPointerException at this switch.
      switch (baudrate)
        {
        case _115k2:
          choiceVal = 1;
          break;
        case _57k6:
          choiceVal = 2;
          break;
        case _38k4:
          choiceVal = 3;
          break;
        case _19k2:
          choiceVal = 6;
          break;
        // Runs only for an enum constant not listed above; it keeps choiceVal assigned and falls
        // back to 38k4, which is value 3.
        default:
          choiceVal = 3;
        }
      // The choice object is looked up by its numeric value in the enum attached to the baudrate
      // child and then set on that child.
      child.setChoice(child.getChoiceAttributes().getEnum().getChoice(choiceVal));
      child = node.getChild(SLAVE_ADDRESS_NAME);
      child.setNumber(slaveAddress);
      // The serializer appends the encoded struct to this buffer, and the buffer's whole content
      // is then copied into an array of exactly that size.
      ByteBuffer buffer = new ByteBuffer();
      serializer.serialize(node, buffer, COMPLETE_NODE_TYPE);

      byte[] data = new byte[buffer.getSize()];
      buffer.copyInto(data, 0, 0, buffer.getSize());

      return data;
      }
    catch (DAException e)
      {
      // The stack trace goes to standard error, and execution falls through to the null return.
      e.printStackTrace();
      }
    catch (SerializerException e)
      {
      e.printStackTrace();
      }

    // A null result means node creation or serialization failed, so callers must check for it.
    return null;
    }

  /**
   * Each constant names one baudrate of the type description; the switch above converts it to its
   * wire choice value.
   */
  public static enum CSBBaudrate
    {
    _115k2,
    _57k6,
    _38k4,
    _19k2;
    }
  }
