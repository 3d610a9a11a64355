/*
 * Binds a named write-verify condition: its optional list of used variables and an XPath naming
 * the variables the check applies to. It carries the same XPath default as
 * TGlobalPrePostReadWriteAction but has no type or boolean attributes. JAXB accesses the fields
 * directly, so only Java callers see the getter default.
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
 * <p>Java class for tGlobalWriteCondition complex type.
 * <p>
 * Stores definition of the used variables in a WriteVerifyExpression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalWriteCondition", propOrder = {"usedVariables"})
public class TGlobalWriteCondition {

    // Null when absent; unlike in TGlobalCondition, this element is optional.
    @XmlElement(name = "UsedVariables")
    protected TUsedVariables usedVariables;
    @XmlAttribute(name = "ConcernedVariablesXPath")
    protected String concernedVariablesXPath;
    // When reading, leading and trailing whitespace is dropped and inner runs are collapsed to one
    // space.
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

    public TUsedVariables getUsedVariables() {
        return usedVariables;
    }

    public void setUsedVariables(TUsedVariables usedVariables) {
        this.usedVariables = usedVariables;
    }

    /**
     * @return with a default value "/Device/IFD/CID/Block/Group/Variable".
     */
    public String getConcernedVariablesXPath() {
        // An unset attribute yields the XPath to each Variable inside a Group of a Block. The
        // constant is not stored, so a later setter call with null restores the default.
        return (concernedVariablesXPath == null) ? "/Device/IFD/CID/Block/Group/Variable" : concernedVariablesXPath;
    }

    public void setConcernedVariablesXPath(String concernedVariablesXPath) {
        this.concernedVariablesXPath = concernedVariablesXPath;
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
