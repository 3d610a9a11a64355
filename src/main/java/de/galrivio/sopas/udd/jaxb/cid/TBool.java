package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

/**
 * <p>
 * Java class for tBool complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tBool">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="DefaultValue" type="stSopasBoolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBool")
@XmlSeeAlso( { TBoolX.class })
public class TBool {

    // Adapter1 converts between the attribute text and StSopasBoolean, so values that Adapter1
    // does not accept never arrive here as raw strings. The field is null when the attribute is
    // absent.
    @XmlAttribute(name = "DefaultValue")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean defaultValue;

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return possible object is {@link StSopasBoolean }
     * 
     */
    public StSopasBoolean getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *            allowed object is {@link StSopasBoolean }
     * 
     */
    public void setDefaultValue(StSopasBoolean value) {
        this.defaultValue = value;
    }

}
