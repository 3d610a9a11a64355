/*
 * Binds a DeviceIdentName element that carries one WildcardMatch child as text. A Compatibility
 * holds a list of these.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"wildcardMatch"})
@XmlRootElement(name = "DeviceIdentName")
public class DeviceIdentName {

    // The pattern string is stored exactly as given, and no wildcard matching is done in this
    // class.
    @XmlElement(name = "WildcardMatch", required = true)
    protected String wildcardMatch;

    public String getWildcardMatch() {
        return wildcardMatch;
    }

    public void setWildcardMatch(String value) {
        this.wildcardMatch = value;
    }

}
