/*
 * Binds a named pre/post read or write action. It records which variables the action uses, an
 * XPath selecting the variables it concerns, its action type, and whether the variable index is
 * passed as a parameter. Two getters substitute defaults for absent attributes. Because JAXB
 * accesses the fields, those defaults are never written back, and an absent attribute stays absent
 * on marshalling.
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

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

/**
 * <p>Java class for tGlobalPrePostReadWriteAction complex type.
 * Stores definition of the used variables in PrePostWriteAction/PrePostReadAction expression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalPrePostReadWriteAction", propOrder = {"usedVariables"})
public class TGlobalPrePostReadWriteAction {

    // Optional here, unlike in TGlobalCondition; null when no UsedVariables element is present.
    @XmlElement(name = "UsedVariables")
    protected TUsedVariables usedVariables;
    @XmlAttribute(name = "ConcernedVariablesXPath")
    protected String concernedVariablesXPath;
    // CollapsedStringAdapter collapses whitespace when reading.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Bound to StAction. It is null when the attribute is missing, since the getter applies no
    // default.
    @XmlAttribute(name = "Type", required = true)
    protected StAction type;
    // Adapter1 converts between the attribute text and StSopasBoolean.
    @XmlAttribute(name = "WithSVIdxAsParameter")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean withSVIdxAsParameter;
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
        // When unset, returns the XPath selecting each Variable under a Group of a Block; a value
        // that was set is returned unchanged.
        return (concernedVariablesXPath == null) ? "/Device/IFD/CID/Block/Group/Variable" : concernedVariablesXPath;
    }

    public void setConcernedVariablesXPath(String concernedVariablesXPath) {
        this.concernedVariablesXPath = concernedVariablesXPath;
    }

    public StAction getType() {
        return type;
    }

    public void setType(StAction type) {
        this.type = type;
    }

    /**
     * @return with a default value "False".
     */
    public StSopasBoolean getWithSVIdxAsParameter() {
        // When unset, Adapter1 converts the text "False" anew on each call, and the result is not
        // kept in the field.
        return (withSVIdxAsParameter == null) ? new Adapter1().unmarshal("False") : withSVIdxAsParameter;
    }

    public void setWithSVIdxAsParameter(StSopasBoolean withSVIdxAsParameter) {
        this.withSVIdxAsParameter = withSVIdxAsParameter;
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
