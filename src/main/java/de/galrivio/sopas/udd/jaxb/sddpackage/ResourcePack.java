/*
 * Binds a ResourcePack element that has a single Class attribute, stored in clazz.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ResourcePack")
public class ResourcePack {

    /**
     * The field is named clazz because class is a Java keyword, while the annotation keeps the XML
     * name Class.
     */
    @XmlAttribute(name = "Class", required = true)
    protected String clazz;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }
}
