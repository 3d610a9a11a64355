/*
 * Binds one tEnumItem entry of an enumeration: its NMTOKEN name and communication name, a
 * free-text description, a Hidden flag and a PreAllocation value kept as text. Name and
 * CommunicationName pass through the collapsed string adapter, so surrounding and repeated
 * whitespace in the XML is normalised before the strings reach the getters. The Hidden getter
 * substitutes a default when the attribute is missing but leaves the field null, so nothing is
 * written back.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEnumItem")
public class TEnumItem {

  @XmlAttribute(name = "CommunicationName")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String communicationName;

  @XmlAttribute(name = "Description")
  protected String description;

  /**
   * Converted between attribute text and StSopasBoolean by Adapter1.
   */
  @XmlAttribute(name = "Hidden")
  @XmlJavaTypeAdapter(Adapter1.class)
  protected StSopasBoolean hidden;

  /**
   * Required in the schema, but JAXB does not enforce this on unmarshalling without a schema, so
   * getName may return null.
   */
  @XmlAttribute(name = "Name", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String name;

  @XmlAttribute(name = "PreAllocation")
  protected String preAllocation;

  public String getPreAllocation() {
    return preAllocation;
  }

  public void setPreAllocation(final String value) {
    this.preAllocation = value;
  }

  /**
   * When the attribute is absent, returns Adapter1's result for "False", the opposite default from
   * FixedLength in TCountable. A new value is built on every such call.
   */
  public StSopasBoolean getHidden() {
    if (hidden == null) {
      return new Adapter1().unmarshal("False");
    } else {
      return hidden;
    }
  }

  public void setHidden(final StSopasBoolean value) {
    this.hidden = value;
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
