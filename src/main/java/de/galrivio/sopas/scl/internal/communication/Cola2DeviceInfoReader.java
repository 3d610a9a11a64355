package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 * Reads information from Cola2 devices
 * </p>
 * 
 */
public class Cola2DeviceInfoReader {

  /**
   * Reads the device information if the given {@link IDADevice} is a
   * implementation of the cola2 device.
   * 
   * @param device
   *          the cola2 device
   * @param paths
   *          passed on to the created device info
   * @return a {@link IDeviceInfo}, or null if the device is no Cola2 TCP or USB device
   * @throws IOException
   *           if there is an exception while reading from the device
   */

  public IDeviceInfo readDeviceInfo(IDADevice device, List<RemotePath> paths)
      throws IOException {

    if (device instanceof Cola2DeviceImpl) {
      try {
        ByteBuffer dxScanAnswer = ((Cola2DeviceImpl) device).performDXScan(-1, 1000);
        IDANode scanAnswer = createScanAnswerNode(dxScanAnswer);
        if (scanAnswer == null) {
          throw new IOException("Can't read scan answer");
        }
        ICola2Connection conn = ((Cola2DeviceImpl) device).getConnection().toCola2Connection();

        SopasInfo sopasInfo = ColaDeviceInfoReader.uploadSopasInfo(device.getVariable("SopasInfo")
            .read());

        if (conn instanceof Cola2TCPConnection) {
          return createEthernetCola2DeviceInfo(scanAnswer, paths, sopasInfo);
        } else if (conn instanceof Cola2USBConnection) {
          return createUSBCola2DeviceInfo(scanAnswer, paths, sopasInfo);
        }
      } catch (DAException e) {
        throw new IOException("Can't read standard item", e);
      }
    }
    return null;
  }

  /**
   * Creates a {@link IDeviceInfo} for the given Cola2 USB device.
   */
  private IDeviceInfo createUSBCola2DeviceInfo(IDANode node, List<RemotePath> paths,
      SopasInfo sopasInfo) {
    return new USBCola2DeviceInfo(node, paths, sopasInfo);
  }

  /**
   * Creates a {@link IDeviceInfo} for the given Cola2 Ethernet device.
   */
  private IDeviceInfo createEthernetCola2DeviceInfo(IDANode node, List<RemotePath> paths,
      SopasInfo sopasInfo) {
    return new EthernetCola2DeviceInfo(node, paths, sopasInfo);
  }

  /**
   * Creates a serialized node out of the
   * {@link ColaScanAnswerDescription#getAnswerDescription()}
   * 
   * @param payload
   *          used to get the data for the deserialized node
   * @return deserialized IDANode, null if the node can't be created
   */
  private IDANode createScanAnswerNode(ByteBuffer payload) {

    IDANode node = null;
    try {
      node = new NodeFactory().createNode(ColaScanAnswerDescription.getAnswerDescription());
      IByteArrayTransformer dxScanTrans = new TransformerFactory().createColaBTransformer();
      new Serializer(dxScanTrans).deserialize(new ByteBuffer().append(payload), node,
          ColaScanAnswerDescription.getAnswerDescription());
    } catch (DAException e1) {
      // ignore exception
      e1.printStackTrace();
      node = null;
    } catch (SerializerException e2) {
      // ignore exception
      e2.printStackTrace();
      node = null;
    }

    return node;
  }
}
