/*
 * JAXB mapping of a named constant from the application constants, read only through its getters.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named constant of the application constants.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tConstant")
public class TConstant {

    @XmlAttribute(name = "Name", required = true)
    protected String name;
    /**
     * Value is not marked required, so getValue returns null when the attribute is absent.
     */
    @XmlAttribute(name = "Value")
    protected String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
