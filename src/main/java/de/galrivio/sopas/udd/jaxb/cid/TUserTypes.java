package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for tUserTypes complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tUserTypes"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="TypeDefinition" type="{}tTypeDefinition" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTypes", propOrder = {
    "typeDefinition"
})
public class TUserTypes {

    // JAXB uses field access here, so it fills this list directly while reading. The list stays
    // null when no TypeDefinition element occurs, and a null list writes no elements.
    @XmlElement(name = "TypeDefinition")
    protected List<TTypeDefinition> typeDefinition;

    /**
     * Gets the value of the typeDefinition property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the typeDefinition property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypeDefinition().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TTypeDefinition }
     * 
     * 
     */
    public List<TTypeDefinition> getTypeDefinition() {
        // The list is created on first access, so callers never get null. An absent TypeDefinition
        // set reads back as an empty list, and every later call returns the same instance.
        if (typeDefinition == null) {
            typeDefinition = new ArrayList<TTypeDefinition>();
        }
        return this.typeDefinition;
    }

}
