/*
 * Binds a TextResource element whose only data is a BundleName attribute. A Resources entry may
 * hold one of these.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TextResource")
public class TextResource {

    /**
     * The bundle name is stored as a string, and no bundle is loaded or checked in this class.
     */
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String value) {
        this.bundleName = value;
    }

}
