/*
 * Maps the two tokens of the stProvideEvent XML type to enum constants, so JAXB reads and writes
 * each constant as its exact token string.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stProvideEvent")
@XmlEnum
public enum StProvideEvent {

    @XmlEnumValue("NoEvent")
    NO_EVENT("NoEvent"),

    @XmlEnumValue("UnreliableEvent")
    UNRELIABLE_EVENT("UnreliableEvent");
    private final String value;

    StProvideEvent(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Searches the constants for an exact, case-sensitive match; an unknown token or null ends in
     * IllegalArgumentException.
     */
    public static StProvideEvent fromValue(String v) {
        for (StProvideEvent c : StProvideEvent.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
