/*
 * Writes the encrypted archive that SpcReader reads. Output passes through a zip stream into a
 * Blowfish-encrypting stream keyed by SpcAccess.readKey, and each constructor writes SpcInfo.xml
 * first. Each device or attachment takes the next value of m_deviceNumber, starting at 0. It is
 * stored as device_N.data followed by device_N.xml, whose DeviceInfo names the data entry. close
 * finishes both the zip and the encryption.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcIdent;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.ZeroVersion;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Exporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBException;

/**
 * Writer class for Spc-files, responsible for serializing device data
 * and additional contribution entries.
 * <p/>
 */
public class SpcWriter implements ISpcWriter {

  /** Logger used for this class. */
  private static final Logger LOG = Logger.getLogger(SpcWriter.class.getName());
  /** The output to the zip file. */
  private final ZipOutputStream m_out;
  /** The number of devices already saved into this writer. */
  private int m_deviceNumber = -1;

  /**
   * FileOutputStream replaces any earlier content of the file. SpcInfo.xml goes in at once because
   * SpcReader only accepts it as the first entry.
   */
  public SpcWriter(File out) throws SpcException {
    createFileAtGivenLocation(out);
    m_out = createZipOutputStream(out);
    addSpcInfo();
  }

  public SpcWriter(OutputStream out) throws SpcException {
    m_out = createZipOutputStream(out);
    addSpcInfo();
  }

  /**
   * A null location is rejected before any stream is opened; an existing file is kept and then
   * overwritten.
   */
  private void createFileAtGivenLocation(File fileHandle) throws SpcException {
    if (fileHandle == null) {
      throw new SpcException("Location for Spc not specified.");
    }
    if (!fileHandle.exists()) {
      try {
        fileHandle.createNewFile();
      }
      catch (IOException ex) {
        throw new SpcException("Cannot create file at specified location.", ex);
      }
    }
  }

  @Override
  public void close() throws IOException {
    // Closing the zip stream writes the zip directory and closes the cipher stream, which emits
    // the final encrypted block; without this the archive is incomplete.
    if(m_out != null) {
      m_out.flush();
      m_out.close();
    }
  }

  @Override
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription) throws SpcException {
    try {
      addDevice(device, deviceDescription, null, null);
    }
    catch (SpcCancelledException ex) {
      // no cancel callback given
    }
  }

  @Override
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription, SpcProgressListener progress, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    addDevice(device, deviceDescription, null, progress, cancelCallback);
  }

  @Override
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription, List<ISpcReadingConflict> problems, SpcProgressListener progress, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    // Raised before anything is written, so the first device gets 0, and a device whose export
    // fails still uses up its number.
    m_deviceNumber++;
    try {
      // The data entry is written first so the DeviceInfo can name it. A null problems list is
      // replaced by a list nobody reads, so export conflicts are then dropped.
      final String deviceDataFileName = addDeviceData(device, deviceDescription, problems == null ? new ArrayList<ISpcReadingConflict>() : problems, progress, cancelCallback);
      final String locationName = getLocationName(device);
      final SpcIdent ident = createSpcIdent(device);
      addDeviceXml(new DeviceInfo(deviceDataFileName, ident, locationName, device.getUID()));
    }
    catch (DAException ex) {
      throw new SpcException("DeviceInfo not added correctly to zip.", ex.getCause());
    }
  }

  public void addAttachment(final String name, final String version, final long uid, final InputStream in) throws SpcException, SpcCancelledException {
    // An attachment shares the device numbering. Its bytes become device_N.data unchanged,
    // described by a DeviceInfo with an empty location, so readers list it among the devices.
    m_deviceNumber++;
    final String attachmentName = addAttachment(in);
    final SpcIdent ident = new SpcIdent(name, version);
    addDeviceXml(new DeviceInfo(attachmentName, ident, "", Long.valueOf(uid)));
  }

  private String getLocationName(IDADevice device) throws DAException {
    final IDAVariable variable = device.getVariable("LocationName");
    // A device without a LocationName variable is still saved, with an empty location.
    if (variable == null) {
      LOG.log(Level.FINE, "Variable LocationName does not exist. Therefore returning an empty string as LocationName.");
      return "";
    }
    return variable.read().getString();
  }

  private SpcIdent createSpcIdent(IDADevice device) throws DAException {
    final IDANode deviceIdent = device.getVariable("DeviceIdent").read();
    final String name = deviceIdent.getChild("Name").getString();
    final String version = deviceIdent.getChild("Version").getString();
    return new SpcIdent(name, version);
  }

  private void addDeviceXml(DeviceInfo inf) throws SpcException {
    // Reuses the N of the data entry written just before, so device_2.data is described by
    // device_2.xml.
    final String deviceFileName = "device_" + m_deviceNumber + ".xml";
    try {
      addZipEntry(deviceFileName, DeviceInfo.createDeviceInfoStream(inf));
    }
    catch (JAXBException ex) {
      throw new SpcException("Could not create InputStream for DeviceInfo '" + deviceFileName + "'.", ex.getCause());
    }
  }

  @Override
  public void addContribution(String entryName, InputStream stream) throws SpcException {
    // Names are not checked, so one matching SpcInfo.xml or device_N.xml/.data is read back by
    // SpcReader as that kind of entry, not as a contribution.
    if (entryName == null || stream == null) {
      return;
    }
    addZipEntry(entryName, stream);
  }

  private String addDeviceData(IDADevice device, IDeviceDescription deviceDescription, List<ISpcReadingConflict> exportConflicts, SpcProgressListener progress, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    final String entryName = "device_" + m_deviceNumber + ".data";
    final Exporter exporter = new Exporter(device, deviceDescription, exportConflicts);
    try {
      addZipEntry(entryName, exporter.exportData(progress, cancelCallback));
      return entryName;
    }
    catch (IOException ex) {
      throw new SpcException("Could not create zip entry.", ex.getCause());
    }
    catch (DAException ex) {
      throw new SpcException("Could not create zip entry.", ex.getCause());
    }
    catch (SerializerException ex) {
      throw new SpcException("Could not create zip entry.", ex.getCause());
    }
  }
  
  private String addAttachment(final InputStream in) throws SpcException {
    final String entryName = "device_" + m_deviceNumber + ".data";
    addZipEntry(entryName, in);
    return entryName;
  }

  /**
   * putNextEntry closes the previous entry. The input is copied in 1024-byte chunks until read
   * returns a non-positive count and is not closed here, so the caller keeps ownership of it.
   */
  private void addZipEntry(String name, InputStream in) throws SpcException {
    final ZipEntry entry = new ZipEntry(name);
    try {
      m_out.putNextEntry(entry);
      final byte[] buffer = new byte[1024];
      int read = -1;
      while ((read = in.read(buffer)) > 0) {
        m_out.write(buffer, 0, read);
      }
    }
    catch (IOException ex) {
      throw new SpcException("Spc not written, because a zip entry was not added correctly.", ex.getCause());
    }
  }

  private void addSpcInfo() throws SpcException {
    try {
      addZipEntry("SpcInfo.xml", SpcInfo.createSpcInfoStream(new SpcInfo(ZeroVersion.ZERO_3_0_0)));
    }
    catch (JAXBException ex) {
      throw new SpcException("Could not create InputStream for SpcInfo.", ex.getCause());
    }
  }

  private ZipOutputStream createZipOutputStream(File out) throws SpcException {
    try {
      return createZipOutputStream(new FileOutputStream(out));
    }
    catch (FileNotFoundException ex) {
      throw new SpcException("File not found.", ex.getCause());
    }
  }
  
  private ZipOutputStream createZipOutputStream(final OutputStream out) throws SpcException {
    try {
      // SpcReader decrypts with the same key and transformation string; changing either here makes
      // new files unreadable by it.
      final SecretKeySpec blowFishKey = new SecretKeySpec(SpcAccess.readKey(), "Blowfish");
      final Cipher blowFish = Cipher.getInstance("Blowfish");
      blowFish.init(Cipher.ENCRYPT_MODE, blowFishKey);
      final CipherOutputStream cipher = new CipherOutputStream(out, blowFish);
      return new ZipOutputStream(cipher);
    }
    catch (NoSuchAlgorithmException ex) {
      throw new SpcException("ZipOutputStream not created.", ex.getCause());
    }
    catch (InvalidKeyException ex) {
      throw new SpcException("ZipOutputStream not created.", ex.getCause());
    }
    catch (NoSuchPaddingException ex) {
      throw new SpcException("ZipOutputStream not created.", ex.getCause());
    }
  }
}
