package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stRWDirection")
@XmlEnum
public enum StRWDirection {

    /**
     * The associated item can be read (output) and be written (input).
     * 
     */
    @XmlEnumValue("Bidirectional")
    BIDIRECTIONAL("Bidirectional"),

    /**
     * The associated item can be read (output) but not be written.
     * 
     */
    @XmlEnumValue("Output")
    OUTPUT("Output");
    private final String value;

    StRWDirection(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML token case-sensitively, so "Output" maps to OUTPUT but "output" does not; an
     * unknown string or null throws IllegalArgumentException.
     */
    public static StRWDirection fromValue(String v) {
        for (StRWDirection c : StRWDirection.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
