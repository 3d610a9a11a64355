/*
 * Binds a named group whose content is one ordered, mixed list of File, Variable, EventOut and
 * MethodIn children. JAXB picks the Java type from each child's element name when reading, and the
 * element name from each object's class when writing, keeping document order. There is no list
 * setter, so callers change content through the list the getter returns.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for tGroup complex type.
 * Groups variables, file resources, function interfaces (for methods and events).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGroup", propOrder = {"variableOrEventOutOrMethodIn"})
public class TGroup {

    // File maps to TFile, Variable to TVariable, EventOut to TEventOut and MethodIn to TMethodIn.
    // Children File, MethodIn, Variable become a TFile, a TMethodIn and a TVariable, in that
    // order.
    @XmlElements({
            @XmlElement(name = "File", type = TFile.class),
            @XmlElement(name = "Variable", type = TVariable.class),
            @XmlElement(name = "EventOut", type = TEventOut.class),
            @XmlElement(name = "MethodIn", type = TMethodIn.class)
    })
    protected List<Object> variableOrEventOutOrMethodIn;
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Gets the value of the variableOrEventOutOrMethodIn property.
     */
    public List<Object> getVariableOrEventOutOrMethodIn() {
        // Created lazily, so a group with no children still returns an empty, modifiable list
        // instead of null. The same instance is returned afterwards, so additions persist and are
        // marshalled.
        if (variableOrEventOutOrMethodIn == null) {
            variableOrEventOutOrMethodIn = new ArrayList<>();
        }
        return this.variableOrEventOutOrMethodIn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunicationName() {
        return communicationName;
    }

    public void setCommunicationName(String communicationName) {
        this.communicationName = communicationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
