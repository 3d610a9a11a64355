/*
 * Binds tErrorLevelList, a sequence of Level elements, each read as a TErrorLevel.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorLevelList", propOrder = { "level" })
public class TErrorLevelList {

  @XmlElement(name = "Level")
  protected java.util.List<TErrorLevel> level;

  // Creates the list on the first call and returns it live. It is empty rather than null when the
  // list had no Level elements.
  public java.util.List<TErrorLevel> getLevel() {
    if (level == null) {
      level = new java.util.ArrayList<TErrorLevel>();
    }
    return this.level;
  }

}
