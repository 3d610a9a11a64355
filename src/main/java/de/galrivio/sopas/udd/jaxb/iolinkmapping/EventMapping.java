package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for EventMapping complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType name="EventMapping"> <complexContent> <restriction
 * base="{http://www.w3.org/2001/XMLSchema}anyType"> <sequence> <element name="EventCodeMapping"
 * type="{}EventCodeMapping" maxOccurs="unbounded"/> </sequence> <attribute name="sopasVariableIndex"
 * use="required" type="{http://www.w3.org/2001/XMLSchema}int" /> </restriction> </complexContent>
 * </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventMapping", propOrder = { "eventCodeMapping" })
//CHECKSTYLE:ON
public class EventMapping {

    // The schema asks for at least one EventCodeMapping child. The list is created empty on
    // demand, so an object written without adding any produces none.
    @XmlElement(name = "EventCodeMapping", required = true)
    protected List<EventCodeMapping> eventCodeMapping;

    // Primitive int: an object never set reads 0, which cannot be told apart from an explicit
    // index 0.
    @XmlAttribute(required = true)
    protected int sopasVariableIndex;

    /**
     * Gets the value of the eventCodeMapping property.
     * 
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification
     * you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the eventCodeMapping property.
     * 
     * <p> For example, to add a new item, do as follows:<pre>
     *    getEventCodeMapping().add(newItem);
     *    </pre>
     * 
     * 
     * <p> Objects of the following type(s) are allowed in the list {@link EventCodeMapping }
     * 
     * 
     */
    public List<EventCodeMapping> getEventCodeMapping() {
        // Never returns null, and edits to the returned list are what gets written on output.
        if (eventCodeMapping == null) {
            eventCodeMapping = new ArrayList<EventCodeMapping>();
        }
        return eventCodeMapping;
    }

    /**
     * Gets the value of the sopasVariableIndex property.
     * 
     */
    public int getSopasVariableIndex() {
        return sopasVariableIndex;
    }

    /**
     * Sets the value of the sopasVariableIndex property.
     * 
     */
    public void setSopasVariableIndex(int value) {
        this.sopasVariableIndex = value;
    }

}
