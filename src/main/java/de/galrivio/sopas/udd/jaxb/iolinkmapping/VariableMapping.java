package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for VariableMapping complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType name="VariableMapping"> <complexContent> <restriction
 * base="{http://www.w3.org/2001/XMLSchema}anyType"> <attribute name="ioLinkIndex" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> <attribute name="sopasVariableIndex" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> <attribute name="sopasEventIndex"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> </restriction> </complexContent>
 * </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableMapping")
//CHECKSTYLE:ON
public class VariableMapping {

    /**
     * Both indices are required and primitive, so an unset one reads 0 rather than failing.
     */
    @XmlAttribute(required = true)
    protected int ioLinkIndex;

    @XmlAttribute(required = true)
    protected int sopasVariableIndex;

    /**
     * Optional: null when the attribute is absent, and a null value is left out when written.
     * Integer keeps that case apart from an event index of 0.
     */
    @XmlAttribute
    protected Integer sopasEventIndex;

    /**
     * Gets the value of the ioLinkIndex property.
     * 
     */
    public int getIoLinkIndex() {
        return ioLinkIndex;
    }

    /**
     * Sets the value of the ioLinkIndex property.
     * 
     */
    public void setIoLinkIndex(int value) {
        this.ioLinkIndex = value;
    }

    /**
     * Gets the value of the sopasVariableIndex property.
     * 
     */
    public int getSopasVariableIndex() {
        return sopasVariableIndex;
    }

    /**
     * Sets the value of the sopasVariableIndex property.
     * 
     */
    public void setSopasVariableIndex(int value) {
        this.sopasVariableIndex = value;
    }

    /**
     * Gets the value of the sopasEventIndex property.
     * 
     * @return possible object is {@link Integer}
     */
    public Integer getSopasEventIndex() {
        return sopasEventIndex;
    }

    /**
     * Sets the value of the sopasEventIndex property.
     * 
     * @param sopasEventIndex allowed object is {@link Integer }
     */
    public void setSopasEventIndex(Integer sopasEventIndex) {
        this.sopasEventIndex = sopasEventIndex;
    }

}
