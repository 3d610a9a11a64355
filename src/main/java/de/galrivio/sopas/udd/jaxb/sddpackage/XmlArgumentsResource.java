/*
 * Binds an XmlArgumentsResource element with XML and Class attributes, both kept as plain strings.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "XmlArgumentsResource")
public class XmlArgumentsResource {

    /**
     * The XML attribute's text is held as-is and not parsed here. The accessors getXML and setXML
     * follow the attribute's name.
     */
    @XmlAttribute(name = "XML", required = true)
    protected String xml;
    /**
     * Named clazz because class is a Java keyword, while the annotation keeps the XML name Class.
     */
    @XmlAttribute(name = "Class", required = true)
    protected String clazz;

    public String getXML() {
        return xml;
    }

    public void setXML(String value) {
        this.xml = value;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }
}
