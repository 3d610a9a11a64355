package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for stAction.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stAction">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PreReadAction"/>
 *     &lt;enumeration value="PostReadAction"/>
 *     &lt;enumeration value="PreWriteAction"/>
 *     &lt;enumeration value="PostWriteAction"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "stAction")
@XmlEnum
public enum StAction {

  /**
   * pre read action
   */
  @XmlEnumValue("PreReadAction")
  PRE_READ_ACTION("PreReadAction"),
  /**
   * post read action
   */
  @XmlEnumValue("PostReadAction")
  POST_READ_ACTION("PostReadAction"),
  /**
   * pre write action
   */
  @XmlEnumValue("PreWriteAction")
  PRE_WRITE_ACTION("PreWriteAction"),
  /**
   * post write action
   */
  @XmlEnumValue("PostWriteAction")
  POST_WRITE_ACTION("PostWriteAction");

  private final String value;

  StAction(String v) {
    value = v;
  }

  /**
   * @return
   *    value
   */
  public String value() {
    return value;
  }

  /**
   * @param v
   *   v
   * @return
   *   action
   * @throws IllegalArgumentException
   *   illegal argument exception
   */
  public static StAction fromValue(String v) {
    // Exact, case-sensitive match. "prereadaction" or null matches nothing and throws
    // IllegalArgumentException.
    for (StAction c: StAction.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
