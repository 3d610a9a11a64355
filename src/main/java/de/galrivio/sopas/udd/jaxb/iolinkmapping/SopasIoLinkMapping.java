package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType> <choice maxOccurs="unbounded" minOccurs="0"> <element ref="{}EventMapping"/> <element
 * ref="{}MethodMapping"/> <element ref="{}VariableMapping"/> </choice> </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "variableMappingOrMethodMappingOrEventMapping" })
@XmlRootElement(name = "SopasIoLinkMapping")
//CHECKSTYLE:ON
public class SopasIoLinkMapping {

    // The three mapping kinds share one list in document order, each element name bound to its
    // class. Consumers must check each entry with instanceof, and any other type in the list
    // cannot be written.
    @XmlElements({
                    @XmlElement(name = "EventMapping", type = EventMapping.class),
                    @XmlElement(name = "MethodMapping", type = MethodMapping.class),
                    @XmlElement(name = "VariableMapping", type = VariableMapping.class) })
    protected List<Object> variableMappingOrMethodMappingOrEventMapping;

    /**
     * Gets the value of the variableMappingOrMethodMappingOrEventMapping property.
     * 
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification
     * you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the variableMappingOrMethodMappingOrEventMapping property.
     * 
     * <p> For example, to add a new item, do as follows:<pre>
     *    getVariableMappingOrMethodMappingOrEventMapping().add(newItem);
     *    </pre>
     * 
     * 
     * <p> Objects of the following type(s) are allowed in the list {@link EventMapping } {@link MethodMapping }
     * {@link VariableMapping }
     * 
     * 
     */
    public List<Object> getVariableMappingOrMethodMappingOrEventMapping() {
        // Created on first access and never null. An empty root element or a fresh object gives an
        // empty list.
        if (variableMappingOrMethodMappingOrEventMapping == null) {
            variableMappingOrMethodMappingOrEventMapping = new ArrayList<Object>();
        }
        return variableMappingOrMethodMappingOrEventMapping;
    }

}
