package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for stEncoding.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stEncoding">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="UTF8"/>
 *     &lt;enumeration value="ISO 8859-15"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "stEncoding")
@XmlEnum
public enum StEncoding {

  /**
   * utf 8
   */
  @XmlEnumValue("UTF8")
  UTF_8("UTF8"),
  /**
   * latin 9
   */
  @XmlEnumValue("ISO 8859-15")
  ISO_8859_15("ISO 8859-15");

  /**
   * Holds the XML literal, not a Java charset name. "ISO 8859-15" contains a space, which
   * Charset.forName rejects, so convert it before looking up a charset.
   */
  private final String value;

  StEncoding(String v) {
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
   * @return encoding
   *   encoding
   * @throws IllegalArgumentException
   *   illegal argument exception
   */
  public static StEncoding fromValue(String v) {
    // Exact match only. "UTF-8" with a hyphen does not match "UTF8" and throws
    // IllegalArgumentException.
    for (StEncoding c : StEncoding.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
