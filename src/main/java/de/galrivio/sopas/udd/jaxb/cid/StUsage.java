/*
 * Maps the three tokens of the stUsage XML type to enum constants, so JAXB reads and writes each
 * constant as its exact token string.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stUsage")
@XmlEnum
public enum StUsage {

    @XmlEnumValue("Normal")
    NORMAL("Normal"),

    @XmlEnumValue("Reserved")
    RESERVED("Reserved"),

    @XmlEnumValue("Unused")
    UNUSED("Unused");
    private final String value;

    StUsage(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Searches the constants for an exact, case-sensitive match; an unknown token or null ends in
     * IllegalArgumentException.
     */
    public static StUsage fromValue(String v) {
        for (StUsage c : StUsage.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
