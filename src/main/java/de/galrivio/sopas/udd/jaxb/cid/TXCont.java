package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for tXCont complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tXCont"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *           &lt;element ref="{}IntX"/&gt;
 *           &lt;element ref="{}UIntX"/&gt;
 *           &lt;element ref="{}EnumX"/&gt;
 *           &lt;element ref="{}BoolX"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="OverWriteType" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXCont", propOrder = {
    "boolXOrIntXOrUIntX"
})
public class TXCont {

    // The four referenced elements may repeat and interleave in any order. Entries are JAXBElement
    // wrappers, so the element name, not the Java type, tells IntX, UIntX, EnumX and BoolX apart.
    // Reading keeps document order, and writing emits entries in list order.
    @XmlElementRefs({
        @XmlElementRef(name = "IntX", type = JAXBElement.class),
        @XmlElementRef(name = "UIntX", type = JAXBElement.class),
        @XmlElementRef(name = "EnumX", type = JAXBElement.class),
        @XmlElementRef(name = "BoolX", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> boolXOrIntXOrUIntX;
    // This attribute is optional with no fallback, so getOverWriteType returns null when it is
    // absent.
    @XmlAttribute(name = "OverWriteType")
    protected String overWriteType;

    /**
     * Gets the value of the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBoolXOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     * 
     */
    public List<JAXBElement<?>> getBoolXOrIntXOrUIntX() {
        // The list is created on first access, so an element with no children yields an empty list
        // rather than null. Later calls return the same instance.
        if (boolXOrIntXOrUIntX == null) {
            boolXOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolXOrIntXOrUIntX;
    }

    /**
     * Gets the value of the overWriteType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOverWriteType() {
        return overWriteType;
    }

    /**
     * Sets the value of the overWriteType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOverWriteType(String value) {
        this.overWriteType = value;
    }

}
