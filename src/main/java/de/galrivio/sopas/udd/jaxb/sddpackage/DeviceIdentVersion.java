/*
 * Binds the DeviceIdentVersion element, which has the same single WildcardMatch child shape as
 * DeviceIdentName. Compatibility keeps it in a single field rather than a list.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"wildcardMatch"})
@XmlRootElement(name = "DeviceIdentVersion")
public class DeviceIdentVersion {

    // This class only stores the text, and no matching against a version is done here.
    @XmlElement(name = "WildcardMatch", required = true)
    protected String wildcardMatch;

    public String getWildcardMatch() {
        return wildcardMatch;
    }

    public void setWildcardMatch(String value) {
        this.wildcardMatch = value;
    }
}
