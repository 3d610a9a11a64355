/*
 * Binds tDeviceInfo, a device name and version with optional length attributes, all held as raw
 * attribute strings. Name and Version are marked required, but JAXB does not reject input that
 * lacks them unless a schema is set for unmarshalling. Their getters can therefore still return
 * null.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDeviceInfo")
public class TDeviceInfo {

  @XmlAttribute(name = "Name", required = true)
  protected String name;

  /**
   * Unlike the length width in TCountable, this attribute gets no default: a missing attribute
   * reads as null.
   */
  @XmlAttribute(name = "NameLength")
  protected String nameLength;

  @XmlAttribute(name = "Version", required = true)
  protected String version;

  @XmlAttribute(name = "VersionLength")
  protected String versionLength;

  public String getName() {
    return name;
  }

  public void setName(final String value) {
    this.name = value;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(final String value) {
    this.version = value;
  }

  public String getNameLength() {
    return nameLength;
  }

  public void setNameLength(final String value) {
    this.nameLength = value;
  }

  public String getVersionLength() {
    return versionLength;
  }

  public void setVersionLength(final String value) {
    this.versionLength = value;
  }

}
