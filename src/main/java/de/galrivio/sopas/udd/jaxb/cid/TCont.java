/*
 * Binds tCont, a container that holds an ordered mix of BoolX, IntX, UIntX and EnumX elements in
 * one list. The value type of the entries is unknown, so callers check each entry's element name
 * or value class before casting.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCont", propOrder = { "boolXOrIntXOrUIntX" })
public class TCont {

  @XmlElementRefs({ @XmlElementRef(name = "BoolX", type = JAXBElement.class), @XmlElementRef(name = "UIntX", type = JAXBElement.class),
      @XmlElementRef(name = "IntX", type = JAXBElement.class), @XmlElementRef(name = "EnumX", type = JAXBElement.class) })
  protected java.util.List<JAXBElement<?>> boolXOrIntXOrUIntX;

  // Creates the list on the first call and returns it live. It is empty rather than null when no
  // such children were read.
  public java.util.List<JAXBElement<?>> getBoolXOrIntXOrUIntX() {
    if (boolXOrIntXOrUIntX == null) {
      boolXOrIntXOrUIntX = new java.util.ArrayList<JAXBElement<?>>();
    }
    return this.boolXOrIntXOrUIntX;
  }

}
