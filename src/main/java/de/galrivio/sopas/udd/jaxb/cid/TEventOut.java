package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tEventOut complex type.</p>
 * Defines an output event (event type, which may be sent as event)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEventOut")
public class TEventOut extends TFunctionInterface {

    // Unique value for state machine index within the data map
    // (only numeric value allowed).
    @XmlAttribute(name = "SEIdx")
    protected String seIdx;
    // Fixed event index used for fixed state machine indices (only numeric value allowed)
    @XmlAttribute(name = "Fixed_SEIdx")
    protected String fixedSEIdx;
    // Required queue length for the host-event queue associated with the event
    @XmlAttribute(name = "QueueLength")
    protected String queueLength;

    /**
     * Kept as a raw string with no parsing or default.
     */
    @XmlAttribute(name = "VariantsMap")
    protected String variantsMap;

    /**
     * CollapsedStringAdapter trims the value and folds runs of whitespace on unmarshal. Compare
     * names after that collapse, not against the raw XML text.
     */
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
     * The numeric-only rule in the field comment is not checked here, so callers parsing SEIdx or
     * Fixed_SEIdx must handle non-numeric or null values.
     */
    public String getSEIdx() {
        return seIdx;
    }

    public void setSEIdx(String seIdx) {
        this.seIdx = seIdx;
    }

    public String getFixedSEIdx() {
        return fixedSEIdx;
    }

    public void setFixedSEIdx(String fixedSEIdx) {
        this.fixedSEIdx = fixedSEIdx;
    }

    /**
     * @return with a default value "1".
     */
    public String getQueueLength() {
        // An absent QueueLength reads as "1", but the field stays null. Marshalling goes through
        // the field, so the default is never written back to XML.
        return (queueLength == null) ? "1" : queueLength;
    }

    public void setQueueLength(String queueLength) {
        this.queueLength = queueLength;
    }

    public String getVariantsMap() {
        return variantsMap;
    }

    public void setVariantsMap(String variantsMap) {
        this.variantsMap = variantsMap;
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
