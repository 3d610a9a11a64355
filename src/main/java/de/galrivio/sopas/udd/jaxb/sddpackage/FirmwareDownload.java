/*
 * Binds the FirmwareDownload element, which wraps one Ident of the same type that a Device uses
 * for its own identity.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ident"})
@XmlRootElement(name = "FirmwareDownload")
public class FirmwareDownload {

    // This is a separate field from Device's own ident, so the two are set and read independently.
    @XmlElement(name = "Ident", required = true)
    protected Ident ident;

    public Ident getIdent() {
        return ident;
    }

    public void setIdent(Ident value) {
        this.ident = value;
    }
}
