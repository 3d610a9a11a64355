package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for stEventImplementation.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stEventImplementation">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="FireInPostWrite"/>
 *     &lt;enumeration value="FireMacro"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "stEventImplementation")
@XmlEnum
public enum StEventImplementation {

  /**
   * fire in post write
   */
  @XmlEnumValue("FireInPostWrite")
  FIRE_IN_POST_WRITE("FireInPostWrite"),
  /**
   * fire macro
   */
  @XmlEnumValue("FireMacro")
  FIRE_MACRO("FireMacro");

  private final String value;

  StEventImplementation(String v) {
    value = v;
  }

  /**
   * @return value
   */
  public String value() {
    return value;
  }

  /**
   * @param v
   *   v
   * @return
   *   implementation
   * @throws IllegalArgumentException
   *   illegal argument exception
   */
  public static StEventImplementation fromValue(String v) {
    // Scans values(), which allocates a new array on each call. Any text without an exact match,
    // null included, throws IllegalArgumentException carrying v as its message.
    for (StEventImplementation c : StEventImplementation.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
