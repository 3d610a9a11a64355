/*
 * JAXB mapping of the DeviceInfo element of a package Ident, holding the name and version that
 * JaxbDescriptionParser turns into the device ident it filters by.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Name and version of the device (variant) a Device entry of the package describes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "DeviceInfo")
public class DeviceInfo {
    /**
     * Both attributes are optional, so either getter may return null, and the parser passes that
     * null into the DeviceIdent unchanged.
     */
    @XmlAttribute(name = "Name")
    protected String name;
    @XmlAttribute(name = "Version")
    protected String version;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }
}
