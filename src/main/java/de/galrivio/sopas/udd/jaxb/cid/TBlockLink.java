package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tBlockLink complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tBlockLink">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="BlockName" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBlockLink")
public class TBlockLink {

    /**
     * Optional, so null when absent. Kept verbatim: unlike the NMTOKEN Name attributes, no
     * whitespace collapsing is applied.
     */
    @XmlAttribute(name = "BlockName")
    @XmlSchemaType(name = "anySimpleType")
    protected String blockName;

    /**
     * Gets the value of the blockName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBlockName() {
        return blockName;
    }

    /**
     * Sets the value of the blockName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBlockName(String value) {
        this.blockName = value;
    }

}
