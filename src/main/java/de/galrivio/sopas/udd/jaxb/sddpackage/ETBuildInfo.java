/*
 * Binds the ETBuildInfo element, a wrapper around one CompiledAgainst child. JarDescription
 * marshals it after its Device list, per its propOrder.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"compiledAgainst"})
@XmlRootElement(name = "ETBuildInfo")
public class ETBuildInfo {

    // Marked required, but nothing in this class enforces that, so the getter returns null if the
    // value was never set or read.
    @XmlElement(name = "CompiledAgainst", required = true)
    protected CompiledAgainst compiledAgainst;

    public CompiledAgainst getCompiledAgainst() {
        return compiledAgainst;
    }

    public void setCompiledAgainst(CompiledAgainst value) {
        this.compiledAgainst = value;
    }
}
