package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tArray complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tArray">
 *   &lt;complexContent>
 *     &lt;extension base="tCountable">
 *       &lt;sequence>
 *         &lt;choice minOccurs="0">
 *           &lt;element ref="BasicType"/>
 *           &lt;element ref="Struct"/>
 *           &lt;element ref="Array"/>
 *           &lt;element ref="UserType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="DefaultValue" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tArray", propOrder = { "basicType", "struct", "array", "userType" })
@XmlSeeAlso(TArrayTypeNamed.class)
public class TArray extends TCountable {

    // The schema allows at most one of basicType, struct, array and userType. The setters do not
    // clear the others, so switching the element kind means setting the old field to null.
    @XmlElement(name = "BasicType")
    protected TBasicType basicType;
    @XmlElement(name = "Struct")
    protected TStruct struct;
    // Self-typed, so arrays can nest, e.g. an array whose element type is itself an array.
    @XmlElement(name = "Array")
    protected TArray array;
    @XmlElement(name = "UserType")
    protected TUserTypeReference userType;
    // DefaultValue is kept as raw attribute text with no conversion, since the schema types it as
    // anySimpleType; null when absent.
    @XmlAttribute(name = "DefaultValue")
    protected String defaultValue;

    public TBasicType getBasicType() {
        return basicType;
    }

    public void setBasicType(TBasicType value) {
        this.basicType = value;
    }

    public TStruct getStruct() {
        return struct;
    }

    public void setStruct(TStruct value) {
        this.struct = value;
    }

    public TArray getArray() {
        return array;
    }

    public void setArray(TArray value) {
        this.array = value;
    }

    public TUserTypeReference getUserType() {
        return userType;
    }

    public void setUserType(TUserTypeReference value) {
        this.userType = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

}
