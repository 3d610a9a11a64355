package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for stCidBoolean.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stCidBoolean">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="True"/>
 *     &lt;enumeration value="False"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "stCidBoolean")
@XmlEnum
public enum StCidBoolean {

  /**
   * true
   */
  @XmlEnumValue("True")
  TRUE("True"),
  /**
   * false
   */
  @XmlEnumValue("False")
  FALSE("False");

  /**
   * The XML literals are capitalized, "True" and "False", and must stay equal to the annotations.
   */
  private final String value;

  StCidBoolean(String v) {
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
   * @return cid boolean
   *   cid boolean
   * @throws IllegalArgumentException
   *   illegal argument exception
   */
  public static StCidBoolean fromValue(String v) {
    // Case matters, so "true" or "TRUE" throws. The lowercase text from Boolean.toString cannot be
    // passed in directly.
    for (StCidBoolean c : StCidBoolean.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
