/*
 * Extends the enumeration binding with its own Name, CommunicationName, Description, Usage and
 * Width attributes. The Choice list and the DefaultValue and OverWriteType attributes are still
 * inherited from TEnum. The added attributes are read and written alongside the inherited ones.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEnumX")
public class TEnumX extends TEnum {

  /**
   * Whitespace is handled as in TEnumItem. These fields belong to the enumeration itself, not to
   * its choices.
   */
  @XmlAttribute(name = "CommunicationName")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String communicationName;

  @XmlAttribute(name = "Description")
  protected String description;

  @XmlAttribute(name = "Name", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String name;

  /**
   * Bound to the StUsage type. It is null when the attribute is absent, since no default is
   * supplied.
   */
  @XmlAttribute(name = "Usage")
  protected StUsage usage;

  /**
   * Width is required in the schema but kept as unparsed text, so no numeric range is checked
   * here.
   */
  @XmlAttribute(name = "Width", required = true)
  protected String width;

  public String getWidth() {
    return width;
  }

  public void setWidth(final String value) {
    this.width = value;
  }

  public StUsage getUsage() {
    return usage;
  }

  public void setUsage(final StUsage value) {
    this.usage = value;
  }

  public String getName() {
    return name;
  }

  public void setName(final String value) {
    this.name = value;
  }

  public String getCommunicationName() {
    return communicationName;
  }

  public void setCommunicationName(final String value) {
    this.communicationName = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String value) {
    this.description = value;
  }

}
