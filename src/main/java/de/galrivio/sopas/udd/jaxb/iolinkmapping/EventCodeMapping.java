package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for EventCodeMapping complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType name="EventCodeMapping"> <complexContent> <restriction
 * base="{http://www.w3.org/2001/XMLSchema}anyType"> <attribute name="ioLinkEventCode" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}unsignedShort" /> <attribute name="sopasPath" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}string" /> </restriction> </complexContent>
 * </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventCodeMapping")
//CHECKSTYLE:ON
public class EventCodeMapping {

    /**
     * The schema type is unsignedShort, so valid codes are 0 to 65535. int holds that full range,
     * which a Java short (max 32767) would not. No range check is made: negative or larger values
     * are accepted and written as they are.
     */
    @XmlAttribute(required = true)
    protected int ioLinkEventCode;

    /**
     * Required, but nothing stops a null path. A null field is left out when written.
     */
    @XmlAttribute(required = true)
    protected String sopasPath;

    /**
     * Gets the value of the ioLinkEventCode property.
     * 
     */
    public int getIoLinkEventCode() {
        return ioLinkEventCode;
    }

    /**
     * Sets the value of the ioLinkEventCode property.
     * 
     */
    public void setIoLinkEventCode(int value) {
        this.ioLinkEventCode = value;
    }

    /**
     * Gets the value of the sopasPath property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSopasPath() {
        return sopasPath;
    }

    /**
     * Sets the value of the sopasPath property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSopasPath(String value) {
        this.sopasPath = value;
    }

}
