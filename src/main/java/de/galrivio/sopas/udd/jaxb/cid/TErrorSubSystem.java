/*
 * A subsystem item in the error tree, carrying the attributes inherited from TErrorItem and the
 * list of TError entries that belong to it.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorSubSystem", propOrder = { "error" })
public class TErrorSubSystem extends TErrorItem {

  @XmlElement(name = "Error", required = true)
  protected java.util.List<TError> error;

  // Returns a lazily created live list of errors. It is empty rather than null when no Error
  // elements were read, and edits made to it are what gets marshalled.
  public java.util.List<TError> getError() {
    if (error == null) {
      error = new java.util.ArrayList<TError>();
    }
    return this.error;
  }

}
