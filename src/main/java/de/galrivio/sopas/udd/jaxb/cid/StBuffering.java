package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for stBuffering.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stBuffering">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="None"/>
 *     &lt;enumeration value="Buffering_1"/>
 *     &lt;enumeration value="Buffering_2"/>
 *     &lt;enumeration value="Buffering_3"/>
 *     &lt;enumeration value="Buffering_4"/>
 *     &lt;enumeration value="Buffering_5"/>
 *     &lt;enumeration value="Buffering_6"/>
 *     &lt;enumeration value="Buffering_7"/>
 *     &lt;enumeration value="Buffering_8"/>
 *     &lt;enumeration value="Extern"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "stBuffering")
@XmlEnum
public enum StBuffering {

  /**
   * none
   */
  @XmlEnumValue("None")
  NONE("None"),
  /**
   * buffering 1
   */
  @XmlEnumValue("Buffering_1")
  BUFFERING_1("Buffering_1"),
  /**
   * buffering 2
   */
  @XmlEnumValue("Buffering_2")
  BUFFERING_2("Buffering_2"),
  /**
   * buffering 3
   */
  @XmlEnumValue("Buffering_3")
  BUFFERING_3("Buffering_3"),
  /**
   * buffering 4
   */
  @XmlEnumValue("Buffering_4")
  BUFFERING_4("Buffering_4"),
  /**
   * buffering 5
   */
  @XmlEnumValue("Buffering_5")
  BUFFERING_5("Buffering_5"),
  /**
   * buffering 6
   */
  @XmlEnumValue("Buffering_6")
  BUFFERING_6("Buffering_6"),
  /**
   * buffering 7
   */
  @XmlEnumValue("Buffering_7")
  BUFFERING_7("Buffering_7"),
  /**
   * buffering 8
   */
  @XmlEnumValue("Buffering_8")
  BUFFERING_8("Buffering_8"),
  /**
   * extern
   */
  @XmlEnumValue("Extern")
  EXTERN("Extern");

  private final String value;

  StBuffering(String v) {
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
   *   buffering
   * @throws IllegalArgumentException
   *   illegal argument exception
   */
  public static StBuffering fromValue(String v) {
    // Exact match only. "Buffering_9", "buffering_1" or null throws IllegalArgumentException; for
    // null the exception message is null.
    for (StBuffering c : StBuffering.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
