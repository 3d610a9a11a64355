/*
 * Holds and encodes a device identity made of a vendor ID, a device name and a serial number.
 * Instances are value holders with getters, plus equality and hashing over all three fields. The
 * static getCSBUDI builds a struct node from the static type objects, fills its children by name
 * and serializes it through a CoLa-2 transformer into a new byte array. If node handling or
 * serialization fails, it logs the error and returns null.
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
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CSBUDI
  {
  /**
   * These fields are assigned only in the constructor, which keeps hashCode stable while an
   * instance sits in a hash-based collection.
   */
  private int               m_vendorID;
  private String                m_deviceName;
  private String m_serialNumber;
  private static final Logger LOG                = Logger.getLogger(CSBUDI.class.getName());
  /**
   * These names serve both as struct element names and as getChild keys in getCSBUDI.
   */
  static final String         UDI_NODE_NAME      = "UDINode";
  static final String         VENDOR_ID_NAME     = "VendorID";
  static final String         DEVICE_NAME_NAME   = "DeviceName";
  static final String         SERIAL_NUMBER_NAME = "SerialNumber";

  public CSBUDI(int vendorID, String deviceName, String serialNumer)
    {
    m_vendorID = vendorID;
    m_deviceName = deviceName;
    m_serialNumber = serialNumer;
    }

  public String getDeviceName()
    {
    return m_deviceName;
    }

  public String getSerialNumber()
    {
    return m_serialNumber;
    }

  public int getVendorID()
    {
    return m_vendorID;
    }

  final static BasicTypeType VENDOR_ID_TYPE = new BasicTypeType.Builder(new USIntType.Builder().build()).name(VENDOR_ID_NAME).build();

  /**
   * Both strings use a StringType of length 20 built with fixedLength(false), so they are not
   * treated as fixed-length fields.
   */
  final static BasicTypeType DEVICE_NAME_TYPE = new BasicTypeType.Builder(new StringType.Builder(20).fixedLength(false).build()).name(DEVICE_NAME_NAME).build();

  final static BasicTypeType SERIAL_NUMBER_TYPE = new BasicTypeType.Builder(new StringType.Builder(20).fixedLength(false).build()).name(SERIAL_NUMBER_NAME).build();

  /**
   * The element order vendor ID, device name, serial number matches the order in which getCSBUDI
   * fills the children.
   */
  final static StructType COMPLETE_NODE_TYPE = new StructType.Builder().element(
    VENDOR_ID_TYPE).element(DEVICE_NAME_TYPE).element(SERIAL_NUMBER_TYPE).name(
    UDI_NODE_NAME).build();

  private static final NodeFactory NODE_FACTORY = new NodeFactory();

  /**
   * The vendor ID arrives as a short and is stored through setNumber into the USIntType child; the
   * two strings go in through setString.
   */
  public static byte[] getCSBUDI(short vendorID, String deviceName, String serialNumber)
    {

    try
      {
      IDANode vendorIDNode = NODE_FACTORY.createNode(VENDOR_ID_TYPE);
      vendorIDNode.setNumber(vendorID);

      IDANode deviceNameNode = NODE_FACTORY.createNode(DEVICE_NAME_TYPE);
      deviceNameNode.setString(deviceName);

      IDANode serialNumberNode = NODE_FACTORY.createNode(SERIAL_NUMBER_TYPE);
      serialNumberNode.setString(serialNumber);

      IByteArrayTransformer trans = new TransformerFactory().createCola2Transformer();
      Serializer serializer = new Serializer(trans);

      // This struct node, filled child by child, is the tree that gets serialized.
      IDANode node = NODE_FACTORY.createNode(COMPLETE_NODE_TYPE);
      IDANode child = node.getChild(VENDOR_ID_NAME);
      child.setNumber(vendorID);
      child = node.getChild(DEVICE_NAME_NAME);
      child.setString(deviceName);
      child = node.getChild(SERIAL_NUMBER_NAME);
      child.setString(serialNumber);

      // The serializer writes into a ByteBuffer, and its full content is then copied into an array
      // of exactly that size.
      ByteBuffer buffer = new ByteBuffer();
      serializer.serialize(node, buffer, COMPLETE_NODE_TYPE);

      byte[] data = new byte[buffer.getSize()];
      buffer.copyInto(data, 0, 0, buffer.getSize());

      return data;
      }
    catch (DAException e)
      {
      // Both exception kinds are logged at SEVERE, and execution falls through to the null return,
      // so callers must check the result.
      LOG.log(Level.SEVERE, "Error creating the CSB UDI: ", e);
      }
    catch (SerializerException e)
      {
      LOG.log(Level.SEVERE, "Error creating the CSB UDI: ", e);
      }

    return null;

    }

  @Override
  public String toString()
    {
    return "CSBUDI [m_vendorID=" + m_vendorID + ", m_deviceName=" + m_deviceName + ", m_serialNumber=" + m_serialNumber + "]";
    }

  @Override
  public int hashCode()
    {
    // Uses the usual multiply-by-31 combination over the same three fields that equals compares,
    // with a null string counting as 0, so equal objects get equal hash codes.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_deviceName == null) ? 0 : m_deviceName.hashCode());
    result = prime * result + ((m_serialNumber == null) ? 0 : m_serialNumber.hashCode());
    result = prime * result + m_vendorID;
    return result;
    }

  /**
   * Objects are equal only when their runtime classes match and all three fields match, with two
   * null strings counting as equal.
   */
  @Override
  public boolean equals(Object obj)
    {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing getClass instead of using instanceof stops a subclass instance from equaling a
    // CSBUDI, since this class is not final.
    if (getClass() != obj.getClass())
      return false;
    CSBUDI other = (CSBUDI) obj;
    if (m_deviceName == null)
      {
      if (other.m_deviceName != null)
        return false;
      }
    else if (!m_deviceName.equals(other.m_deviceName))
      return false;
    if (m_serialNumber == null)
      {
      if (other.m_serialNumber != null)
        return false;
      }
    else if (!m_serialNumber.equals(other.m_serialNumber))
      return false;
    if (m_vendorID != other.m_vendorID)
      return false;
    return true;
    }

  }
