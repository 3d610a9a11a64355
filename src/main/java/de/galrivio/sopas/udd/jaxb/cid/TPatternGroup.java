/*
 * JAXB mapping of a named pattern group: the pattern content inherited from TAttributePatterns
 * plus a required Name attribute.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named group of attribute patterns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tPatternGroup")
public class TPatternGroup extends TAttributePatterns {

    @XmlAttribute(name = "Name", required = true)
    protected String name;

    public String getName() {
        return name;
    }
}
