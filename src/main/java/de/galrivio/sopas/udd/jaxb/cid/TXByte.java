package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for tXByte complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tXByte"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *           &lt;element name="UIntX"/&gt;
 *           &lt;element name="IntX"/&gt;
 *           &lt;element name="Bool"/&gt;
 *           &lt;element name="EnumX"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXByte", propOrder = {
    "boolOrIntXOrUIntX"
})
public class TXByte {

    // A single mixed list holds the repeating choice. Each entry's element name tells UIntX, IntX,
    // Bool and EnumX apart, and list order follows document order. This type uses Bool, not the
    // BoolX used by TXCont.
    @XmlElementRefs({
        @XmlElementRef(name = "UIntX", type = JAXBElement.class),
        @XmlElementRef(name = "IntX", type = JAXBElement.class),
        @XmlElementRef(name = "Bool", type = JAXBElement.class),
        @XmlElementRef(name = "EnumX", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> boolOrIntXOrUIntX;

    /**
     * Gets the value of the boolOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the boolOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBoolOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     * 
     */
    public List<JAXBElement<?>> getBoolOrIntXOrUIntX() {
        // The list is created lazily and then reused, so this getter never returns null. Zero
        // matching elements give an empty list, and edits to it change what is marshalled.
        if (boolOrIntXOrUIntX == null) {
            boolOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolOrIntXOrUIntX;
    }

}
