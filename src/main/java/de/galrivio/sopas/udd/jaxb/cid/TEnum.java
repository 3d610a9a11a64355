/*
 * Binds tEnum, an enumeration defined by its Choice entries, with optional DefaultValue and
 * OverWriteType attributes kept as text. TEnumX extends this class, and @XmlSeeAlso lets JAXB bind
 * that subclass as well.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ TEnumX.class })
@XmlType(name = "tEnum", propOrder = { "choice" })
public class TEnum {

  // Choice is required in the schema, but the list is still empty rather than null when no Choice
  // elements were read.
  @XmlElement(name = "Choice", required = true)
  protected java.util.List<TEnumItem> choice;

  @XmlAttribute(name = "DefaultValue")
  protected String defaultValue;

  @XmlAttribute(name = "OverWriteType")
  protected String overWriteType;

  // Returns a lazily created live list. Callers add TEnumItem entries to it, and entries are
  // marshalled in the order they appear in the list.
  public java.util.List<TEnumItem> getChoice() {
    if (choice == null) {
      choice = new java.util.ArrayList<TEnumItem>();
    }
    return this.choice;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(final String value) {
    this.defaultValue = value;
  }

  public String getOverWriteType() {
    return overWriteType;
  }

  public void setOverWriteType(final String value) {
    this.overWriteType = value;
  }

}
