/*
 * Holds the compatibility criteria of tCompatibility as one ordered list of JAXBElement wrappers,
 * each pairing an element name with a TCompatibilityExpression value. The wrapper is needed
 * because all four element names carry the same value type. Only the element's QName
 * distinguishes, for example, a SerialNumber entry from a FirmwareVersion entry.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCompatibility", propOrder = { "deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion" })
public class TCompatibility {

  // The name of each entry, read through getName(), tells which of the four criteria it is.
  // Entries keep the order in which they appeared in the document.
  @XmlElementRefs({
      @XmlElementRef(name = "DeviceIdentName", type = JAXBElement.class),
      @XmlElementRef(name = "SerialNumber", type = JAXBElement.class),
      @XmlElementRef(name = "DeviceIdentVersion", type = JAXBElement.class),
      @XmlElementRef(name = "FirmwareVersion", type = JAXBElement.class) })
  protected java.util.List<JAXBElement<TCompatibilityExpression>> deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;

  // Creates the list on first access and returns it live. Callers add JAXBElement entries to it;
  // no setter exists to replace it.
  public java.util.List<JAXBElement<TCompatibilityExpression>> getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion() {
    if (deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion == null) {
      deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion = new java.util.ArrayList<JAXBElement<TCompatibilityExpression>>();
    }
    return this.deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;
  }

}
