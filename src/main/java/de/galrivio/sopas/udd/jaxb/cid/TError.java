/*
 * Binds tError, one error entry. It adds a detailed description, an error number and a level to
 * the name, description, resource and value attributes inherited from TErrorItem. All three
 * additions are raw attribute text. ErrorNumber and Level are not parsed here, and Level is not
 * checked against any level list.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tError")
public class TError extends TErrorItem {

  @XmlAttribute(name = "DetailedDescription")
  protected String detailedDescription;

  @XmlAttribute(name = "ErrorNumber")
  protected String errorNumber;

  @XmlAttribute(name = "Level")
  protected String level;

  public String getDetailedDescription() {
    return detailedDescription;
  }

  public void setDetailedDescription(final String value) {
    this.detailedDescription = value;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(final String value) {
    this.level = value;
  }

  public String getErrorNumber() {
    return errorNumber;
  }

  public void setErrorNumber(final String value) {
    this.errorNumber = value;
  }

}
