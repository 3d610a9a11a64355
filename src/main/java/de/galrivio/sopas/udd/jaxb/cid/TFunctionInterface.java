/*
 * Base binding for a function's interface that holds the optional Parameter element. @XmlSeeAlso
 * registers TEventOut and TMethodIn, so a JAXB context built from this class also knows both
 * subclasses.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tFunctionInterface complex type.
 * Defines the external interface for a function.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tFunctionInterface", propOrder = {"parameter"})
@XmlSeeAlso({
        TEventOut.class,
        TMethodIn.class
})
public class TFunctionInterface {

    // Null when the XML has no Parameter element.
    @XmlElement(name = "Parameter")
    protected TComplexData parameter;

    public TComplexData getParameter() {
        return parameter;
    }

    public void setParameter(TComplexData parameter) {
        this.parameter = parameter;
    }
}
