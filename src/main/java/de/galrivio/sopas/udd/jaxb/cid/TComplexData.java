/*
 * Binds tComplexData, a data item described by a Struct element, a UserType reference or both, as
 * read. Each of these fields is null when its element is absent. An optional DefaultValue
 * attribute is kept as raw text.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tComplexData", propOrder = { "struct", "userType" })
public class TComplexData {

  // Kept as the unparsed attribute text. It is null when the attribute is missing, since the
  // getter supplies no default.
  @XmlAttribute(name = "DefaultValue")
  protected String defaultValue;

  @XmlElement(name = "Struct")
  protected TStruct struct;

  @XmlElement(name = "UserType")
  protected TUserTypeReferenceNamed userType;

  public TStruct getStruct() {
    return struct;
  }

  public void setStruct(final TStruct value) {
    this.struct = value;
  }

  public TUserTypeReferenceNamed getUserType() {
    return userType;
  }

  public void setUserType(final TUserTypeReferenceNamed value) {
    this.userType = value;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(final String value) {
    this.defaultValue = value;
  }

}
