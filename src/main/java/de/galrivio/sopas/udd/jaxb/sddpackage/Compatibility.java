/*
 * Binds the Compatibility XML element. It holds one or more DeviceIdentName entries followed by a
 * single DeviceIdentVersion, in the order that propOrder fixes for marshalling.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceIdentName", "deviceIdentVersion"})
@XmlRootElement(name = "Compatibility")
public class Compatibility {

    // This field has no setter. Callers fill it through getDeviceIdentName(), and the field stays
    // null until that getter first runs.
    @XmlElement(name = "DeviceIdentName", required = true)
    protected List<DeviceIdentName> deviceIdentName;
    @XmlElement(name = "DeviceIdentVersion", required = true)
    protected DeviceIdentVersion deviceIdentVersion;

    // Creates the list on the first call, so it returns an empty list instead of null. The live
    // field is returned, so adding to it changes what gets marshalled.
    public List<DeviceIdentName> getDeviceIdentName() {
        if (deviceIdentName == null) {
            deviceIdentName = new ArrayList<>();
        }
        return this.deviceIdentName;
    }

    public DeviceIdentVersion getDeviceIdentVersion() {
        return deviceIdentVersion;
    }

    public void setDeviceIdentVersion(DeviceIdentVersion value) {
        this.deviceIdentVersion = value;
    }
}
