package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stMethod")
@XmlEnum
public enum StMethod {

    /**
     * Event or access is triggered at the component to be accessed.
     * 
     */
    @XmlEnumValue("Normal")
    NORMAL("Normal"),

    /**
     * Event is triggered by the device reset service.
     * 
     */
    @XmlEnumValue("DeviceReset")
    DEVICE_RESET("DeviceReset");
    private final String value;

    StMethod(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches only the exact, case-sensitive XML token, e.g. "DeviceReset"; any other string,
     * including null or "devicereset", throws IllegalArgumentException carrying that string.
     */
    public static StMethod fromValue(String v) {
        for (StMethod c : StMethod.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
