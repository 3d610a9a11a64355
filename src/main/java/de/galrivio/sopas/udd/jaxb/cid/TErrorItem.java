/*
 * Abstract base for the error description types, holding the attributes its four subclasses share:
 * name, communication name, description, resource and value. Because this class is abstract, JAXB
 * can instantiate only the subclasses listed in @XmlSeeAlso. This lets the origin, subsystem and
 * error entries and the level entries reuse one set of attribute bindings.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ TErrorSubSystem.class, TError.class, TErrorLevel.class, TErrorOrigin.class })
@XmlType(name = "tErrorItem")
public abstract class TErrorItem {

  @XmlAttribute(name = "CommunicationName")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String communicationName;

  @XmlAttribute(name = "Description")
  protected String description;

  // Required by the schema, but may read as null when the attribute is missing, since JAXB
  // enforces required attributes only during schema validation.
  @XmlAttribute(name = "Name", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String name;

  // Resource is an NCName passed through the collapsed string adapter, so its whitespace is
  // trimmed and collapsed before it is stored.
  @XmlAttribute(name = "Resource")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NCName")
  protected String resource;

  // Value is stored as raw text with no whitespace adapter, so any surrounding spaces in the
  // attribute are kept.
  @XmlAttribute(name = "Value")
  protected String value;

  public String getResource() {
    return resource;
  }

  public void setResource(final String value) {
    this.resource = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(final String value) {
    this.value = value;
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
