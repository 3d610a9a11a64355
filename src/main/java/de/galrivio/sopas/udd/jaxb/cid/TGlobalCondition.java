/*
 * Maps a named global condition to its list of used variables. JAXB reads and writes the fields
 * directly, so the accessors are plain pass-throughs with no defaults or checks.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tGlobalCondition complex type.
 * Stores definition of the used variables in a global condition expression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalCondition", propOrder = {"usedVariables"})
public class TGlobalCondition {

    // Marked required, but that only shapes the schema. Without schema validation, an input
    // lacking UsedVariables still unmarshals and this field stays null.
    @XmlElement(name = "UsedVariables", required = true)
    protected TUsedVariables usedVariables;
    // When reading, CollapsedStringAdapter trims the attribute and folds runs of inner whitespace
    // into one space, so " Cond1 " becomes "Cond1".
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Collapsed the same way as Name, and null when the attribute is absent.
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    @XmlAttribute(name = "Description")
    protected String description;

    public TUsedVariables getUsedVariables() {
        return usedVariables;
    }

    public void setUsedVariables(TUsedVariables usedVariables) {
        this.usedVariables = usedVariables;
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
