/*
 * An error origin item that, besides the attributes inherited from TErrorItem, owns an ordered
 * list of SubSystem entries. Each of those entries in turn lists its own errors.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorOrigin", propOrder = { "subSystem" })
public class TErrorOrigin extends TErrorItem {

  @XmlElement(name = "SubSystem", required = true)
  protected java.util.List<TErrorSubSystem> subSystem;

  // Returns a lazily created live list. Callers add TErrorSubSystem entries to it, and it is
  // empty, not null, when none were read.
  public java.util.List<TErrorSubSystem> getSubSystem() {
    if (subSystem == null) {
      subSystem = new java.util.ArrayList<TErrorSubSystem>();
    }
    return this.subSystem;
  }

}
