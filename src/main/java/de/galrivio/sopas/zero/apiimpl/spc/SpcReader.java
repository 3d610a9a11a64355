/*
 * Reads archives written by SpcWriter. The input is Blowfish-decrypted on the fly and read as a
 * zip stream, and the reader is only built if the first entry is a parsable SpcInfo.xml. Entry
 * names sort entries into four kinds: the SpcInfo entry, device_N.xml descriptions, device_N.data
 * payloads, and freely named contributions. A zip stream only moves forward, so each lookup
 * continues from wherever the previous call left the shared m_in. A file-backed reader can reopen
 * the file to search the part it already passed; a stream-backed reader only finds entries still
 * ahead.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcMetaInfos;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.ImportException;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Importer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBException;

/**
 * Reads the device data contribution entries from a *.spc file.
 */
public class SpcReader implements ISpcReader {

  private static final Logger LOG = Logger.getLogger(SpcReader.class.getName());
  /**
   * Null for stream-backed readers; whether it is null decides if a lookup may reopen the archive
   * and search from its start.
   */
  private final File m_spc;
  /**
   * Not final because file-backed lookups replace it with a fresh stream positioned at the start
   * of the file.
   */
  private ZipInputStream m_in;

  public SpcReader(File in) throws SpcException {
    m_spc = in;
    m_in = createZipInputStream(in);

    // The stream is already open at this point, so a missing or unparsable SpcInfo.xml closes it
    // before the exception leaves the constructor.
    try {
      ensureSpcInfo();
    }
    catch (SpcException se) {
      Safely.close(m_in);
      throw se;
    }

  }

  public SpcReader(InputStream in) throws SpcException {
    m_spc = null;
    m_in = createZipInputStream(in);

    try {
      ensureSpcInfo();
    }
    catch (SpcException se) {
      Safely.close(m_in);
      throw se;
    }
  }

  /**
   * Creates a reader without an underlying stream.
   */
  SpcReader() {
    // m_in stays null, so close does nothing; the name-pattern helpers use no fields and work on
    // such an instance.
    m_spc = null;
  }

  private ZipInputStream createZipInputStream(File in) throws SpcException {
    try {
      return createZipInputStream(new FileInputStream(in));
    }
    catch (FileNotFoundException ex) {
      throw new SpcException("File not found.", ex.getCause());
    }
  }

  private ZipInputStream createZipInputStream(InputStream in) throws SpcException {
    try {
      // The key and the transformation string must match those SpcWriter encrypts with, or no
      // valid zip entries can be read.
      final SecretKeySpec blowFishKey = new SecretKeySpec(SpcAccess.readKey(), "Blowfish");
      final Cipher blowFish = Cipher.getInstance("Blowfish");
      blowFish.init(Cipher.DECRYPT_MODE, blowFishKey);
      final CipherInputStream cipherIn = new CipherInputStream(in, blowFish);
      return new ZipInputStream(cipherIn);
    }
    catch (NoSuchAlgorithmException ex) {
      throw new SpcException("ZipStream to Spc not openend correctly.", ex.getCause());
    }
    catch (InvalidKeyException ex) {
      throw new SpcException("ZipStream to Spc not openend correctly.", ex.getCause());
    }
    catch (NoSuchPaddingException ex) {
      throw new SpcException("ZipStream to Spc not openend correctly.", ex.getCause());
    }
  }

  private SpcInfo loadSpcInfo() throws SpcException {
    final InputStream spcInfoInputStream = createEntryInputStream();
    try {
      return SpcInfo.create(spcInfoInputStream);
    }
    catch (JAXBException ex) {
      throw new SpcException("SpcInfo not marshalled.", ex.getCause());
    }
  }

  /**
   * ZipInputStream.read returns -1 at the end of the current entry, which ends the loop;
   * closeEntry then leaves m_in ready for the next getNextEntry.
   */
  private OutputStream createEntryOutputStream(OutputStream out) throws SpcException {
    try {
      final byte[] buffer = new byte[64];
      int read = -1;
      int length = 0;
      while ((read = m_in.read(buffer)) > 0) {
        length += read;
        out.write(buffer, 0, read);
      }
      LOG.log(Level.FINEST, "Number of bytes read from SpcInfo: " + length);
      m_in.closeEntry();
      return out;
    }
    catch (IOException ex) {
      throw new SpcException("Entry outputstream not read correctly.", ex.getCause());
    }
  }

  /**
   * Buffers the whole current entry in memory, so the caller gets an independent stream while m_in
   * moves on; closing a ByteArrayOutputStream has no effect on its bytes.
   */
  private InputStream createEntryInputStream() throws SpcException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    createEntryOutputStream(out);
    try {
      out.close();
    }
    catch (IOException ex) {
      throw new SpcException("Could not create EntryInputStream.", ex.getCause());
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  private void ensureSpcInfo() throws SpcException {

    try {
      // Only the very first entry may be SpcInfo.xml, so an archive holding it at any later
      // position is rejected.
      final ZipEntry entry = m_in.getNextEntry();
      if (entry == null || !("SpcInfo.xml".equals(entry.getName()))) {
        throw new SpcException("Missing SpcInfo.");
      }
    }
    catch (IOException ex) {
      throw new SpcException("SpcInfo not read correctly.", ex.getCause());
    }

    // Parsing serves as validation only; the returned SpcInfo is not kept.
    loadSpcInfo();
  }

  @Override
  public void close() throws IOException {
    if (m_in != null) {
      m_in.close();
    }
  }

  @Override
  public ISpcMetaInfo readSpcMetaInfo() throws SpcException {

    final List<ISpcDeviceInfo> deviceInfos = new ArrayList<ISpcDeviceInfo>();
    final List<String> contributionEntries = new ArrayList<String>();

    // The constructor has already consumed SpcInfo.xml, and earlier calls may have moved further.
    // A file-backed reader therefore reopens the file to list every entry, while a stream-backed
    // reader lists only the entries still ahead.
    if (m_spc != null) {
      try {
        m_in.close();
      }
      catch (IOException ex) {
        throw new SpcException("Could not read SPC from scratch.", ex.getCause());
      }
      m_in = createZipInputStream(m_spc);
    }

    try {
      ZipEntry entry = null;
      // Example: entries SpcInfo.xml, device_0.data, device_0.xml and notes.txt yield one
      // DeviceInfo and the contribution list [notes.txt]. m_in is exhausted afterwards.
      while ((entry = m_in.getNextEntry()) != null) {
        if (isSpcInfoPattern(entry.getName()) || isDeviceDataPattern(entry.getName())) {
          continue;
        }
        else if (isDeviceInfoPattern(entry.getName())) {
          // it could be a device info and deserialize it
          final InputStream deviceInfoIn = createEntryInputStream();
          try {
            deviceInfos.add(DeviceInfo.create(deviceInfoIn));
          }
          catch (JAXBException ex) {
            throw new SpcException("A DeviceInfo has not been marshalled correctly.", ex.getCause());
          }
        }
        else {
          // The content of a contribution is not read here, only its name is recorded.
          contributionEntries.add(entry.getName());
        }
      }
    }
    catch (IOException ex) {
      throw new SpcException("SpcMetaInfo not read correctly.", ex.getCause());
    }

    return new SpcMetaInfos(deviceInfos, contributionEntries);
  }

  @Override
  public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice device, IDeviceDescription deviceDescription) throws SpcException,
          SpcCancelledException {
    return readDevice(deviceInfo, device, deviceDescription, null, null);
  }

  @Override
  public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice device, IDeviceDescription deviceDescription, SpcProgressListener listener,
          SpcCancelCallback callback) throws SpcException, SpcCancelledException {
    // The cast fails for any other ISpcDeviceInfo implementation. The name searched for is the
    // data entry the DeviceInfo holds, such as device_0.data.
    final DeviceInfo inf = (DeviceInfo) deviceInfo;
    try {
      ZipEntry entry = null;
      // Holds the first entry of the forward pass, whatever its kind. The reopened pass stops
      // there, because everything from that entry onward was already checked.
      String firstNonDevice = null;
      while ((entry = m_in.getNextEntry()) != null) {
        if (inf.getData().equals(entry.getName())) {
          return importDeviceData(device, deviceDescription, listener, callback);
        }
        if (null == firstNonDevice) {
          firstNonDevice = entry.getName();
        }
      }
      // Closed for either kind of reader; a stream-backed reader then falls through to the
      // not-found exception.
      m_in.close();
      if (m_spc != null) {
        try {
          m_in.close();
        }
        catch (IOException ex) {
          throw new SpcException("Could not reread SPC file.", ex.getCause());
        }
        m_in = createZipInputStream(m_spc);
        // Example: with entries SpcInfo.xml, device_0.data, device_0.xml, device_1.data,
        // device_1.xml and the stream just past device_1.data, asking for device_0.data sees only
        // device_1.xml ahead. The reopened pass then finds device_0.data before reaching
        // device_1.xml. If the first pass saw no entry at all, the marker is null and the whole
        // file is scanned.
        while ((entry = m_in.getNextEntry()) != null) {
          if (entry.getName().equals(firstNonDevice)) {
            break;
          }
          if (inf.getData().equals(entry.getName())) {
            return importDeviceData(device, deviceDescription, listener, callback);
          }
        }
      }
      throw new SpcException("Device not found exception.");
    }
    catch (IOException ex) {
      throw new SpcException("Cannot Import data.", ex.getCause());
    }
    catch (DAException ex) {
      throw new SpcException("Cannot Import data.", ex.getCause());
    }
    catch (ImportException ex) {
      throw new SpcException("Cannot Import data.", ex.getCause());
    }
  }

  /**
   * Called with m_in positioned at the matching data entry. The entry is buffered and handed to an
   * Importer built from the description, and the Importer's conflict list becomes readDevice's
   * result.
   */
  private List<ISpcReadingConflict> importDeviceData(IDADevice device, IDeviceDescription deviceDescription, SpcProgressListener listener, SpcCancelCallback callback) throws IOException, DAException, ImportException, SpcException {
    final InputStream in = createEntryInputStream();
    final Importer imp = new Importer(deviceDescription);
    return imp.importData(in, device, listener, callback);
  }

  public InputStream openDeviceData(String contribution) throws SpcException {
    if (contribution == null || "".equals(contribution) || !isDeviceDataPattern(contribution)) {
      throw new SpcException("Invalid devicedata contribution name.");
    }
    try {
      ZipEntry entry = null;
      // Here the marker is the first device data entry of the forward pass; entries of other kinds
      // do not set it.
      String firstNonDevice = null;
      while ((entry = m_in.getNextEntry()) != null) {
        if (isDeviceDataPattern(entry.getName())) {
          if (entry.getName().equals(contribution)) {
            return createEntryInputStream();
          }
          if (null == firstNonDevice) {
            firstNonDevice = entry.getName();
          }
        }
      }
      if (m_spc != null) {
        try {
          m_in.close();
        }
        catch (IOException ex) {
          throw new SpcException("Could not reread SPC file.", ex.getCause());
        }
        m_in = createZipInputStream(m_spc);
        while ((entry = m_in.getNextEntry()) != null) {
          if (entry.getName().equals(firstNonDevice)) {
            break;
          }
          if (isDeviceDataPattern(entry.getName())) {
            if (entry.getName().equals(contribution)) {
              return createEntryInputStream();
            }
          }
        }
      }
      throw new SpcException("DeviceData contribution entry not found.");
    }
    catch (IOException ex) {
      throw new SpcException("SpcInfo not read correctly.", ex.getCause());
    }
  }

  @Override
  public InputStream openContribution(String contribution) throws SpcException {
    if (contribution == null || "".equals(contribution)) {
      throw new SpcException("Invalid contribution name.");
    }
    try {
      ZipEntry entry = null;
      String firstNonDevice = null;
      while ((entry = m_in.getNextEntry()) != null) {
        // Reserved names are skipped in both passes, so an entry named SpcInfo.xml or
        // device_N.xml/.data is never returned as a contribution.
        if (isSpcInfoPattern(entry.getName()) || isDeviceInfoPattern(entry.getName()) || isDeviceDataPattern(entry.getName())) {
          continue;
        }
        else {
          if (entry.getName().equals(contribution)) {
            return createEntryInputStream();
          }
          if (null == firstNonDevice) {
            firstNonDevice = entry.getName();
          }
        }
      }
      if (m_spc != null) {
        try {
          m_in.close();
        }
        catch (IOException ex) {
          throw new SpcException("Could not reread SPC file.", ex.getCause());
        }
        m_in = createZipInputStream(m_spc);
        while ((entry = m_in.getNextEntry()) != null) {
          if (entry.getName().equals(firstNonDevice)) {
            break;
          }
          if (isSpcInfoPattern(entry.getName()) || isDeviceInfoPattern(entry.getName()) || isDeviceDataPattern(entry.getName())) {
            continue;
          }
          else {

            if (entry.getName().equals(contribution)) {
              return createEntryInputStream();
            }
          }
        }
      }
      throw new SpcException("Contribution entry not found.");
    }
    catch (IOException ex) {
      throw new SpcException("SpcInfo not read correctly.", ex.getCause());
    }
  }

  boolean isDeviceInfoPattern(final String entryName) {
    if (entryName == null) {
      return false;
    }

    return entryName.matches("[dD]evice_\\d*[.]xml");
  }

  boolean isDeviceDataPattern(final String entryName) {
    if (entryName == null) {
      return false;
    }
    return entryName.matches("[dD]evice_\\d*[.]data");
  }

  boolean isSpcInfoPattern(final String entryName) {
    if (entryName == null) {
      return false;
    }
    // The pattern is a regex, so its dot matches any single character, not only a literal dot.
    return entryName.matches("SpcInfo.xml");
  }

}
