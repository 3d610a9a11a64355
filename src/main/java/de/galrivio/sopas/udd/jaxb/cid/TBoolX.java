package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for tBoolX complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tBoolX">
 *   &lt;complexContent>
 *     &lt;extension base="tBool">
 *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="CommunicationName" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="Description" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Usage" type="stUsage" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBoolX")
public class TBoolX extends TBool {

    /**
     * Marked required, but a null here is not rejected by this class. CollapsedStringAdapter trims
     * on read and folds inner whitespace runs, e.g. " On  Off " becomes "On Off".
     */
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    /**
     * Optional NMTOKEN, collapsed like Name; null when absent.
     */
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    /**
     * No adapter, so the description keeps its whitespace exactly as read.
     */
    @XmlAttribute(name = "Description")
    protected String description;
    /**
     * This Usage sits on the bool element itself, unlike the Usage on the TBasicType wrapper; the
     * two are separate attributes and neither sets the other. Null when absent.
     */
    @XmlAttribute(name = "Usage")
    protected StUsage usage;

    /**
     * Gets the value of the usage property.
     * 
     * @return possible object is {@link StUsage }
     * 
     */
    public StUsage getUsage() {
        return usage;
    }

    /**
     * Sets the value of the usage property.
     * 
     * @param value
     *            allowed object is {@link StUsage }
     * 
     */
    public void setUsage(StUsage value) {
        this.usage = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the communicationName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Sets the value of the communicationName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
