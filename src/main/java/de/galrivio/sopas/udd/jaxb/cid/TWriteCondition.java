package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tWriteCondition complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tWriteCondition"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{}tContentContainer"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}UsedVariables"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tWriteCondition", propOrder = {
    "usedVariables"
})
public class TWriteCondition
    extends TContentContainer
{

    // The inherited TContentContainer content is written before UsedVariables, because JAXB orders
    // a subclass's properties after its base class's. The element is declared required, but on an
    // instance built in code the field starts null and the getter returns it unchanged.
    @XmlElement(name = "UsedVariables", required = true)
    protected TUsedVariables usedVariables;

    /**
     * Gets the value of the usedVariables property.
     * 
     * @return
     *     possible object is
     *     {@link TUsedVariables }
     *     
     */
    public TUsedVariables getUsedVariables() {
        return usedVariables;
    }

    /**
     * Sets the value of the usedVariables property.
     * 
     * @param value
     *     allowed object is
     *     {@link TUsedVariables }
     *     
     */
    public void setUsedVariables(TUsedVariables value) {
        this.usedVariables = value;
    }

}
