package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for MethodMapping complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType name="MethodMapping"> <complexContent> <restriction
 * base="{http://www.w3.org/2001/XMLSchema}anyType"> <attribute name="ioLinkIndex" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> <attribute name="secondaryIoLinkIndex"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> <attribute name="sopasMethodIndex" use="required"
 * type="{http://www.w3.org/2001/XMLSchema}int" /> <attribute name="methodInvocationType"
 * type="{}MethodInvocationType" /> </restriction> </complexContent>
 * </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MethodMapping")
//CHECKSTYLE:ON
public class MethodMapping {

    @XmlAttribute(required = true)
    protected int ioLinkIndex;

    @XmlAttribute(required = true)
    protected int sopasMethodIndex;

    /**
     * Left null when the attribute is absent. The getter then reports AUTOMATIC, but field access
     * writes the null, so the attribute stays out of the output.
     */
    @XmlAttribute
    protected MethodInvocationType methodInvocationType;

    /**
     * Integer, so an absent secondary index is null and distinct from index 0. The two required
     * indices above are primitive and read 0 when unset.
     */
    @XmlAttribute
    protected Integer secondaryIoLinkIndex;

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
     * Gets the value of the sopasMethodIndex property.
     * 
     */
    public int getSopasMethodIndex() {
        return sopasMethodIndex;
    }

    /**
     * Sets the value of the sopasMethodIndex property.
     * 
     */
    public void setSopasMethodIndex(int value) {
        this.sopasMethodIndex = value;
    }

    /**
     * Gets the value of the methodInvocationType property.
     * 
     * @return possible object is {@link MethodInvocationType }
     * 
     */
    public MethodInvocationType getMethodInvocationType() {
        // Default for a missing attribute. Callers of this getter never see null, so they cannot
        // tell an explicit AUTOMATIC from an absent one; only the field shows the difference.
        if (methodInvocationType == null) {
            return MethodInvocationType.AUTOMATIC;
        } else {
            return methodInvocationType;
        }
    }

    /**
     * Sets the value of the methodInvocationType property.
     * 
     * @param value allowed object is {@link MethodInvocationType }
     * 
     */
    public void setMethodInvocationType(MethodInvocationType value) {
        this.methodInvocationType = value;
    }

    /**
     * Gets the value of the secondaryIoLinkIndex property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getSecondaryIoLinkIndex() {
        return secondaryIoLinkIndex;
    }

    /**
     * Sets the value of the secondaryIoLinkIndex property.
     * 
     * @param value allowed object is {@link Integer}
     * 
     */
    public void setSecondaryIoLinkIndex(Integer value) {
        this.secondaryIoLinkIndex = value;
    }

}
